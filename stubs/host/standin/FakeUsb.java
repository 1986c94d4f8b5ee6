// Stand-in (Robolectric host): a USB device with one data interface and bulk IN / OUT endpoints.
package standin;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;

/** Builds a UsbDevice with one CDC-data interface and bulk IN 0x81 / OUT 0x02 (hidden ctors, SDK 35). */
public final class FakeUsb {
  public static UsbDevice cdcDevice(String name, int vid, int pid) {
    UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
    UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
    UsbInterface intf = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
    intf.setEndpoints(new Parcelable[] {in, out});
    UsbConfiguration cfg = new UsbConfiguration(1, "cfg", 0x80, 50);
    cfg.setInterfaces(new Parcelable[] {intf});
    return new UsbDevice.Builder(name, vid, pid, 0, 0, 0, "Maker", "Reader", "1.0",
            new UsbConfiguration[] {cfg}, "SERIAL1", false, false, false, false, false)
        .build(new IUsbSerialReader.Stub() { // must be non-null (Objects.requireNonNull)
          @Override public String getSerial(String packageName) { return "SERIAL1"; }
        });
  }
}
