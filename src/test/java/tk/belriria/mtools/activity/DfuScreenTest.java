/*
 * Drives the PN532Killer firmware-update screen against a StandInPn532Killer whose flash is a
 * plain byte array, judging each outcome by the text the screen writes to its log. Each test opens
 * MainActivity and then the DFU screen through AppRun. ready() preloads block 1 onto the chip and
 * picks a seeded random firmware file, so all flash tests share one known image. Waits poll the
 * main looper because connecting and flashing finish asynchronously, and the reader's fault fields
 * steer which check in the flash sequence fails.
 */
package tk.belriria.mtools.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.belriria.mtools.AppRun.shows;
import static tk.belriria.mtools.AppRun.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.DocumentPicker;
import standin.ShadowPromptingUsbManager;
import standin.StandInPn532Killer;
import tk.belriria.mtools.AppRun;
import tk.belriria.mtools.MainActivity;
import tk.belriria.mtools.R;

@RunWith(RobolectricTestRunner.class)
public class DfuScreenTest {
  // File offset 0x1000 onward is flashed: 3 blocks of 0x1000, the last one padded with 0xFF.
  private final byte[] firmware = new byte[0x4000 - 100];
  private final StandInPn532Killer reader = AppRun.reader();
  private Pn532killerDfuActivity dfu;
  private TextView log;

  @After
  public void tearDown() {
    ShadowPromptingUsbManager.resetPrompt();
  }

  private void open(boolean attached) {
    // The fixed seed gives the same firmware bytes on every run, and filling here, before any
    // pick, means every test sees them.
    new Random(7).nextBytes(firmware);
    dfu = AppRun.open(AppRun.start(attached ? reader : null), R.id.bt_dfu, Pn532killerDfuActivity.class).get();
    log = dfu.findViewById(R.id.tv_log);
  }

  /** Opens the screen with the reader connected and the firmware chosen; block 1 is already on the chip. */
  private void ready() throws Exception {
    open(true);
    waitFor(shows(log, "PN532Killer connected"));
    // Writing firmware block 1 (file offset 0x1000) into bank 1 at 0x10000 makes that chip block
    // already match, which is why the flash log reports block 1 as skipped.
    System.arraycopy(firmware, 0x1000, reader.flash, 0x10000, 0x1000);
    dfu.findViewById(R.id.bt_connect).performClick();
    DocumentPicker.pick(dfu, "fw.bin", firmware);
  }

  private byte[] chipImage() {
    // Bank 1 from 0x10000 to 0x13000 holds the three 0x1000 blocks the firmware fills.
    return Arrays.copyOfRange(reader.flash, 0x10000, 0x13000);
  }

  private byte[] paddedImage() {
    // From the 16284-byte file, offset 0x1000 onward is 12188 bytes; copyOf extends that to 0x3000
    // (12288), and the fill sets the last 100 bytes to 0xFF, as the chip should hold them.
    byte[] image = Arrays.copyOf(Arrays.copyOfRange(firmware, 0x1000, firmware.length), 0x3000);
    Arrays.fill(image, firmware.length - 0x1000, image.length, (byte) 0xFF);
    return image;
  }

  @Test
  public void connectsPermittedReaderAndFollowsUsbBroadcasts() {
    // Attached without permission, and open(false) keeps start() from attaching it again with
    // permission, so the connection has to pass the permission prompt that userAnswer grants.
    reader.attach(false);
    ShadowPromptingUsbManager.userAnswer = true;
    open(false);
    waitFor(shows(log, "PN532Killer connected"));
    assertTrue(MainActivity.usb2Pn532Killer.isConnected());

    // Clearing the field first shows that the ATTACHED broadcast alone sets it again.
    MainActivity.usb2Pn532Killer = null;
    dfu.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
    waitFor(() -> MainActivity.usb2Pn532Killer != null);
    dfu.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
    waitFor(shows(log, "USB device detached"));
  }

  @Test
  public void choosesFirmwareFileOrCancels() throws Exception {
    ready();
    assertTrue(log.getText().toString().contains("Open file: fw.bin\nFile size: 16284 Bytes"));
    dfu.findViewById(R.id.bt_connect).performClick();
    DocumentPicker.cancel(dfu);
    assertTrue(log.getText().toString().contains("Choose file canceled"));
  }

