package br.com.rennetec.android.model

import android.content.DialogInterface

import br.com.rennetec.android.utils.EventUtil

/**
 * Cancel button: closes the dialog and logs a "cancel" event with the restaurant id.
 */
internal class DeclineReminderListener(private val restaurant: Restaurant) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        EventUtil.logReminderEvent("cancel", restaurant.id.toString())
    }
}
