/*
 * Reads every page of a MIFARE Ultralight tag and offers to store the pages as one card record.
 * Common.readerType picks the source: either the Android NFC tag kept in Common.lastTag, read
 * through MainActivity.nfcReader, or a PN532 reader driven through MainActivity.pn532Controller.
 * Page reads run on Dispatchers.IO. Results are written as colored lines into a TextView held in
 * the companion object, and a confirm popup then saves them through MainActivity.mCardDb. The
 * companion's tv_read_log and context are set in onCreate, and every logging call depends on them.
 */
package tk.belriria.mtools.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.nfc.Tag
import android.nfc.tech.MifareUltralight
import android.nfc.tech.NdefFormatable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.lxj.xpopup.XPopup

import jb.Card
import jb.CardRecord
import jb.Page

import tk.belriria.mtools.Common
import tk.belriria.mtools.MainActivity
import tk.belriria.mtools.R

class UltralightTagActivity : AppCompatActivity() {
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This replaces the stored intent so that onResume, which follows onNewIntent, hands the
        // newest tag intent to Common.handleTagIntent.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        Common.disableNfcDispatch(this)
    }

    override fun onResume() {
        super.onResume()
        // NFC foreground handling is turned on in onResume and off in onPause, so it stays active
        // only while this screen is visible. The current intent is then passed on to
        // Common.handleTagIntent.
        Common.enableNfcDispatch(this)
        Common.handleTagIntent(intent, this)
    }

    override fun onStop() {
        super.onStop()
        // Each stop writes 5 into the shared MainActivity.MFC_MODE, whether the activity is
        // finishing or only hidden.
        MainActivity.MFC_MODE = 5
    }

    companion object{
        /**
         * Kept in the companion so both logging helpers can reach it. Any access before onCreate
         * assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var tv_read_log: TextView
        private lateinit var context: Context
        const val TAG:String = "mtools_ultralight"
        /**
         * Color codes passed to logOutput and log. PROGRESS and ACCENT give the same color, and
         * any other code falls back to colorAccent.
         */
        private const val GREY = -1
        private const val ACCENT = 0
        private const val PRIMARY = 1
        private const val PROGRESS = 2
        private const val ERROR = 3
        private const val DATA = 4
        private fun getTextColor(i: Int): Int {
            return when (i) {
                GREY -> R.color.gray
                ACCENT -> R.color.colorAccent
                PRIMARY -> R.color.colorPrimary
                PROGRESS -> R.color.colorAccent
                ERROR -> R.color.red
                DATA -> R.color.green_light
                else -> R.color.colorAccent
            }
        }
        /**
         * getLineTop(lineCount) is the pixel bottom of the last line. Subtracting the view height
         * gives the offset that puts that line at the bottom. For example, 900 px of text in a 400
         * px view scrolls to 500, and text shorter than the view scrolls to 0.
         */
        private fun scrollOutputBoard() {
            val scrollAmount =
                tv_read_log.layout.getLineTop(tv_read_log.lineCount) - tv_read_log.height
            if (scrollAmount > 0) tv_read_log.scrollTo(0, scrollAmount) else tv_read_log.scrollTo(0, 0)
        }
        /**
         * The message is posted to the main looper after 200 ms, so it can be called from IO code.
         * Posts from one thread run in call order because each one waits the same delay.
         */
        fun logOutput(i: Int, msgStr: String) {
            Handler(Looper.getMainLooper()).postDelayed({
                val msg: CharSequence = Common.coloredText(msgStr, ContextCompat.getColor(context, getTextColor(i)))
                tv_read_log.append(msg)
                tv_read_log.append("\n")
                scrollOutputBoard()
            }, 200)
        }

    }
    /**
     * Returns a Card with an empty name whose pages are empty when the tag lacks MifareUltralight,
     * when connect leaves the reader unconnected, or when any read throws. The finally block also
     * runs on the early return, so close is called even without a prior connect.
     */
    private suspend fun readingMifareUltraligtPage(tag: Tag):Card = withContext(Dispatchers.IO) {
        val list = mutableListOf<Page>()
        try {
            if(!tag.techList.contains(MifareUltralight::class.java.name)){
                return@withContext  Card("",list)
            }

            println("techList ${tag.techList}")
            MainActivity.nfcReader.connect()
            if(MainActivity.nfcReader.isConnected()){
                val count = MainActivity.nfcReader.pageCount()
                for(i in 0 until count) {
                    val st = withContext(Dispatchers.IO) {
                        val data = MainActivity.nfcReader.readPages(i)
                        // a 32 hex char response holds four pages; keep only the requested one
                        if (data.length == 32) {
                            data.substring(0, 8)
                        }else{
                            data
                        }
                    }
                    // The page index is left-padded to three characters, so page 7 is logged as
                    // "Page   7: ...".
                    logOutput(DATA, "Page ${i.toString().padStart(3, ' ')}: $st")
                    list.add(Page(i,st))
                }
                logOutput(PRIMARY,"Read completed")
            }
        } catch (ex: Exception) {
            Log.e(TAG, "MifareUltralight Error " + ex)
            // A read cut short offers nothing to save.
            list.clear()
        } finally {
            MainActivity.nfcReader.close()
        }
        return@withContext Card("", list)
    }
    /**
     * Joins the page data with newlines and then drops the trailing one. For example, pages
     * "04A1B2C3" and "D4E5F607" become "04A1B2C3\nD4E5F607". Both callers only reach this with at
     * least one page, and the record is stored with type 2 under MainActivity.card_id.
     */
    private fun savePagesFromMifareUltralightTag(cardId:String, pages: List<Page>){
        var data = ""
        for(page in pages){
            data += page.data +"\n"
        }
        data = data.substring(0,data.length - 1)
        saveMifareUltralightData(MainActivity.card_id,cardId,data, 2)
    }
    /**
     * Tags listing only NdefFormatable pass this check. readingMifareUltraligtPage then returns no
     * pages for them, so no popup appears.
     */
    private fun readMifareUltraligtData(tag: Tag) {
        CoroutineScope(Dispatchers.Main).launch {
            if(!tag.techList.contains(MifareUltralight::class.java.name)
                && !tag.techList.contains(NdefFormatable::class.java.name)){
                log(ERROR, "Not MifareUltralight tag")
                return@launch
            }

            var card = readingMifareUltraligtPage(tag)
            if(card.pages.size > 0){
                // id is built from the first 3 bytes of page 0 followed by page 1
                var id = card.pages[0].data!!.substring(0,6)
                if(card.pages.size > 1){
                    // With page 0 "04A1B2C3" and page 1 "D4E5F607", the id becomes
                    // "04A1B2D4E5F607".
                    id += card.pages[1].data
                }
                XPopup.Builder(context)
                .isDarkTheme(MainActivity.isDarkTheme)
                .asConfirm("Save Ultralight data","Save data with id: " + id,null,null,
                    {
                        // The save runs only when the user confirms the popup. Dismissing it
                        // stores nothing.
                        savePagesFromMifareUltralightTag(id,card.pages)
                    }, null, false).show()
            }
        }
    }
    /**
     * The !! on id and data throws on null. Group id and state are always 0 for records made here.
     */
    private fun saveMifareUltralightData(cardId: Int, id: String?, data:String?, type:Int){
        val newData = CardRecord()
        newData.setCardId(cardId)
        // The fields of the new record are filled before mCardDb.insert is called. The value that
        // call returns is stored back with setId.
        newData.setGroupId(0)
        newData.setUid(id!!)
        newData.setData(data!!)
        newData.setType(type)
        newData.setState(0)
        newData.setId(MainActivity.mCardDb.insert(newData.cardId,newData.groupId,
            newData.uid, newData.data, type, newData.state))
    }

    /**
     * Does the same as the companion's logOutput and writes to the same shared TextView.
     */
    fun log(i: Int, msgStr: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            val msg: CharSequence = Common.coloredText(msgStr, ContextCompat.getColor(context, getTextColor(i)))
            tv_read_log.append(msg)
            tv_read_log.append("\n")
            scrollOutputBoard()
        }, 200)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Stored in the companion so that colors and popups are built on this activity.
        context = this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // On API 27 and above, the whole view tree is excluded from autofill.
            window.decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }
        setContentView(R.layout.dialog_operate_ultralight)

        val btClose = findViewById<View>(R.id.bt_back)
        val btRead = findViewById<View>(R.id.bt_read)
        btClose.setOnClickListener{
            setResult(Activity.RESULT_OK)
            finish()
        }
        btRead.setOnClickListener{
  		// A positive Common.readerType selects the PN532 reader path. Otherwise the tag held by
  		// Common.lastTag is read through Android NFC, and the !! throws if no tag has been seen yet.
  		if (Common.readerType>0){
                CoroutineScope(Dispatchers.Main).launch {
                    // Controller calls run on Dispatchers.IO and the results come back to
                    // the main-dispatcher coroutine, so the click handler never blocks on the
                    // reader.
                    val active = withContext(Dispatchers.IO) { MainActivity.pn532Controller.activate() }
                    // A failed activation ends the read silently, with no log line.
                    if (!active) return@launch
                    val result = withContext(Dispatchers.IO) { MainActivity.pn532Controller.findTag() }
                    // Only the "uid" key is checked. A missing "sak" or "atqa" is logged as null.
                    if (!result.containsKey("uid")) return@launch
                    logOutput(ACCENT, "UID: ${result["uid"]}")
                    logOutput(ACCENT, "SAK: ${result["sak"]}")
                    logOutput(ACCENT, "ATQA: ${result["atqa"]}")
                    val selectTag = withContext(Dispatchers.IO) {
                        MainActivity.pn532Controller.selectTag()
                    }
                    if (!selectTag) {
                        return@launch
                    }
                    val pageCount = withContext(Dispatchers.IO) {
                        MainActivity.pn532Controller.pageCount()
                    }
                    logOutput(ACCENT, "Page: $pageCount")
                    val list = mutableListOf<Page>()
                    for (i in 0 until pageCount) {
                        val st = withContext(Dispatchers.IO) {
                            val data = MainActivity.pn532Controller.readPages(i)
                            // The same trimming as the Android path: a 32-character reply keeps
                            // only its first 8 characters, which is one page.
                            if (data.length == 32) {
                                data.substring(0, 8)
                            } else {
                                data
                            }
                        }
                        logOutput(DATA, "Page ${i.toString().padStart(3, ' ')}: $st")
                        list.add(Page(i, st))
                    }
                    // The card name differs from the empty name used on the Android path, but
                    // saving uses only the id and the pages.
                    var card = Card("Ultralight", list)
                    if (card.pages.size > 0) {
                        // The id is built the same way as on the Android path, so both readers
                        // store identical ids for the same page data.
                        var id = card.pages[0].data!!.substring(0, 6)
                        if (card.pages.size > 1) {
                            id += card.pages[1].data
                        }
                        XPopup.Builder(context)
                            .isDarkTheme(MainActivity.isDarkTheme)
                            .asConfirm(
                                "Save Ultralight data",
                                "Save data with id: " + id,
                                null,
                                null,
                                {
                                    savePagesFromMifareUltralightTag(id, card.pages)
                                },
                                null,
                                false).show()
                    }
                }
            }else{
                readMifareUltraligtData(Common.lastTag.value!!)
            }
        }
        // Assigned before the first logOutput below. That call also waits 200 ms before it touches
        // the view.
        tv_read_log = findViewById(R.id.tv_ultralight_log)
        tv_read_log.movementMethod = ScrollingMovementMethod.getInstance()
        tv_read_log.setText("")
        // A long press clears the log. Returning true consumes the event.
        tv_read_log.setOnLongClickListener {
            tv_read_log.text = ""
            true
        }
        // Only readerType 0 subscribes to Common.tagUid and Common.tagTech. The observers are tied
        // to this activity's lifecycle, and a UID is logged only when the pair's first value is
        // true. Other reader types get just the prompt.
        if (Common.readerType==0){
            logOutput(ACCENT, "Put tag close to read")
        Common.tagUid.observe(this) {
            if (it.first)
                log(ACCENT, "UID: ${it.second}")
        }
        Common.tagTech.observe(this) {
            log(ACCENT, "Tech: $it")
        }}
        else
        {
            logOutput(ACCENT, "Put the tag close to reader")
        }

        val ivTips = findViewById<View>(R.id.iv_tips)
        // Tapping the tips icon shows the same prompt as a short toast.
        ivTips.setOnClickListener{
            Toast.makeText(this, "Put tag close to read",Toast.LENGTH_SHORT).show()
        }

    }
}
