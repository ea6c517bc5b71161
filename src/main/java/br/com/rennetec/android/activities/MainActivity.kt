package br.com.rennetec.android.activities

import android.content.Intent
import android.os.Bundle

import br.com.rennetec.android.R
import br.com.rennetec.android.model.Settings
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.RennetecSettings
import com.google.android.gms.iid.InstanceID

import com.inaka.killertask.KillerTask

// Splash: loads the settings, then opens the home with the extras it was given (restaurant, action, next_step)
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        User.getUser()
        // The app's push token for the sign-in and user calls; the background tasks run in order, so it comes before them
        KillerTask({ User.gcmRegistrationId = InstanceID.getInstance(this).getToken(RennetecSettings.googlePushId, "GCM") }, {}).go()
        KillerTask({ Settings.getSettings(this) }, { goToHome() }, { goToHome() }).go()
    }

    fun goToHome() {
        val home = Intent(this, HomeActivity::class.java)
        if (intent.extras != null) home.putExtras(intent.extras!!)
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(home)
        finish()
    }
}
