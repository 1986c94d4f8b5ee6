/*
 * Suspend action that returns whether the shared usb2Pn532Killer reports a connection; it ignores
 * the coroutine scope.
 */
package tk.belriria.mtools.activity

import kotlinx.coroutines.CoroutineScope
import tk.belriria.mtools.MainActivity

internal class FlashFirmwareIsConnected : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return MainActivity.usb2Pn532Killer.isConnected()
    }
}
