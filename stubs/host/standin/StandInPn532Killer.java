// Stand-in (Robolectric host): the PN532Killer reader on USB, answering from its own state.
package standin;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import crc.CrcCalculator;
import crc.CrcCatalog;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import tk.belriria.mtools.reader.Pn532Controller;
import tk.belriria.mtools.reader.Usb2Pn532Killer;

/**
 * Gets the PN532 frames Usb2Pn532Killer sends and answers each with an ACK and a frame from its
 * state: a flash memory with a free bank (chunk info) and the room it has for firmware, the
 * block CRCs (CRC-16/CCITT-FALSE) of its own memory, and an Ultralight tag in its field (null:
 * none). Writes outside the free bank's range or to another bank fail. Faults a test can set: a
 * stuck flash byte keeps its value whatever is written, and answersLeft makes it hang.
 */
public class StandInPn532Killer implements UsbStandIn {
  private static final byte[] ACK = {0, 0, (byte) 0xFF, 0, (byte) 0xFF, 0};
  private static final byte[] VERSION = {0x32, 0x01, 0x06, 0x07}; // PN532, firmware 1.6
  public final byte[] flash;
  public final int bank, address, offset, blockSize;
  public int stuckAddress = -1;
  public StandInUltralight tag;
  public boolean dfu, finished;
  public int blockWrites;
  public int answersLeft = Integer.MAX_VALUE; // commands it still answers: a reader that hangs after them
  private boolean listed;

  public StandInPn532Killer(int flashSize, int bank, int address, int offset, int blockSize) {
    this.flash = new byte[flashSize];
    Arrays.fill(flash, (byte) 0xFF);
    this.bank = bank;
    this.address = address;
    this.offset = offset;
    this.blockSize = blockSize;
  }

  /** Attaches this reader on USB, with or without the app's permission to use it. */
  public UsbDevice attach(boolean hasPermission) {
    UsbDevice device = FakeUsb.cdcDevice("/dev/bus/usb/001/002", 0x1a86, 0x7523);
    ShadowStandInUsbConnection.attach(device, this);
    UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    Shadows.shadowOf(manager).addOrUpdateUsbDevice(device, hasPermission);
    return device;
  }

  @Override public synchronized byte[] onOut(byte[] data) {
    if (answersLeft-- <= 0) return null;
    byte[] body = Usb2Pn532Killer.Companion.firstFrame(data);
    if (body == null || body.length < 2 || body[0] != (byte) 0xD4) return null;
    int cmd = body[1] & 0xFF;
    ByteBuffer in = ByteBuffer.wrap(body, 2, body.length - 2);
    byte[] answer = answer(cmd, in);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(ACK);
    out.writeBytes(Usb2Pn532Killer.Companion.frame(answer == null ? new byte[] {0x7F}
        : concat(new byte[] {(byte) 0xD5, (byte) (cmd + 1)}, answer)));
    return out.toByteArray();
  }

  private byte[] answer(int cmd, ByteBuffer in) {
    switch (cmd) {
      case Pn532Controller.GET_FIRMWARE_VERSION: return VERSION;
      case Pn532Controller.SAM_CONFIGURATION: return new byte[0];
      case Pn532Controller.IN_LIST_PASSIVE_TARGET:
        listed = tag != null;
        if (!listed) return new byte[] {0};
        return concat(new byte[] {1, 1, StandInUltralight.ATQA[0], StandInUltralight.ATQA[1],
            StandInUltralight.SAK, (byte) tag.uid.length}, tag.uid);
      case Pn532Controller.IN_SELECT: return new byte[] {(byte) (listed ? 0 : 0x27)};
      case Pn532Controller.IN_DATA_EXCHANGE: {
        in.get(); // target number
        byte[] tagCmd = new byte[in.remaining()];
        in.get(tagCmd);
        byte[] tagAnswer = listed ? tag.answer(tagCmd) : null;
        return tagAnswer == null ? new byte[] {0x01} : concat(new byte[] {0}, tagAnswer);
      }
      case Usb2Pn532Killer.CMD_CHUNK_INFO:
        return ByteBuffer.allocate(13).put((byte) bank).putInt(address).putInt(offset).putInt(blockSize).array();
      case Usb2Pn532Killer.CMD_FIRMWARE_LENGTH: return ByteBuffer.allocate(4).putInt(flash.length - address).array();
      case Usb2Pn532Killer.CMD_READ_CRC: {
        int at = in.getInt(), count = in.getShort() & 0xFFFF, size = in.getInt();
        if (at < 0 || at + count * size > flash.length) return null;
        CrcCalculator crc = new CrcCalculator(CrcCatalog.CRC16_CCITT_FALSE);
        ByteBuffer out = ByteBuffer.allocate(2 * count);
        for (int i = 0; i < count; i++) {
          out.putShort((short) crc.checksum(Arrays.copyOfRange(flash, at + i * size, at + (i + 1) * size), size));
        }
        return out.array();
      }
      case Usb2Pn532Killer.CMD_WRITE: {
        int toBank = in.get(), at = in.getInt();
        if (toBank != bank || at < address || at + in.remaining() > flash.length) return new byte[] {1};
        blockWrites++;
        for (int i = at; in.hasRemaining(); i++) {
          byte b = in.get();
          if (i != stuckAddress) flash[i] = b;
        }
        return new byte[] {0};
      }
      case Usb2Pn532Killer.CMD_READ: {
        in.get();
        int at = in.getInt(), length = in.getInt();
        return at < 0 || at + length > flash.length ? null : Arrays.copyOfRange(flash, at, at + length);
      }
      case Usb2Pn532Killer.CMD_FINISH:
        finished = true;
        return new byte[] {0};
      case Usb2Pn532Killer.CMD_ERASE: {
        int at = in.getInt(), size = in.getInt();
        if (at < address || at + size > flash.length) return new byte[] {1};
        Arrays.fill(flash, at, at + size, (byte) 0xFF);
        return new byte[] {0};
      }
      case Usb2Pn532Killer.CMD_REBOOT:
        dfu = false;
        return new byte[] {0};
      case Usb2Pn532Killer.CMD_ENTER_DFU:
        dfu = true;
        return new byte[] {0};
      default:
        return null;
    }
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] out = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, out, a.length, b.length);
    return out;
  }
}
