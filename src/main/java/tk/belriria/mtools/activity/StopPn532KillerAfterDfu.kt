package tk.belriria.mtools.activity

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tk.belriria.mtools.MainActivity

// Switches the reader into DFU mode, reports the result and then drops the reader connection.
internal suspend fun Pn532killerDfuActivity.stopPn532KillerAfterDfu() {
    // No reader connection means there is nothing to switch or close, so nothing is reported.
    if (MainActivity.usb2Pn532Killer == null) return
    val dfuResult = Ref.BooleanRef()
    // The DFU result is carried out of the coroutine block through this ref; it stays false unless
    // enterDfuMode sets it.
    withContext(Dispatchers.IO) { enterDfuMode(dfuResult) }
    withContext(Dispatchers.Main) {
        output(if (dfuResult.element) "Enter DFU mode success" else "Enter DFU mode failed")
    }
    MainActivity.usb2Pn532Killer.close()
    // Clearing the shared reader forces the next flash attempt to ask for USB permission again.
    MainActivity.usb2Pn532Killer = null
}
