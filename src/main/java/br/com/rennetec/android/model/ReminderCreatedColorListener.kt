package br.com.rennetec.android.model

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import br.com.rennetec.android.utils.CampaignUtil

/**
 * Same as the reminder buttons, for a dialog whose only button is positive.
 */
internal class ReminderCreatedColorListener(private val alertDialog: AlertDialog, private val context: Context) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(CampaignUtil.getPrimaryColor(context))
    }

}
