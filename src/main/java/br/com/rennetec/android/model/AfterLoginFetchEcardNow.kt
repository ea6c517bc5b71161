package br.com.rennetec.android.model

import android.app.Activity

/**
 * Fetches the restaurant's ecard now. The restaurant id must be set.
 */
internal class AfterLoginFetchEcardNow(private val restaurant: Restaurant, private val activity: Activity) : () -> EcardNow {
    override fun invoke(): EcardNow = EcardNow.getReservationNow(restaurant.id!!, activity)
}
