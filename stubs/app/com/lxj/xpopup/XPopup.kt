// Stand-in for the XPopup confirm-dialog library, which can't be had here: the builder the app
// calls, shown as a plain AlertDialog. Confirm runs its callback, cancel runs its own.
package com.lxj.xpopup

import android.content.Context
import androidx.appcompat.app.AlertDialog

class XPopup {
    class Builder(private val context: Context) {
        private var dark = false
        private var title = ""
        private var text = ""
        private var cancel: String? = null
        private var confirm: String? = null
        private var onConfirm: (() -> Unit)? = null
        private var onCancel: (() -> Unit)? = null
        private var hideCancel = false

        /** Dark or light dialog. */
        fun isDarkTheme(dark: Boolean) = apply { this.dark = dark }

        /** Title, text, button labels (null: Cancel and OK), callbacks, and whether to hide cancel. */
        fun asConfirm(
            title: String, text: String, cancel: String?, confirm: String?,
            onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?, hideCancel: Boolean
        ) = apply {
            this.title = title
            this.text = text
            this.cancel = cancel
            this.confirm = confirm
            this.onConfirm = onConfirm
            this.onCancel = onCancel
            this.hideCancel = hideCancel
        }

        /** Shows the dialog. */
        fun show(): AlertDialog {
            val theme = if (dark) androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert
            else androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert
            val builder = AlertDialog.Builder(context, theme).setTitle(title).setMessage(text)
                .setPositiveButton(confirm ?: context.getString(android.R.string.ok)) { _, _ -> onConfirm?.invoke() }
            if (!hideCancel) {
                builder.setNegativeButton(cancel ?: context.getString(android.R.string.cancel)) { _, _ -> onCancel?.invoke() }
            }
            return builder.show()
        }
    }
}
