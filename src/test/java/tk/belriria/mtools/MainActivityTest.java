/*
 * Starts MainActivity through AppRun, once with a StandInPn532Killer attached and once with none,
 * and checks the static state it sets up: the reader type in Common, the reader connection, the
 * USB manager, NFC reader, controller and card database. It also clicks the two buttons and checks
 * which screen each one starts.
 */
package tk.belriria.mtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tk.belriria.mtools.activity.Pn532killerDfuActivity;
import tk.belriria.mtools.activity.UltralightTagActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startConnectsPermittedReaderAndOpensBothScreens() {
    MainActivity main = AppRun.start(AppRun.reader());
    // A reader attached with permission gives type 1; with nothing attached the second test
    // expects 0.
    assertEquals(1, Common.readerType);
    assertTrue(MainActivity.usb2Pn532Killer.isConnected());
    assertNotNull(Common.usbManager);
    assertNotNull(MainActivity.nfcReader);
    assertNotNull(MainActivity.pn532Controller);
    assertNotNull(MainActivity.mCardDb);

    main.findViewById(R.id.bt_dfu).performClick();
    // getNextStartedActivity takes the intent off the shadow's queue, so the next check sees only
    // what the second click starts.
    assertEquals(Pn532killerDfuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    main.findViewById(R.id.bt_ultralight).performClick();
    assertEquals(UltralightTagActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void startWithoutReaderUsesPhoneNfc() {
    AppRun.start(null);
    assertEquals(0, Common.readerType);
  }
}
