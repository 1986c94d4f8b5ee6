/*
 * Suspend action that prints a failure message naming the buffer range, from off to off plus size,
 * and its target address.
 */
package tk.belriria.mtools.activity

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import pb.DeviceInitInfo

internal class FlashFirmwareWriteFailed(
    private val activity: Pn532killerDfuActivity,
    private val off: Int,
    private val deviceInitInfo: Ref.ObjectRef<DeviceInitInfo?>,
    private val upgradeAddr: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With off 1024, size 256 and upgradeAddr 4096, this prints Write [1024 - 1280] to addr:
        // 5120 failed.
        activity.output(
            " Write [" + off + " - " + (deviceInitInfo.element!!.size() + off) + "] to addr: " + (upgradeAddr + off) + " failed"
        )
    }
}
