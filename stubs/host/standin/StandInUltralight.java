// Stand-in (Robolectric host): a MIFARE Ultralight family tag, for the phone's NFC and for the
// stand-in reader's field.
package standin;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

/**
 * Answers READ (0x30 page: 16 bytes, rolling over past the last page), WRITE (0xA2 page d0..d3)
 * and, when it has version bytes, GET_VERSION (0x60) from its own memory. Plays the hidden
 * android.nfc.INfcTag service behind a real android.nfc.Tag.
 */
public class StandInUltralight extends INfcTag.Default {
  public static final byte SAK = 0x00;
  public static final byte[] ATQA = {0x44, 0x00};
  public final byte[] uid;
  public final byte[] mem; // 4 bytes per page
  public final byte[] version; // null: a first-generation Ultralight, which has no GET_VERSION

  public StandInUltralight(byte[] uid, int pages, byte[] version) {
    this.uid = uid;
    this.mem = new byte[pages * 4];
    this.version = version;
  }

  /** A Tag as the phone's NFC hands it over; without ultralight it reports NfcA alone. */
  public Tag tag(boolean ultralight) {
    Bundle nfcA = new Bundle();
    nfcA.putShort("sak", SAK);
    nfcA.putByteArray("atqa", ATQA);
    if (!ultralight) {
      return new Tag(uid, new int[] {TagTechnology.NFC_A}, new Bundle[] {nfcA}, 1, 1L, this);
    }
    Bundle ul = new Bundle();
    ul.putBoolean(MifareUltralight.EXTRA_IS_UL_C, false);
    return new Tag(uid, new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT},
        new Bundle[] {nfcA, ul}, 1, 1L, this);
  }

  @Override public boolean isTagUpToDate(long cookie) { return true; }
  @Override public int connect(int handle, int tech) { return 0; }
  @Override public boolean isPresent(int handle) { return true; }
  @Override public int getMaxTransceiveLength(int tech) { return 253; }

  @Override public TransceiveResult transceive(int handle, byte[] cmd, boolean raw) {
    byte[] answer = answer(cmd);
    return answer == null ? new TransceiveResult(TransceiveResult.RESULT_FAILURE, null)
        : new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
  }

  /** The tag's answer to a command, or null when it does not answer. */
  public byte[] answer(byte[] cmd) {
    if (cmd.length == 2 && cmd[0] == 0x30) {
      byte[] out = new byte[16];
      for (int i = 0; i < 16; i++) out[i] = mem[((cmd[1] & 0xff) * 4 + i) % mem.length];
      return out;
    }
    if (cmd.length == 6 && cmd[0] == (byte) 0xA2 && (cmd[1] & 0xff) < mem.length / 4) {
      System.arraycopy(cmd, 2, mem, (cmd[1] & 0xff) * 4, 4);
      return new byte[0];
    }
    if (cmd.length == 1 && cmd[0] == 0x60 && version != null) return version.clone();
    return null;
  }
}
