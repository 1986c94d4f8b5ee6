/*
 * Suspend action that prints to the activity output that writing block i succeeded; it ignores the
 * coroutine scope.
 */
package tk.belriria.mtools.activity

import kotlinx.coroutines.CoroutineScope

internal class FlashFirmwareBlockWritten(
    private val activity: Pn532killerDfuActivity,
    private val i: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.output("Write Block " + i + " success")
    }
}
