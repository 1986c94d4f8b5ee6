package tk.belriria.mtools;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.lifecycle.MutableLiveData;

import kotlin.Pair;

/**
 * State and helpers the screens share: the USB manager, the reader kind and the last NFC tag.
 */
public class Common {
    public static UsbManager usbManager;
    /** Reader kind: positive when a USB reader is connected, 0 for the phone's NFC. */
    public static int readerType;
    /** The last tag the phone's NFC found. */
    public static final MutableLiveData<Tag> lastTag = new MutableLiveData<>();
    /** (found, UID in hex) of that tag. */
    public static final MutableLiveData<Pair<Boolean, String>> tagUid = new MutableLiveData<>();
    /** Its technologies. */
    public static final MutableLiveData<String> tagTech = new MutableLiveData<>();

    /** Stops NFC foreground dispatch to the activity. */
    public static void disableNfcDispatch(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    /** Sends every tag the phone finds to the activity while it is in the foreground. */
    public static void enableNfcDispatch(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
            adapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        }
    }

    /** Takes the tag out of an NFC intent and hands it to the screens and to the NFC reader. */
    public static void handleTagIntent(Intent intent, Activity activity) {
        Tag tag = intent == null ? null : intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return;
        }
        MainActivity.nfcReader.setTag(tag);
        lastTag.setValue(tag);
        StringBuilder uid = new StringBuilder();
        for (byte b : tag.getId()) {
            uid.append(String.format("%02X", b));
        }
        tagUid.setValue(new Pair<>(true, uid.toString()));
        tagTech.setValue(String.join(", ", tag.getTechList()));
    }

    /** The text in the given colour. */
    public static CharSequence coloredText(String text, int color) {
        SpannableString colored = new SpannableString(text);
        colored.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return colored;
    }
}
