/*
 * Suspend action that erases device flash starting at upgradeAddr plus off, sized by the shared
 * init info. It stores the outcome in a shared flag.
 */
package tk.belriria.mtools.activity

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import pb.DeviceInitInfo
import tk.belriria.mtools.MainActivity

internal class FlashFirmwareErase(
    private val erased: Ref.BooleanRef,
    private val upgradeAddr: Int,
    private val off: Int,
    private val deviceInitInfo: Ref.ObjectRef<DeviceInitInfo?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The result goes into the shared erased reference so the caller can read it afterwards.
        // For example, upgradeAddr 4096 and off 512 start the erase at 4608.
        erased.element = MainActivity.usb2Pn532Killer.erase(
            upgradeAddr + off,
            deviceInitInfo.element!!.size()
        )
    }
}
