package br.com.rennetec.android.model

import android.app.Activity

/**
 * Continues to the reservation's next step, then closes the calling activity.
 */
internal class AfterLoginReservationNextStep(private val activity: Activity) : (Reservation) -> Unit {
    override fun invoke(reservation: Reservation) {
        reservation.nextStep(activity)
        activity.finish()
    }
}
