/*
 * Suspend action that prints two lines to the activity output: Upgrade success, then Reboot, in
 * that order.
 */
package tk.belriria.mtools.activity

import kotlinx.coroutines.CoroutineScope

internal class FlashFirmwareSuccess(
    private val activity: Pn532killerDfuActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.output("Upgrade success")
        activity.output("Reboot")
    }
}
