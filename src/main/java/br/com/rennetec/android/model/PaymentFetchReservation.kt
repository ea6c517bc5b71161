package br.com.rennetec.android.model

import android.app.Activity

/**
 * Fetches the paid reservation again. The restaurant, reservation and both ids must be set.
 */
internal class PaymentFetchReservation(private val payment: Plan.Payment, private val activity: Activity) : () -> Reservation {
    override fun invoke(): Reservation
            = Reservation.getReservation(payment.restaurant!!.id!!, payment.reservation!!.id!!, activity)
}
