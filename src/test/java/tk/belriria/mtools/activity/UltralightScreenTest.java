/*
 * Exercises the Mifare Ultralight screen by both reading paths: phone NFC, where a
 * StandInUltralight arrives in a tech-discovered intent, and a StandInPn532Killer with the tag in
 * its field. Each read is confirmed in the save dialog, then checked in the card_data table of
 * MainActivity's card database and in the page dump on the log view. The last test covers
 * foreground dispatch, the log and tips views, and what pause, stop and back do to shared state.
 */
package tk.belriria.mtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.belriria.mtools.AppRun.shows;
import static tk.belriria.mtools.AppRun.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInPn532Killer;
import standin.StandInUltralight;
import tk.belriria.mtools.AppRun;
import tk.belriria.mtools.MainActivity;
import tk.belriria.mtools.R;

@RunWith(RobolectricTestRunner.class)
public class UltralightScreenTest {
  private static final byte[] UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
  // An NTAG213: GET_VERSION tells 45 pages.
  private static final byte[] NTAG213 = {0x00, 0x04, 0x04, 0x02, 0x01, 0x00, 0x0F, 0x03};
  /**
   * The controller is kept, not just the activity, so tests can drive pause, new intent, resume
   * and stop.
   */
  private ActivityController<UltralightTagActivity> screen;
  private TextView log;

  private StandInUltralight tag(int pages, byte[] version) {
    StandInUltralight tag = new StandInUltralight(UID, pages, version);
    // Each memory byte holds its own index, so page p reads 4p to 4p+3: page 15 is 3C3D3E3F, and
    // page 44 (176 = 0xB0) is B0B1B2B3.
    for (int i = 0; i < tag.mem.length; i++) tag.mem[i] = (byte) i;
    return tag;
  }

  private void open(StandInPn532Killer reader) {
    screen = AppRun.open(AppRun.start(reader), R.id.bt_ultralight, UltralightTagActivity.class);
    log = screen.get().findViewById(R.id.tv_ultralight_log);
  }

  /** Reads, confirms the save dialog and returns the saved row. */
  private Cursor readAndSave() {
    screen.get().findViewById(R.id.bt_read).performClick();
    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling lets whatever the positive button posted to the main looper run before the table is
    // queried.
    shadowOf(Looper.getMainLooper()).idle();
    Cursor row = MainActivity.mCardDb.getReadableDatabase()
        .rawQuery("SELECT card_id, group_id, uid, data, type, state FROM card_data", null);
    // Exactly one row must exist, so the save added a single card.
    assertEquals(1, row.getCount());
    row.moveToFirst();
    return row;
  }

  /** Hands a tag to the resumed screen as NFC foreground dispatch does: pause, new intent, resume. */
  private Intent discover(StandInUltralight tag, boolean ultralight) {
    // With ultralight false the tag lacks the MifareUltralight tech, which is what the refusal
    // test relies on.
    Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag(ultralight));
    screen.pause().newIntent(intent).resume();
    return intent;
  }

  @Test
  public void phoneNfcShowsTagReadsAllPagesAndSavesThem() {
    open(null);
    discover(tag(16, null), true);
    waitFor(shows(log, "Tech: android.nfc.tech.NfcA, android.nfc.tech.MifareUltralight"));
    assertTrue(log.getText().toString().contains("UID: 04112233445566"));

    Cursor row = readAndSave();
    waitFor(shows(log, "Page  15: 3C3D3E3F\nRead completed"));
    assertTrue(log.getText().toString().contains("Page   0: 00010203\n"));
    // The saved UID comes from tag memory, not the UID field: bytes 0 to 2 and 4 to 7 (00 01 02,
    // 04 05 06 07), skipping byte 3.
    assertEquals("00010204050607", row.getString(2));
    // One line per page, 16 in all.
    assertEquals(16, row.getString(3).split("\n").length);
    assertTrue(row.getString(3).startsWith("00010203\n04050607\n"));
    assertEquals(MainActivity.card_id, row.getInt(0));
    assertEquals(0, row.getInt(1));
    assertEquals(2, row.getInt(4));
    assertEquals(0, row.getInt(5));
  }

  @Test
  public void phoneNfcRefusesTagThatIsNotUltralight() {
    open(null);
    discover(tag(16, null), false);
    screen.get().findViewById(R.id.bt_read).performClick();
    waitFor(shows(log, "Not MifareUltralight tag"));
  }

  @Test
  public void pn532ReaderReadsTagInItsFieldAndSavesIt() {
    StandInPn532Killer reader = AppRun.reader();
    reader.tag = tag(45, NTAG213);
    open(reader);
    Cursor row = readAndSave();
    waitFor(shows(log, "Page  44: B0B1B2B3"));
    // Page: 45 is the size the NTAG213 version answer gives, so all pages are read, up to page 44.
    assertTrue(log.getText().toString().contains("UID: 04112233445566\nSAK: 00\nATQA: 4400\nPage: 45\nPage   0: 00010203\n"));
    assertEquals("00010204050607", row.getString(2));
    assertEquals(45, row.getString(3).split("\n").length);
  }

  @Test
  public void pn532ReaderWithoutTagLogsNothing() {
    StandInPn532Killer reader = AppRun.reader();
    open(reader);
    waitFor(shows(log, "Put the tag close to reader"));
    String before = log.getText().toString();
    screen.get().findViewById(R.id.bt_read).performClick();
    // Three answered commands mean the reader was queried and found no target; the extra second of
    // idling gives any late log line the chance to appear.
    waitFor(() -> reader.answersLeft == Integer.MAX_VALUE - 3); // firmware version, SAM configuration, list targets
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(before, log.getText().toString());
  }

  @Test
  public void screenControlsAndNfcDispatch() {
    // The NFC feature is turned on so the screen has a default adapter to enable foreground
    // dispatch on.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    open(null);
    UltralightTagActivity activity = screen.get();
    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
    // Resume enables foreground dispatch for this activity, and pause disables it.
    assertSame(activity, shadowOf(adapter).getEnabledActivity());
    screen.pause();
    assertSame(activity, shadowOf(adapter).getDisabledActivity());
    screen.resume();
    // The delivered intent replaces the activity's own.
    assertSame(discover(tag(16, null), true), activity.getIntent());

    waitFor(shows(log, "UID:"));
    // A long click on the log clears it and reports the click as handled.
    assertTrue(log.performLongClick());
    assertEquals("", log.getText().toString());
    activity.findViewById(R.id.iv_tips).performClick();
    assertEquals("Put tag close to read", ShadowToast.getTextOfLatestToast());

    // Zeroing the mode first shows that pausing and stopping the screen set it to 5.
    MainActivity.MFC_MODE = 0;
    screen.pause().stop();
    assertEquals(5, MainActivity.MFC_MODE);
    // Back returns RESULT_OK and finishes the screen.
    activity.findViewById(R.id.bt_back).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }
}
