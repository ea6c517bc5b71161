package br.com.rennetec.android.model

import android.app.Activity

/**
 * Only reports the error. The activity stays open.
 */
internal class PaymentReservationFailed(private val activity: Activity) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        HttpBase.handleException(e, activity)
    }
}
