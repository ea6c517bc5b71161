package br.com.rennetec.android.model

import android.app.Activity

/**
 * Fetches the ecard now for the paid restaurant. Its id must be set.
 */
internal class PaymentFetchEcardNow(private val payment: Plan.Payment, private val activity: Activity) : () -> EcardNow {
    override fun invoke(): EcardNow = EcardNow.getReservationNow(payment.restaurant!!.id!!, activity)
}
