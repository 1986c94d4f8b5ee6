/*
 * Suspend action that prints two lines to the activity output: that the firmware matches so no
 * upgrade is needed, then Reboot.
 */
package tk.belriria.mtools.activity

import kotlinx.coroutines.CoroutineScope

internal class FlashFirmwareSameFirmware(
    private val activity: Pn532killerDfuActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.output("Same Firmware, no need to upgrade")
        activity.output("Reboot\n")
    }
}
