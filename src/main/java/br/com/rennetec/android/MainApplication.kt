/*
 * Starts the app in a fixed order: it keeps the application object in a static field for code that
 * has no Context, then starts the Facebook SDK. It then records the first-start date once, reloads
 * saved campaign data and starts event logging. It also hands out an analytics tracker and the
 * Firebase Analytics instance.
 */
package br.com.rennetec.android

import android.app.Application
import android.content.Context
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.RennetecSettings
import com.facebook.FacebookSdk
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Calendar

class MainApplication : Application() {

    companion object {
        /**
         * Set in onCreate. Both getters below use !! on it, so they throw if read before the
         * application has been created.
         */
        var context: Context? = null

        @get:JvmName("apllicationContext")
        val apllicationContext: Context
            get() = context!!

        fun getApllicationContext(): Context = context!!
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        // RennetecSettings reads the device id through the Facebook SDK
        FacebookSdk.sdkInitialize(this)

        // First start since the install: the date User sends as last_install
        val preferences = getSharedPreferences("RennetecPreferences", Context.MODE_PRIVATE)
        // The contains() check keeps the first date on later starts. commit() writes
        // synchronously, before the campaign data is loaded.
        if (!preferences.contains("RennetecLastInstall")) {
            preferences.edit().putString("RennetecLastInstall", CalendarUtil.toString(Calendar.getInstance(), "yyyy-MM-dd'T'HH:mm:ss")).commit()
        }

        RennetecSettings.loadSavedCampaignData()
        EventUtil.init(this)
    }

    /**
     * Each call builds a new Tracker for the configured tracking id.
     */
    fun getAnalyticsTracker(): Tracker = GoogleAnalytics.getInstance(this).newTracker(RennetecSettings.analytics_tracking_id)

    fun getFirebaseAnalytics(): FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
}
