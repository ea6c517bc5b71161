package br.com.rennetec.android.utils

import android.preference.PreferenceManager

import br.com.rennetec.android.BuildConfig
import br.com.rennetec.android.MainApplication.Companion.apllicationContext

import com.facebook.FacebookSdk

import java.util.Calendar

import org.json.JSONObject

class RennetecSettings {
    companion object {
        const val API = "/api/"
        const val APIV3 = "/apiv3/"
        const val APIV4 = "/apiv4/"
        const val APIV5 = "/apiv5/"

        var APP_VERSION = "undefined"

        var APP_CAMPAIGN: String? = null

        const val ASK_LOCATION_PERMISSIONS = 123983

        /**
         * QA values come from the build's STUB_SERVER field.
         */
        val QA_BASE_URL = BuildConfig.STUB_SERVER
        const val BASE_URL = "https://www.main-site.example"

        val QA_LIVRO_DE_RESERVAS_BASE_URL = BuildConfig.STUB_SERVER + "/ldr"
        const val LIVRO_DE_RESERVAS_BASE_URL = "https://www.reservations.example"

        const val QA_FACEBOOK_OG_DOMAIN = "QA_FACEBOOK_OG_NAMESPACE"
        const val FACEBOOK_OG_DOMAIN = "FACEBOOK_OG_NAMESPACE"

        const val qa_google_push_id = "QA_GOOGLE_PUSH_SENDER_ID"
        const val google_push_id = "GOOGLE_PUSH_SENDER_ID"

        const val qa_server_client_id = "QA_GOOGLE_SERVER_CLIENT_ID"
        const val server_client_id = "GOOGLE_SERVER_CLIENT_ID"

        const val LIMIT_HOUR = 23
        const val LIMIT_MINUTES = 30


        val analytics_tracking_id = "ANALYTICS_TRACKING_ID"
        val adwordsTrackId = "ADWORDS_TRACKING_ID"

        var askLocationPermission = true

        var pictureSize = "width704"

        var utm_medium = "api"
        var utm_source: String? = ""
        var utm_content: String? = null
        /**
         * Copies APP_CAMPAIGN at initialisation; assigning APP_CAMPAIGN later does not change
         * utm_campaign.
         */
        var utm_campaign: String? = APP_CAMPAIGN
        /**
         * Negative on purpose: added to today it gives the cut-off 90 days back.
         */
        val utm_valid_days = -90
        /**
         * Evaluated once, when the companion is first used, so apllicationContext and the Facebook
         * SDK context must already be available then. A failure here fails the first access to any
         * member of this class.
         */
        var utm_version = "android_" + apllicationContext.packageManager.getPackageInfo(apllicationContext.packageName, 0).versionName
        var device_id = android.provider.Settings.Secure.getString(FacebookSdk.getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID)

        val baseURL: String
            get() {
                // Only the exact, case-sensitive build type "release" selects production; every
                // other build type uses the stub server.
                return if (BuildConfig.BUILD_TYPE.contentEquals("release")) {
                    BASE_URL
                } else QA_BASE_URL

            }

        val livrodeReservasURL: String
            get() {
                return if (BuildConfig.BUILD_TYPE.contentEquals("release")) {
                    LIVRO_DE_RESERVAS_BASE_URL
                } else QA_LIVRO_DE_RESERVAS_BASE_URL

            }

        val facebookOgDomain: String
            get() {
                return if (BuildConfig.BUILD_TYPE.contentEquals("release")) {
                    FACEBOOK_OG_DOMAIN
                } else QA_FACEBOOK_OG_DOMAIN
            }


        val rennetecAPIV3URL: String
            get() = baseURL + APIV3

        val rennetecAPIV4URL: String
            get() = baseURL + APIV4

        val rennetecAPIV5URL: String
            get() = baseURL + APIV5

        val ldRAPIURL: String
            get() = livrodeReservasURL + API

        val ldRV5APIURL: String
            get() = livrodeReservasURL + APIV5

        val googleServerClientId: String
            get() {
                return if (BuildConfig.BUILD_TYPE.contentEquals("release")) {
                    server_client_id
                } else qa_server_client_id

            }

        val googlePushId: String
            get() {
                return if (BuildConfig.BUILD_TYPE.contentEquals("release")) {
                    google_push_id
                } else qa_google_push_id
            }

        /**
         * Loads stored UTM values over the in-memory defaults, unless they were saved more than 90
         * days ago. Any exception is swallowed, so fields assigned before it keep their new
         * values.
         */
        fun loadSavedCampaignData() {
            try {
                val preferences = PreferenceManager.getDefaultSharedPreferences(apllicationContext)

                //check if there is campaign valid data in the preferences that is valid
                var valid = true
                if (preferences.contains("utm_valid_date")) {
                    val savedDate = Calendar.getInstance()
                    savedDate.timeInMillis = preferences.getLong("utm_valid_date", Calendar.getInstance().timeInMillis)

                    val now = Calendar.getInstance()
                    now.add(Calendar.DAY_OF_YEAR, utm_valid_days)

                    // Valid when the saved date is on or after the cut-off. Example: a date saved
                    // 100 days ago is before now minus 90 days, compareTo gives -1, and nothing is
                    // loaded. With no stored date, valid stays true.
                    valid = savedDate.compareTo(now) != -1
                }

                if (valid) {
                    if (preferences.contains("utm_campaign")) utm_campaign = preferences.getString("utm_campaign", utm_campaign)
                    if (preferences.contains("utm_source")) utm_source = preferences.getString("utm_source", utm_source)
                    if (preferences.contains("utm_medium")) utm_medium = preferences.getString("utm_medium", utm_medium)
                    if (preferences.contains("utm_content")) utm_content = preferences.getString("utm_content", utm_content)
                }
            } catch (ignored: Exception) {

            }

        }

        /**
         * A null or empty map writes nothing and leaves the stored date unchanged. A key present
         * with a null value removes that preference, since putString with null acts as remove.
         */
        fun saveCampaignData(parameters: Map<String?, String?>?) {
            if (parameters != null && !parameters.isEmpty()) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(apllicationContext).edit()

                if (parameters.containsKey("utm_campaign")) preferences.putString("utm_campaign", parameters["utm_campaign"])
                if (parameters.containsKey("utm_source")) preferences.putString("utm_source", parameters["utm_source"])
                if (parameters.containsKey("utm_medium")) preferences.putString("utm_medium", parameters["utm_medium"])
                if (parameters.containsKey("utm_content")) preferences.putString("utm_content", parameters["utm_content"])

                // The date is refreshed whenever the map is non-empty, even if it holds no utm_
                // key.
                preferences.putLong("utm_valid_date", Calendar.getInstance().timeInMillis)
                // commit writes synchronously on the calling thread.
                preferences.commit()
            }
        }

