/*
 * Builds the app's shared state when the activity starts. It stores the USB manager in Common,
 * opens the card database, creates the phone NFC reader and the PN532 controller, and wraps a
 * permitted USB device as a PN532Killer reader. Screens reach these objects through the static
 * fields, so the fields must be set before any screen opens. The two buttons start the DFU screen
 * and the Ultralight screen.
 */
package tk.belriria.mtools;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jb.CardDb;
import tk.belriria.mtools.activity.Pn532killerDfuActivity;
import tk.belriria.mtools.activity.UltralightTagActivity;
import tk.belriria.mtools.reader.NfcReader;
import tk.belriria.mtools.reader.Pn532Controller;
import tk.belriria.mtools.reader.Usb2Pn532Killer;

/**
 * The start: creates the objects the screens share and opens them.
 */
public class MainActivity extends AppCompatActivity {
    public static Usb2Pn532Killer usb2Pn532Killer;
    public static NfcReader nfcReader;
    public static Pn532Controller pn532Controller;
    public static CardDb mCardDb;
    public static int card_id;
    public static boolean isDarkTheme;
    public static int MFC_MODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Common.usbManager = (UsbManager) getSystemService(USB_SERVICE);
        mCardDb = new CardDb(this);
        nfcReader = new NfcReader();
        pn532Controller = new Pn532Controller();
        // Each device that already has permission is wrapped in turn, so with several such devices
        // the last one is kept; devices without permission are skipped and not asked.
        for (UsbDevice device : Common.usbManager.getDeviceList().values()) {
            if (Common.usbManager.hasPermission(device)) {
                usb2Pn532Killer = new Usb2Pn532Killer(this, device);
            }
        }
        // 1 means a permitted USB reader was wrapped; while usb2Pn532Killer is null, every
        // Pn532Controller command gets null back.
        Common.readerType = usb2Pn532Killer != null ? 1 : 0;
        findViewById(R.id.bt_dfu).setOnClickListener(
                v -> startActivity(new Intent(this, Pn532killerDfuActivity.class)));
        findViewById(R.id.bt_ultralight).setOnClickListener(
                v -> startActivity(new Intent(this, UltralightTagActivity.class)));
    }
}
