package br.com.rennetec.android.model

import android.app.Activity

/**
 * Continues to the ecard's next step, then closes the calling activity.
 */
internal class AfterLoginEcardNowNextStep(private val activity: Activity) : (EcardNow) -> Unit {
    override fun invoke(ecardNow: EcardNow) {
        ecardNow.nextStep(activity)
        activity.finish()
    }
}
