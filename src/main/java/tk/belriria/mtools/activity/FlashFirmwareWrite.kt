/*
 * Suspend action that writes one block of the firmware buffer to the device at upgradeAddr plus
 * off. It records the outcome in a shared flag, and the block length comes from the shared device
 * init info.
 */
package tk.belriria.mtools.activity

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import pb.DeviceInitInfo
import tk.belriria.mtools.MainActivity

internal class FlashFirmwareWrite(
    private val written: Ref.BooleanRef,
    private val fileBuf: ByteArray,
    private val off: Int,
    private val deviceInitInfo: Ref.ObjectRef<DeviceInitInfo?>,
    private val upgradeAddr: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With off 1024 and size 256, bytes 1024 to 1279 go to upgradeAddr plus 1024; the slice
        // throws if fileBuf is shorter than off plus size.
        written.element = MainActivity.usb2Pn532Killer.write(
            fileBuf.sliceArray(off until (deviceInitInfo.element!!.size() + off)),
            upgradeAddr + off,
            deviceInitInfo.element!!.size(),
            deviceInitInfo.element!!.size()
        )
    }
}
