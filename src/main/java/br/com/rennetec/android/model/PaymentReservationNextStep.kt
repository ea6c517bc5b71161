package br.com.rennetec.android.model

import android.app.Activity

/**
 * Continues with false as second argument, then closes the calling activity.
 */
internal class PaymentReservationNextStep(private val activity: Activity) : (Reservation) -> Unit {
    override fun invoke(reservation: Reservation) {
        reservation.nextStep(activity, false)
        activity.finish()
    }
}
