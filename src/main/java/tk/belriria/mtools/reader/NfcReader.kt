package tk.belriria.mtools.reader

import android.nfc.Tag
import android.nfc.tech.MifareUltralight

/**
 * Reads a MIFARE Ultralight tag through the phone's NFC. Common hands it the last tag found.
 */
class NfcReader {
    var tag: Tag? = null
    private var ultralight: MifareUltralight? = null

    /** Connects to the tag. */
    fun f() {
        ultralight = tag?.let { MifareUltralight.get(it) }?.apply { connect() }
    }

    fun x(): Boolean = ultralight?.isConnected == true

    /** Pages of the tag: 48 for an Ultralight C, else 16. */
    fun p(): Int = if (ultralight?.type == MifareUltralight.TYPE_ULTRALIGHT_C) 48 else 16

    /** The 16 bytes (four pages) read from page i, in hex. */
    fun N(i: Int): String = hex(ultralight!!.readPages(i))

    fun e() {
        ultralight?.close()
        ultralight = null
    }
}