        /**
         * Nulls are stored as "", so after loadSavedCampaignData they come back as empty strings,
         * not null.
         */
        fun saveUtmData() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(apllicationContext).edit()

            preferences.putString("utm_medium", utm_medium)
            if (utm_source != null) {
                preferences.putString("utm_source", utm_source)
            } else {
                preferences.putString("utm_source", "")
            }

            if (utm_content != null) {
                preferences.putString("utm_content", utm_content)
            } else {
                preferences.putString("utm_content", "")
            }

            if (utm_campaign != null) {
                preferences.putString("utm_campaign", utm_campaign)
            } else {
                preferences.putString("utm_campaign", "")
            }

            preferences.putLong("utm_valid_date", Calendar.getInstance().timeInMillis)
            preferences.commit()

        }

        /**
         * A missing key clears that field to "" rather than keeping the old value. The result is
         * then persisted with a fresh date.
         */
        fun updateUtm(json: JSONObject) {
            if (json.has("utm_medium"))
                utm_medium = json.optString("utm_medium")
            else
                utm_medium = ""

            if (json.has("utm_source"))
                utm_source = json.optString("utm_source")
            else
                utm_source = ""

            if (json.has("utm_content"))
                utm_content = json.optString("utm_content")
            else
                utm_content = ""

            if (json.has("utm_campaign"))
                utm_campaign = json.optString("utm_campaign")
            else
                utm_campaign = ""

            saveUtmData()

        }

    }
}
