package br.com.rennetec.android.model

import android.content.DialogInterface

/**
 * OK button that only dismisses. It holds no state, so one object serves every dialog.
 */
internal object ReminderCreatedOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
