/*
 * Parent of the app's screens. It calls MessageUtil.showAlert on every resume and holds two flows
 * the screens reuse. reservationNow sends a logged-out user to the account screen with afterLogin
 * "now", and AccountActivity later passes that back into loginWithFacebook. loginWithFacebook
 * trades the Facebook token for a server login and hands the result to User.processNextStep.
 */
package br.com.rennetec.android.activities

import android.content.Intent
import android.support.v7.app.AppCompatActivity

import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.MessageUtil

import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.inaka.killertask.KillerTask

open class BaseActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        MessageUtil.showAlert(this)
    }

    fun hideDialogs() {
        MessageUtil.hideDialog()
    }

    // Opens the "now" e-card of the restaurant, asking for a login first
    fun reservationNow(restaurant: Restaurant) {
        if (!User.logged) {
            startActivity(Intent(this, AccountActivity::class.java).putExtra("restaurant", restaurant).putExtra("afterLogin", "now"))
            return
        }
        // Logged in: fetch the offer in the background, then let it pick the next screen.
        KillerTask({ EcardNow.getReservationNow(restaurant.id!!, this) },
            { it.nextStep(this) },
            { HttpBase.handleException(it, this) }).go()
    }

    fun loginWithFacebook(result: LoginResult?, afterLogin: String, restaurant: Restaurant?) {
        KillerTask({ User.loginWithFacebook(result!!.accessToken.userId, result.accessToken.token, this) },
            { User.processNextStep(it, this, afterLogin, restaurant, null) },
            {
                // A failed server login also logs out of Facebook, so the next try starts a fresh
                // Facebook login.
                LoginManager.getInstance().logOut()
                HttpBase.handleException(it, this)
            }).go()
    }
}
