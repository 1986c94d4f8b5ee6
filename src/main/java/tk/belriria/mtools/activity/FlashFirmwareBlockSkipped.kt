/*
 * Suspend action that prints to the activity output that block i needs no upgrade; it ignores the
 * coroutine scope.
 */
package tk.belriria.mtools.activity

import kotlinx.coroutines.CoroutineScope

internal class FlashFirmwareBlockSkipped(
    private val activity: Pn532killerDfuActivity,
    private val i: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.output("Block " + i + " no need to upgrade")
    }
}
