package tk.belriria.mtools.reader

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import java.io.ByteArrayOutputStream
import pb.Chunk

/**
 * The PN532Killer reader on USB. Commands go out as PN532 frames on the bulk OUT endpoint of the
 * device's data interface (TFI D4, then the command code and its data; an extended frame above 254
 * bytes). The reader answers on the bulk IN endpoint with an ACK and a frame with TFI D5 and the
 * command code plus one. The firmware update uses the reader's own command codes (CMD_*), with
 * numbers big-endian and a status byte of 0 for success.
 */
class Usb2Pn532Killer(private val context: Context, private val device: UsbDevice) {
    private var connection: UsbDeviceConnection? = null
    private var epIn: UsbEndpoint? = null
    private var epOut: UsbEndpoint? = null
    // The chunk of the last getChunkNumber: its block size and bank are what writeFlash and write use.
    private var chunk: Chunk? = null

    init {
        open()
    }

    private fun open() {
        val conn = (context.getSystemService(Context.USB_SERVICE) as UsbManager).openDevice(device) ?: return
        for (i in 0 until device.interfaceCount) {
            val intf = device.getInterface(i)
            val bulk = (0 until intf.endpointCount).map { intf.getEndpoint(it) }
                .filter { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
            val input = bulk.firstOrNull { it.direction == UsbConstants.USB_DIR_IN }
            val output = bulk.firstOrNull { it.direction == UsbConstants.USB_DIR_OUT }
            if (input != null && output != null && conn.claimInterface(intf, true)) {
                epIn = input
                epOut = output
                connection = conn
                return
            }
        }
        conn.close()
    }

    fun isConnected(): Boolean = connection != null

    /** Sends one command and returns the data of its answer, or null when no answer to it comes. */
    fun sendCommand(cmd: Int, data: ByteArray = byteArrayOf()): ByteArray? {
        val conn = connection ?: return null
        val out = frame(byteArrayOf(0xD4.toByte(), cmd.toByte()) + data)
        if (conn.bulkTransfer(epOut, out, out.size, TIMEOUT) != out.size) return null
        val received = ByteArrayOutputStream()
        val buf = ByteArray(epIn!!.maxPacketSize)
        while (true) {
            val body = firstFrame(received.toByteArray())
            if (body != null) {
                val answered = body.size >= 2 && body[0] == 0xD5.toByte() && body[1] == (cmd + 1).toByte()
                return if (answered) body.copyOfRange(2, body.size) else null
            }
            val n = conn.bulkTransfer(epIn, buf, buf.size, TIMEOUT)
            if (n < 0) return null
            received.write(buf, 0, n)
        }
    }

    /** Where the new firmware goes, or null when the reader does not tell. */
    fun getChunkNumber(): Chunk? {
        val d = sendCommand(CMD_CHUNK_INFO) ?: return null
        if (d.size < 13) return null
        chunk = Chunk(d[0].toInt() and 0xFF, int(d, 1), int(d, 5), int(d, 9))
        return chunk
    }

    fun requestFirmwareLength(): Long? =
        sendCommand(CMD_FIRMWARE_LENGTH)?.takeIf { it.size >= 4 }?.let { int(it, 0).toLong() and 0xFFFFFFFFL }

    /** The chip's CRC of each of count blocks from address; -1 for each when the reader does not answer. */
    fun readCrcList(address: Int, count: Int, blockSize: Int): Array<Int> {
        val d = sendCommand(CMD_READ_CRC, be(address) + byteArrayOf((count shr 8).toByte(), count.toByte()) + be(blockSize))
        return Array(count) {
            if (d == null || d.size < 2 * count) -1 else ((d[2 * it].toInt() and 0xFF) shl 8) or (d[2 * it + 1].toInt() and 0xFF)
        }
    }

    /** Writes the block of fwData at offset to address + offset of the bank. */
    fun writeFlash(address: Int, offset: Int, bank: Int, fwData: ByteArray): Boolean =
        ok(sendCommand(CMD_WRITE, byteArrayOf(bank.toByte()) + be(address + offset) + block(fwData, offset)))

    /** Reads the block back from the chip and compares it with the block of fwData at offset. */
    fun verifyFlash(fwData: ByteArray, offset: Int, bank: Int, address: Int): Boolean {
        val expected = block(fwData, offset)
        val read = sendCommand(CMD_READ, byteArrayOf(bank.toByte()) + be(address + offset) + be(expected.size))
        return read != null && read.contentEquals(expected)
    }

    fun finishFlash(): Boolean = ok(sendCommand(CMD_FINISH))

    fun erase(address: Int, size: Int): Boolean = ok(sendCommand(CMD_ERASE, be(address) + be(size)))

    /** Writes the first size bytes of data to address, packetSize bytes a command, into the bank of the last chunk. */
    fun write(data: ByteArray, address: Int, size: Int, packetSize: Int): Boolean {
        for (start in 0 until size step packetSize) {
            val packet = data.copyOfRange(start, minOf(start + packetSize, size))
            if (!ok(sendCommand(CMD_WRITE, byteArrayOf((chunk?.bank() ?: 0).toByte()) + be(address + start) + packet))) return false
        }
        return true
    }

    /** Reboots the reader. */
    fun reboot(): Boolean = ok(sendCommand(CMD_REBOOT))

    /** Switches the reader to DFU mode. */
    fun enterDfuMode(): Boolean = ok(sendCommand(CMD_ENTER_DFU))

    /** Opens the device again. */
    fun reopen() {
        close()
        open()
    }

    /** Closes the device. */
    fun close() {
        connection?.close()
        connection = null
    }

    private fun block(fwData: ByteArray, offset: Int): ByteArray =
        fwData.copyOfRange(offset, minOf(offset + (chunk?.blockSize() ?: 0), fwData.size))

    private fun ok(answer: ByteArray?) = answer != null && answer.isNotEmpty() && answer[0].toInt() == 0

    companion object {
        const val CMD_CHUNK_INFO = 0xE0
        const val CMD_FIRMWARE_LENGTH = 0xE2
        const val CMD_READ_CRC = 0xE4
        const val CMD_WRITE = 0xE6
        const val CMD_READ = 0xE8
        const val CMD_FINISH = 0xEA
        const val CMD_ERASE = 0xEC
        const val CMD_REBOOT = 0xEE
        const val CMD_ENTER_DFU = 0xF0
        private const val TIMEOUT = 1000

        /** A PN532 information frame around body (TFI onward). */
        fun frame(body: ByteArray): ByteArray {
            val n = body.size
            val head = if (n < 255) byteArrayOf(0, 0, 0xFF.toByte(), n.toByte(), (-n).toByte())
            else byteArrayOf(0, 0, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), (n shr 8).toByte(), n.toByte(), (-(n shr 8) - n).toByte())
            return head + body + byteArrayOf((-body.sum()).toByte(), 0)
        }

        /** The body of the first whole information frame in bytes, past any ACK; null until one is complete. */
        fun firstFrame(b: ByteArray): ByteArray? {
            var i = 0
            while (i + 5 <= b.size) {
                if (b[i].toInt() != 0 || b[i + 1].toInt() != 0 || b[i + 2] != 0xFF.toByte()) {
                    i++
                    continue
                }
                if (b[i + 3].toInt() == 0 && b[i + 4] == 0xFF.toByte()) {
                    i += 6 // ACK
                    continue
                }
                val extended = b[i + 3] == 0xFF.toByte() && b[i + 4] == 0xFF.toByte()
                val start = if (extended) i + 8 else i + 5
                if (extended && start > b.size) return null
                val len = if (extended) ((b[i + 5].toInt() and 0xFF) shl 8) or (b[i + 6].toInt() and 0xFF) else b[i + 3].toInt() and 0xFF
                return if (start + len <= b.size) b.copyOfRange(start, start + len) else null
            }
            return null
        }

        fun be(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

        fun int(b: ByteArray, at: Int) = ((b[at].toInt() and 0xFF) shl 24) or ((b[at + 1].toInt() and 0xFF) shl 16) or
            ((b[at + 2].toInt() and 0xFF) shl 8) or (b[at + 3].toInt() and 0xFF)
    }
}
