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
    fun connect() {
        ultralight = tag?.let { MifareUltralight.get(it) }?.apply { connect() }
    }

    fun isConnected(): Boolean = ultralight?.isConnected == true

    /** Pages of the tag: 48 for an Ultralight C, else 16. */
    fun pageCount(): Int = if (ultralight?.type == MifareUltralight.TYPE_ULTRALIGHT_C) 48 else 16

    /** The 16 bytes (four pages) read from page i, in hex. */
    fun readPages(i: Int): String = hex(ultralight!!.readPages(i))

    fun close() {
        ultralight?.close()
        ultralight = null
    }
}
