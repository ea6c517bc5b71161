package br.com.rennetec.android.model

import android.app.Activity
import android.content.DialogInterface

import br.com.rennetec.android.utils.EventUtil

/**
 * Reminder button: creates the reminder, then logs a "reminder" event with the restaurant id.
 */
internal class CreateReminderListener(private val activity: Activity, private val restaurant: Restaurant, private val useSearchDate: Boolean) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        Restaurant.createReminder(activity, restaurant, useSearchDate)

        EventUtil.logReminderEvent("reminder", restaurant.id.toString())
    }
}
