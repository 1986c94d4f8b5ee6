// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tk.belriria.mtools.activity

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Starts the suspend flashFirmware with the given continuation. */
internal fun Pn532killerDfuActivity.flashFirmware(continuation: Continuation<Any?>): Any? =
    suspend { flashFirmware() }.startCoroutineUninterceptedOrReturn(continuation)

internal class FlashFirmwareContinuation(
    private val activity: Pn532killerDfuActivity,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0
    /**
     * Ints and references saved across suspensions so flashFirmware can restore its locals when
     * re-entered.
     */
    var savedInt0: Int = 0
    var savedInt1: Int = 0
    var savedInt2: Int = 0
    var savedInt3: Int = 0
    var savedRef0: Any? = null
    var savedRef1: Any? = null
    var savedRef2: Any? = null
    var savedRef3: Any? = null
    var savedRef4: Any? = null
    var savedRef5: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Raw value from the resume, stored before re-entry so flashFirmware can read it.
        this.result = result.value
        // The sign bit tells flashFirmware that it is resuming rather than starting afresh.
        label = label or Int.MIN_VALUE
        return activity.flashFirmware(this)
    }
}
