package tk.belriria.mtools.activity

import tk.belriria.mtools.MainActivity

internal suspend fun Pn532killerDfuActivity.requestUsbPermissionAndFlash() {
    MainActivity.usb2Pn532Killer.D0()
    MainActivity.usb2Pn532Killer.n0()
    // Flashing runs only after both reader calls above have returned.
    flashFirmware()
}
