/*
 * Puts the reader into DFU mode, reopens its connection, then flashes, all on the caller's
 * dispatcher.
 */
package tk.belriria.mtools.activity

import tk.belriria.mtools.MainActivity

internal suspend fun Pn532killerDfuActivity.requestUsbPermissionAndFlash() {
    MainActivity.usb2Pn532Killer.enterDfuMode()
    MainActivity.usb2Pn532Killer.reopen()
    flashFirmware()
}
