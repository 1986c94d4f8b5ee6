/*
 * Suspend action that prints to the activity output that erasing flash failed at the absolute
 * address upgradeAddr plus off.
 */
package tk.belriria.mtools.activity

import kotlinx.coroutines.CoroutineScope

internal class FlashFirmwareEraseFailed(
    private val activity: Pn532killerDfuActivity,
    private val upgradeAddr: Int,
    private val off: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The address is printed in decimal, because Int string concatenation uses toString.
        activity.output("Erase flash " + (upgradeAddr + off) + " failed")
    }
}
