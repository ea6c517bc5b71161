package br.com.rennetec.android.model

import android.app.Activity

/**
 * Fetches the reservation again. Its restaurant, restaurant id and id must all be set.
 */
internal class AfterLoginFetchReservation(private val reservation: Reservation,
                              private val activity: Activity) : () -> Reservation {
    override fun invoke(): Reservation {
        return Reservation.getReservation(reservation.restaurant!!.id!!, reservation.id!!, activity)
    }
}
