package tk.belriria.mtools.reader

import tk.belriria.mtools.MainActivity

internal fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }

/**
 * Reads an ISO 14443A tag in the field of the connected PN532Killer with PN532 commands.
 */
class Pn532Controller {
    private fun send(cmd: Int, data: ByteArray): ByteArray? = MainActivity.usb2Pn532Killer?.sendCommand(cmd, data)

    /** The reader answers and is set to normal mode. */
    fun activate(): Boolean = send(GET_FIRMWARE_VERSION, byteArrayOf()) != null &&
        send(SAM_CONFIGURATION, byteArrayOf(1, 0x14, 1)) != null

    /** uid, sak and atqa in hex of the tag in the field; empty when there is none. */
    fun findTag(): Map<String, String> {
        // NbTg, Tg, ATQA (2 bytes), SAK, UID length, UID
        val d = send(IN_LIST_PASSIVE_TARGET, byteArrayOf(1, 0))
        if (d == null || d.size < 6 || d[0].toInt() == 0) return emptyMap()
        return mapOf(
            "uid" to hex(d.copyOfRange(6, 6 + d[5])),
            "sak" to hex(d.copyOfRange(4, 5)),
            "atqa" to hex(d.copyOfRange(2, 4))
        )
    }

    /** Selects the tag listed by findTag(). */
    fun selectTag(): Boolean = send(IN_SELECT, byteArrayOf(1))?.firstOrNull()?.toInt() == 0

    /** Pages of the tag, from the storage size in its GET_VERSION answer; 16 for a tag that has none. */
    fun pageCount(): Int = when (exchange(byteArrayOf(0x60))?.getOrNull(6)?.toInt()) {
        0x0B -> 20
        0x0E -> 41
        0x0F -> 45
        0x11 -> 135
        0x13 -> 231
        else -> 16
    }

    /** The 16 bytes answered to READ of page i, in hex; empty when the tag does not answer. */
    fun readPages(i: Int): String = exchange(byteArrayOf(0x30, i.toByte()))?.let { hex(it) } ?: ""

    // InDataExchange with target 1: the tag's answer, or null on a status other than 0.
    private fun exchange(cmd: ByteArray): ByteArray? {
        val d = send(IN_DATA_EXCHANGE, byteArrayOf(1) + cmd)
        return if (d != null && d.isNotEmpty() && d[0].toInt() == 0) d.copyOfRange(1, d.size) else null
    }

    companion object {
        const val GET_FIRMWARE_VERSION = 0x02
        const val SAM_CONFIGURATION = 0x14
        const val IN_DATA_EXCHANGE = 0x40
        const val IN_LIST_PASSIVE_TARGET = 0x4A
        const val IN_SELECT = 0x54
    }
}
