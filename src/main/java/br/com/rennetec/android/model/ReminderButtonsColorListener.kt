package br.com.rennetec.android.model

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

import br.com.rennetec.android.utils.CampaignUtil

/**
 * Runs on show because AlertDialog.getButton returns the buttons only once the dialog is shown.
 * All three buttons take the campaign's primary color.
 */
internal class ReminderButtonsColorListener(private val alertDialog: AlertDialog, private val activity: Activity) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(CampaignUtil.getPrimaryColor(activity))
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(CampaignUtil.getPrimaryColor(activity))
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(CampaignUtil.getPrimaryColor(activity))
    }
}
