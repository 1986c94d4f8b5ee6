/*
 * Turns an Int into uppercase hex, left-padded with zeros to four digits.
 */
package tk.belriria.mtools.activity

import java.util.Locale

internal object FlashFirmwareHexFormatter : (Int) -> CharSequence {

    override fun invoke(it: Int): CharSequence {
        // For 255 this gives 00FF, and 74565 gives 12345, since padStart never truncates.
        return it.toString(16).padStart(4, '0').uppercase(Locale.ROOT)
    }
}
