package br.com.rennetec.android.model

import android.app.Activity

/**
 * Reports the failed fetch, then returns to the home screen.
 */
internal class AfterLoginReservationFailed(private val activity: Activity) : (Exception?) -> Unit {
    override fun invoke(e: java.lang.Exception?) {
        HttpBase.handleException(e, activity)
        User.goToHome(activity)
    }
}
