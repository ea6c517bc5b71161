package br.com.rennetec.android.model

import android.app.Activity

/**
 * After payment, a failed fetch is reported and the details open. payment.restaurant must be set.
 */
internal class PaymentEcardNowFailed(private val activity: Activity, private val payment: Plan.Payment) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        HttpBase.handleException(e, activity)
        EcardNow.goToDetails(payment.restaurant!!, activity)
    }
}