  @Test
  public void warningDialogFlashesOnlyDifferingBlocks() throws Exception {
    ready();
    dfu.findViewById(R.id.bt_flash).performClick();
    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertFalse(dialog.findViewById(R.id.confirm_btn).isEnabled());
    dialog.findViewById(R.id.confirm_check).performClick();
    assertTrue(dialog.findViewById(R.id.confirm_btn).performClick());

    waitFor(shows(log, "Chip CRC checking OK."));
    String text = log.getText().toString();
    assertTrue(text.contains("Block count: 3\nWrite firmware block 1 done (skipped).\nWrite firmware block 2 done.\n"
        + "Write firmware block 3 done."));
    // Two writes, not three, because the skipped block 1 costs none.
    assertEquals(2, reader.blockWrites);
    assertArrayEquals(paddedImage(), chipImage());
    assertTrue(reader.finished);
  }

  @Test
  public void flashStopsOrSkipsByTheChecks() throws Exception {
    ready();
    reader.stuckAddress = 0x11000; // first byte of block 2
    // A long click starts flashing with no warning dialog; none of these runs answers one.
    dfu.findViewById(R.id.bt_flash).performLongClick();
    waitFor(shows(log, "Verify flash failed while try to write bank 1 at 0x1000 of chip address 0x10000"));
    // Only block 2 was written before its verify read back the stuck byte, and the run stopped
    // without finishing.
    assertEquals(1, reader.blockWrites);
    assertFalse(reader.finished);

    reader.stuckAddress = -1;
    reader.answersLeft = 7; // chunk, length, CRC list, write + verify of blocks 2 and 3: then no answer
    dfu.findViewById(R.id.bt_flash).performLongClick();
    waitFor(shows(log, "Chip CRC checking mismatched."));
    assertFalse(reader.finished);

    // The total of 3 that follows is block 2 from the first run plus blocks 2 and 3 from the
    // second; with answers unlimited again, the chip's CRC list now matches the file, so this run
    // writes nothing and finishes.
    reader.answersLeft = Integer.MAX_VALUE;
    dfu.findViewById(R.id.bt_flash).performLongClick();
    waitFor(shows(log, "Same CRC checksum list, No need to write"));
    assertEquals(3, reader.blockWrites);
    assertTrue(reader.finished);

    reader.answersLeft = 0;
    dfu.findViewById(R.id.bt_flash).performLongClick();
    waitFor(shows(log, "Read chip info failed"));
  }

  @Test
  public void flashNeedsFirmwareAndReader() throws Exception {
    // With no reader and no file, the missing file is reported first; once a file is picked, the
    // missing reader leads to a permission request.
    open(false);
    dfu.findViewById(R.id.bt_flash).performLongClick();
    waitFor(shows(log, "Please choose firmware file first"));
    dfu.findViewById(R.id.bt_connect).performClick();
    DocumentPicker.pick(dfu, "fw.bin", firmware);
    dfu.findViewById(R.id.bt_flash).performLongClick();
    waitFor(shows(log, "Trying to get permission"));
  }

  @Test
  public void menuOpensDownloadPageAndSharesLog() throws Exception {
    open(true);
    waitFor(shows(log, "PN532Killer connected"));
    shadowOf(dfu).clickMenuItem(R.id.action_download);
    assertEquals(Intent.ACTION_VIEW, shadowOf(dfu).getNextStartedActivity().getAction());

    // The screen mirrors its log into dfu_log.txt in the external files directory.
    File logFile = new File(dfu.getExternalFilesDir(null), "dfu_log.txt");
    assertTrue(Files.readString(logFile.toPath()).contains("PN532Killer connected\n"));
    shadowOf(dfu).clickMenuItem(R.id.action_share_log_file);
    // Sharing starts a chooser whose EXTRA_INTENT carries the send intent, with a content URI for
    // the log from the app's FileProvider.
    Intent send = shadowOf(dfu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("tk.belriria.mtools.provider", stream.getAuthority());

    // Once the file is gone, sharing starts no activity at all.
    assertTrue(logFile.delete());
    shadowOf(dfu).clickMenuItem(R.id.action_share_log_file);
    assertNull(shadowOf(dfu).getNextStartedActivity());
  }
}
