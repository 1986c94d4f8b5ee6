// Stand-in (Robolectric host): the system's USB permission dialog.
package standin;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbManager;

/** Stock ShadowUsbManager + requestPermission that plays the system dialog (answer set by the test). */
@Implements(UsbManager.class)
public class ShadowPromptingUsbManager extends ShadowUsbManager {
  public static Boolean userAnswer = null; // null: leave the request pending
  public static PendingIntent lastRequest;

  @Resetter public static void resetPrompt() { userAnswer = null; lastRequest = null; }

  @Implementation
  protected void requestPermission(UsbDevice device, PendingIntent pi) {
    lastRequest = pi;
    if (userAnswer == null) return;
    if (userAnswer) grantPermission(device);
    Intent fillIn = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, userAnswer.booleanValue());
    try { pi.send(RuntimeEnvironment.getApplication(), 0, fillIn); }
    catch (PendingIntent.CanceledException e) { throw new IllegalStateException(e); }
  }
}
