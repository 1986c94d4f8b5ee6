/*
 * Runs a screen that updates a USB-attached PN532Killer reader from a firmware image the user
 * picks. The picker result fills the firmwareData field, and USB attach and permission broadcasts
 * lead to tryGetUsbPermission, which stores the reader in MainActivity.usb2Pn532Killer. The flash
 * buttons start flashFirmware, which reads chunk info, pads the image to whole blocks and compares
 * per-block checksums with the chip. It then writes and verifies only the blocks that differ,
 * rereads the checksums and calls finishFlash only when they match. Every step reports through
 * output, which feeds both the on-screen log and a log file that the menu can share.
 */
package tk.belriria.mtools.activity

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import kotlin.jvm.internal.Ref

import tk.belriria.mtools.Common
import tk.belriria.mtools.MainActivity
import tk.belriria.mtools.R
import tk.belriria.mtools.reader.Usb2Pn532Killer

class Pn532killerDfuActivity : AppCompatActivity(R.layout.activity_pn532killer_dfu) {
    private lateinit var chooseFirmware: ActivityResultLauncher<Intent>
    private lateinit var tvLog : TextView

    /**
     * Whole image read from the chosen file, empty until one is picked; flashFirmware pads it in
     * place with 0xff, so after a flash it can be longer than the file.
     */
    var firmwareData : ByteArray = byteArrayOf()
    /**
     * Only re-runs the connect logic on a granted permission or a new device; a detach is only
     * logged.
     */
    private val mUsbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.android.example.USB_PERMISSION" -> {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        tryGetUsbPermission()
                    }
                }
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> tryGetUsbPermission()
                UsbManager.ACTION_USB_DEVICE_DETACHED -> output("USB device detached")
            }
        }
    }

    /**
     * Must run on the main thread, since it calls output directly; device calls are wrapped in
     * Dispatchers.IO. Every failure path returns before finishFlash, so finishFlash is reached
     * only when the chip already matched or the post-write check passed. chunk is a captured var
     * assigned inside a lambda, so the compiler cannot smart-cast it after the null check, hence
     * the repeated !!.
     */
    suspend fun flashFirmware() {
        var chunk : pb.Chunk? = null
        withContext(Dispatchers.IO) loadChunkInfo@{
            chunk = MainActivity.usb2Pn532Killer?.getChunkNumber()
        }
        // A null result, whether there is no reader or no reply, stops here before the image is
        // touched.
        if (chunk == null) {
            withContext(Dispatchers.Main) {
                output("Read chip info failed")
            }
            return
        }

        withContext(Dispatchers.Main) {
            chunk?.let {
                output("Found available bank ${it.bank()}")
                output("Writing to address ${it.address()} with offset ${it.offset()} bytes")
            }
        }

        var firmwareLength : Long? = null
        withContext(Dispatchers.IO) {
            firmwareLength = MainActivity.usb2Pn532Killer?.requestFirmwareLength()
        }
        // A null firmware length reply also stops the flash before any padding or writes.
        if (firmwareLength == null) {
            withContext(Dispatchers.Main) {
                output("No firmware info responded")
            }
            return
        }

        val unusedSpace = firmwareData.size - chunk!!.offset()
        val blockLen = chunk!!.blockSize()
        // Ceiling division. Example: a 10000-byte file, offset 2048 and block size 4096 give
        // unusedSpace 7952, blockCount (7952 + 4095) / 4096 = 2 and firmwareSpace 8192, so 240
        // bytes of padding follow.
        val blockCount = (unusedSpace + blockLen - 1) / blockLen
        val firmwareSpace = blockCount * blockLen

        withContext(Dispatchers.Main) {
            output("Block count: $blockCount")
        }

        // Pad the firmware with 0xff up to a whole number of blocks
        if (unusedSpace != firmwareSpace) {
            firmwareData += ByteArray(firmwareSpace - unusedSpace) {
                0xff.toByte()
            }
        }

        // This local shadows the field and keeps only the bytes from the chunk offset on, so block
        // 0 of the loop starts at the chunk offset of the file.
        val firmwareData = firmwareData.sliceArray(chunk!!.offset() until firmwareData.size)
        val bufferCrcList = getBufferCrcList(firmwareData, blockCount, chunk!!.blockSize())
        val chipCrcList = MainActivity.usb2Pn532Killer.readCrcList(chunk!!.address(), blockCount, chunk!!.blockSize())

        // If every block checksum already matches, nothing is written and the flash is just
        // finished.
        if (bufferCrcList.contentEquals(chipCrcList)) {
            withContext(Dispatchers.Main) {
                output("Same CRC checksum list, No need to write")
            }
            withContext(Dispatchers.IO) {
                MainActivity.usb2Pn532Killer?.finishFlash()
            }
            return
        } else {
            val dstAddress = chunk!!.address()
            for (index in 0 until blockCount) {
                // Offset relative to the trimmed image: with block size 4096, block 2 starts at
                // 0x2000, and dstAddress stays the chunk address for every block.
                val currentOffset = index * chunk!!.blockSize()
                if (bufferCrcList[index] != chipCrcList[index]) {
                    var writeOK = false
                    withContext(Dispatchers.IO) {
                        writeOK = MainActivity.usb2Pn532Killer.writeFlash(dstAddress, currentOffset, chunk!!.bank(), fwData = firmwareData)
                    }
                    if (writeOK) {
                        var verifyOK = false
                        withContext(Dispatchers.IO) {
                            verifyOK = MainActivity.usb2Pn532Killer.verifyFlash(
                                fwData = firmwareData, currentOffset,
                                bank = chunk!!.bank(), dstAddress
                            )
                        }
                        // A failed verify ends the flash at once, leaving later blocks unwritten
                        // and finishFlash uncalled.
                        if (!verifyOK) {
                            withContext(Dispatchers.Main) {
                                output("Verify flash failed while try to write bank ${chunk!!.bank()} at 0x${currentOffset.toString(16)}" +
                                    " of chip address 0x${dstAddress.toString(16)}")
                            }
                            return
                        } else {
                            withContext(Dispatchers.Main) {
                                output("Write firmware block ${index + 1} done.")
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            output("Write flash failed while try to write " +
                                "at 0x${currentOffset.toString(16)} of chip address 0x${dstAddress.toString(16)}")
                        }
                        return
                    }
                } else {
                    println("Same crc, no need to upgrade")
                    withContext(Dispatchers.Main) {
                        output("Write firmware block ${index + 1} done (skipped).")
                    }
                }
            }
        }
        // Rereads the whole range so that skipped and rewritten blocks are checked together
        // against the expected list.
        val changedCrcList = MainActivity.usb2Pn532Killer.readCrcList(chunk!!.address(), blockCount, chunk!!.blockSize())
        // %02x pads each value to at least two hex digits; larger checksums print in full.
        output("Chip CRC list: ${changedCrcList.joinToString(" ") { String.format("%02x", it) }}")
        if (changedCrcList.contentEquals(bufferCrcList)) {
            withContext(Dispatchers.Main) {
                output("Chip CRC checking OK.")
            }
        } else {
            withContext(Dispatchers.Main) {
                output("Chip CRC checking mismatched.")
            }
            return
        }

        withContext(Dispatchers.IO) {
            MainActivity.usb2Pn532Killer?.finishFlash()
        }
    }

    /**
     * Splits the image into blockCount slices of blockLen bytes and checksums each one; block i
     * covers bytes i*blockLen up to (i+1)*blockLen. The data must hold at least
     * blockCount*blockLen bytes or sliceArray throws, which the padding in flashFirmware
     * guarantees.
     */
    private fun getBufferCrcList(firmwareData: ByteArray, blockCount: Int, blockLen: Int): Array<Int> {
        val crcList = Array(blockCount) { 0 }
        for (index in crcList.indices) {
            val currentOffset = index * blockLen
            val currentData = firmwareData.sliceArray(currentOffset until currentOffset + blockLen)
            crcList[index] = pb.Crc().checksum(currentData)
        }
        return crcList
    }

    private fun initChooseFile() {
        // Registered from onCreate, before the activity starts, as registerForActivityResult
        // requires; the picker button uses this launcher.
        chooseFirmware = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val fileUri: Uri = result.data!!.data!!.also {
                    output("Open file: " + getFileNameFromUri(baseContext, it))
                }
                // Reads the whole document into memory, replacing any previously chosen image; use
                // closes the stream.
                baseContext.contentResolver.openInputStream(fileUri).use { inputStream ->
                    firmwareData = inputStream!!.readBytes()
                    output("File size: " + firmwareData.size + " Bytes")
                }
            } else if (result.resultCode == RESULT_CANCELED) {
                output("Choose file canceled")
            }
        }
    }

    /**
     * Touches the TextView, so it must be called on the main thread; the file append runs on the
     * caller's thread too.
     */
    fun output(s: String) {
        // Appends to dfu_log.txt in the app's external files directory, the same file the share
        // menu item sends.
        File(getExternalFilesDir(null), "dfu_log.txt").appendText(s + "\n")
        tvLog.append(s)
        tvLog.append("\n")

        // Text ending in a newline splits into one more piece than it has lines, so scrolling
        // starts after the twentieth line.
        if (tvLog.text.split("\n").size > 20) {
            // Posted so the layout has the new lines measured; it scrolls until the last line sits
            // at the bottom, and never to a negative offset.
            tvLog.post {
                val scrollAmount: Int = tvLog.layout.getLineTop(tvLog.lineCount) - tvLog.height
                tvLog.scrollTo(0, scrollAmount.coerceAtLeast(0))
            }
        }
    }

    /**
     * Creates a reader for each device that already has permission and asks for permission on the
     * rest. A grant arrives as the custom broadcast in mUsbReceiver, which calls this again, so
     * the second pass finds permission and connects.
     */
    fun tryGetUsbPermission() {
        // Explicit package keeps the broadcast inside this app; FLAG_MUTABLE lets the system add
        // the grant extras that the receiver reads.
        val permissionIntent =
            PendingIntent.getBroadcast(
                this,
                0,
                Intent("com.android.example.USB_PERMISSION").setPackage(packageName),
                PendingIntent.FLAG_MUTABLE
            )
        run {
            Common.usbManager.deviceList.values.forEach {
                if (Common.usbManager.hasPermission(it)) {
                    Log.e("mtools_usb", "has permission")

                    // Each permitted device overwrites the shared reader, so with several devices
                    // the last one in the list is kept.
                    MainActivity.usb2Pn532Killer = Usb2Pn532Killer(baseContext, device = it)

                    CoroutineScope(Dispatchers.Main).launch {
                        output("PN532Killer connected")
                    }
                } else {
                    Log.e("mtools_usb", "request permission")
                    Common.usbManager.requestPermission(it, permissionIntent)
                }
            }
        }

    }
    /** Switches the connected reader to DFU mode; result gets its answer. */
    fun enterDfuMode(result: Ref.BooleanRef) {
        result.element = MainActivity.usb2Pn532Killer.enterDfuMode()
    }

    /**
     * Returns the document's display name, or null when the query yields no cursor.
     */
    fun getFileNameFromUri(context: Context, uri: Uri): String? {
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        var fileName: String? = null
        cursor?.moveToFirst()
        fileName = cursor?.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
        cursor?.close()
        return fileName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "PN532Killer DFU"
        tvLog = findViewById(R.id.tv_log)
        // Writes an empty line to the screen and the log file, so each opening of the screen
        // starts with a blank line in the log.
        output("")

        val btnConnect = findViewById<Button>(R.id.bt_connect)
        btnConnect.setOnClickListener {
            // Opens the system document picker, limited to openable files of type
            // application/octet-stream.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/octet-stream"
            }
            chooseFirmware.launch(intent)
        }


        // Tries to connect at once, for a reader that was already plugged in before the screen
        // opened.
        CoroutineScope(Dispatchers.Main).launch {
            tryGetUsbPermission()
        }

        val btnFlash = findViewById<Button>(R.id.bt_flash)
        // A long press starts flashing without the warning dialog.
        btnFlash.setOnLongClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                flashFirmwareOrRequestPermission()
            }
            // Returning true consumes the long press, so the click listener below does not also
            // fire.
            true
        }
        btnFlash.setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                val inflater = LayoutInflater.from(this@Pn532killerDfuActivity)
                val view: View = inflater.inflate(R.layout.dialog_pn532killer_warning, null)
                val dialogBuilder = AlertDialog.Builder(this@Pn532killerDfuActivity)
                dialogBuilder.setView(view)
                val dialog = dialogBuilder.show()
                val btnConfirm = view.findViewById<Button>(R.id.confirm_btn)
                btnConfirm.setOnClickListener {
                    dialog.dismiss()
                    CoroutineScope(Dispatchers.Main).launch {
                        flashFirmwareOrRequestPermission()
                    }
                }
                val checkBox = view.findViewById<CheckBox>(R.id.confirm_check)
                // The confirm button's enabled state follows the checkbox, so flashing from the
                // dialog needs the box ticked.
                checkBox.setOnCheckedChangeListener { _, isChecked ->
                    btnConfirm.isEnabled = isChecked
                }
            }
        }
        initChooseFile()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pn532killer_dfu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_download -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/firmware")))
            }
            // Shares the log through FileProvider with authority packageName + ".provider"; if the
            // file does not exist, it only logs an error.
            R.id.action_share_log_file -> {
                val logFile = File(getExternalFilesDir(null), "dfu_log.txt")
                if (!logFile.exists()) {
                    Log.e("mtools_log", "Log file does not exist")
                } else {
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(this@Pn532killerDfuActivity,
                                packageName + ".provider", logFile)
                        )
                        // Lets the receiving app read the content Uri without storage permission.
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }
                    val shareIntent = Intent.createChooser(sendIntent, "Share log file")
                    startActivity(shareIntent)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction("com.android.example.USB_PERMISSION")
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        // From API 26 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else registerReceiver(mUsbReceiver, filter)
    }

    /**
     * Unregisters in onDestroy, while registration happens in each onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mUsbReceiver)
    }
}
