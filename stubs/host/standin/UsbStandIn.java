// Stand-in (Robolectric host): the device side of a USB connection, played by a stand-in device.
package standin;

/** A stand-in device: gets every OUT transfer, returns bytes to queue on the IN endpoint (or null). */
public interface UsbStandIn {
  byte[] onOut(byte[] data);
}
