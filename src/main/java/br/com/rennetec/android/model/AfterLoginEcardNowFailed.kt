package br.com.rennetec.android.model

import android.app.Activity

/**
 * After login, a failed ecard-now fetch is reported, then the restaurant's details open.
 */
internal class AfterLoginEcardNowFailed(private val activity: Activity, private val restaurant: Restaurant) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        HttpBase.handleException(e, activity)
        EcardNow.goToDetails(restaurant, activity)
    }
}
