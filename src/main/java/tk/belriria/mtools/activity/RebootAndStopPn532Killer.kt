package tk.belriria.mtools.activity

import ca.u0_2
import kotlinx.coroutines.withContext
import tk.belriria.mtools.MainActivity

/**
 * The message is shown before the reboot call, so it appears even if that call blocks.
 */
internal suspend fun Pn532killerDfuActivity.rebootAndStopPn532Killer() {
    withContext(u0_2.c()) { output("Reboot") }
    withContext(u0_2.b()) { MainActivity.usb2Pn532Killer.g0() }
}
