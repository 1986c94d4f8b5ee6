/*
 * Shows the reboot message on the main thread, then sends the reboot command to the reader on the
 * IO dispatcher.
 */
package tk.belriria.mtools.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tk.belriria.mtools.MainActivity

internal suspend fun Pn532killerDfuActivity.rebootAndStopPn532Killer() {
    withContext(Dispatchers.Main) { output("Reboot") }
    withContext(Dispatchers.IO) { MainActivity.usb2Pn532Killer.reboot() }
}
