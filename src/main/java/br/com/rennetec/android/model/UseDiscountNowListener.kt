package br.com.rennetec.android.model

import android.app.Activity
import android.content.DialogInterface

import br.com.rennetec.android.activities.FeedbackActivity
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.activities.RestaurantGalleryActivity
import br.com.rennetec.android.utils.EventUtil

/**
 * "Use now" button: asks the hosting activity for the reservation now. Only these three activities
 * are handled; from any other, the tap only logs.
 */
internal class UseDiscountNowListener(private val activity: Activity, private val restaurant: Restaurant) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

        when (activity) {
            is RestaurantActivity -> {
                activity.getReservationNow()
            }
            is RestaurantGalleryActivity -> {
                activity.getReservationNow()
            }
            is FeedbackActivity -> {
                activity.getReservationNow()
            }
        }

        // The "now" event is logged whatever the activity.
        EventUtil.logReminderEvent("now", restaurant.id.toString())
    }
}
