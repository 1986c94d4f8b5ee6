/*
 * Flashes only when firmware bytes are loaded and a reader connection exists; otherwise it reports
 * the missing step.
 */
package tk.belriria.mtools.activity

import tk.belriria.mtools.MainActivity

internal suspend fun Pn532killerDfuActivity.flashFirmwareOrRequestPermission() {
    if (firmwareData.size == 0) {
        output("Please choose firmware file first")
        return
    }
    // Without a connection it asks for USB permission and returns without flashing.
    if (MainActivity.usb2Pn532Killer == null) {
        output("Trying to get permission")
        tryGetUsbPermission()
        return
    }
    flashFirmware()
}
