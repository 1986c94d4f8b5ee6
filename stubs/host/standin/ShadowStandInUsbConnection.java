// Stand-in (Robolectric host): USB bulk transfers that reach a stand-in device, as on real hardware.
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Replaces the stock connection shadow (extends it, so Shadows.shadowOf(conn) and ShadowUsbRequest still work).
 * bulkTransfer(OUT) -> stand-in.onOut(bytes) synchronously, reply queued; bulkTransfer(IN) -> drains that queue,
 * returning at most `length` bytes, or -1 (as a real timeout) if nothing arrives within the timeout.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbConnection extends ShadowUsbDeviceConnection {
  private static final Map<String, UsbStandIn> STAND_INS = new ConcurrentHashMap<>();

  public static void attach(UsbDevice device, UsbStandIn standIn) { STAND_INS.put(device.getDeviceName(), standIn); }

  @Resetter public static void reset() { STAND_INS.clear(); }

  @RealObject private UsbDeviceConnection real;
  private final ByteArrayOutputStream inQueue = new ByteArrayOutputStream();

  private UsbStandIn standIn() {
    UsbDevice d = ReflectionHelpers.getField(real, "mDevice");
    UsbStandIn s = STAND_INS.get(d.getDeviceName());
    if (s == null) throw new IllegalStateException("no stand-in attached for " + d.getDeviceName());
    return s;
  }

  /** Lets a stand-in (or test) push unsolicited IN data, from any thread. */
  public synchronized void pushIn(byte[] data) { inQueue.write(data, 0, data.length); notifyAll(); }

  @Implementation
  protected int bulkTransfer(UsbEndpoint ep, byte[] buf, int offset, int length, int timeout) {
    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
      byte[] cmd = java.util.Arrays.copyOfRange(buf, offset, offset + length);
      byte[] reply = standIn().onOut(cmd);
      if (reply != null) pushIn(reply);
      return length;
    }
    synchronized (this) {
      long end = System.currentTimeMillis() + Math.max(timeout, 0);
      while (inQueue.size() == 0) {
        long left = end - System.currentTimeMillis();
        if (timeout <= 0 || left <= 0) return -1;
        try { wait(left); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return -1; }
      }
      byte[] all = inQueue.toByteArray();
      int n = Math.min(length, all.length);
      System.arraycopy(all, 0, buf, offset, n);
      inQueue.reset();
      inQueue.write(all, n, all.length - n);
      return n;
    }
  }

  @Implementation
  protected int bulkTransfer(UsbEndpoint ep, byte[] buf, int length, int timeout) {
    return bulkTransfer(ep, buf, 0, length, timeout);
  }
}
