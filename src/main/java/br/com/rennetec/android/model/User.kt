package br.com.rennetec.android.model

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Toast

import br.com.rennetec.android.BuildConfig
import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.MainActivity
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.activities.SelectReservationDetailsActivity
import br.com.rennetec.android.activities.SuggestActivity
import br.com.rennetec.android.activities.UserEditActivity
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.utils.BadgeUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.LocationUtil
import br.com.rennetec.android.utils.PreferenceUtil

import com.appsee.Appsee
import com.crashlytics.android.Crashlytics
import com.facebook.login.LoginManager
import com.torromex.flowsensesdk.Network.UpdatePartnerUserId
import com.inaka.killertask.KillerTask

import java.util.Calendar

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * This single object holds the session in memory. saveUser and getUser move part of it to and from
 * the file that userPreference names.
 */
object User {

    var email: String? = null
    var id: Int? = null
    var authtoken: String? = null
    var name: String? = null
    var phone: String? = null
    var photo: String? = null
    var cpf: String? = null
    var hasSubscription: Boolean = false
    var hasCreditCard: Boolean = false
    var trialExperiment = "default"

    val userPreferences = "RennetecUserPreferences"
    val userQAPreferences = "RennetecUserQAPreferences"
    val userEmail = "UserEmail"
    var userId = "UserId"
    val userAuthToken = "UserAuthToken"
    val userName = "UserName"
    val userCpf = "userCpf"
    val userPhone = "userPhone"
    val userPhoto = "UserPhoto"
    val userHasSubscription = "HasSubscription"
    val userFacebookUserId = "FacebookUserId"
    var totalSaved: Double = 0.toDouble()
    var mayBuy = true
    var unpauseSubscription = false
    var alert: Alert? = null
    var closedAlertTime: Calendar? = null
    var campaign: Campaign? = null
    var logged = false
    var bulletPoints: Array<String>? = null
    var gcmRegistrationId: String? = null
    var mergeViewed = false
    var facebookUserId: String? = null
    var googleUserId: String? = null
    var favorites: Array<Int?> = arrayOfNulls(0)

    /**
     * This is read from "RennetecPreferences" on each call and sent with every sign-up and login
     * request.
     */
    private val lasInstall: String
        get() {
            val sharedPreferences = MainApplication.apllicationContext
                    .getSharedPreferences("RennetecPreferences", Context.MODE_PRIVATE)

            val lastInstall = sharedPreferences.getString("RennetecLastInstall", "")
            return lastInstall
        }

    /**
     * Register sets neither totalSaved, favorites, alert nor campaign. They keep whatever values
     * they had before.
     */
    fun register(email: String, password: String, name: String, activity: Activity): String {
        val url = HttpApiV5.builder("users")
                .build()

        val bodyBuilder = FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("name", name)
                .add("last_install", lasInstall)
        // The registration id is sent only once it is known. The server sees no key at all
        // otherwise.
        if (gcmRegistrationId != null) {
            bodyBuilder.add("gcm_registration_id", gcmRegistrationId)
        }

        val responseObject = HttpBase.postJsonObject(url, bodyBuilder.build(), activity).optJSONObject("data")
        // The status comes from HttpBase.response, not from the parsed body, so this read must
        // stay directly after postJsonObject with no other request in between.
        val success = HttpBase.response?.code() == 200
        EventUtil.logSignUpEvent("email", success)

        this.email = email
        val id = responseObject.optInt("id")
        // optInt gives 0 when "id" is missing or not a number, so 0 means "no id". saveUser then
        // skips the UserId key, and getUser also reads 0 back as null.
        if (id != 0) {
            this.id = id
        } else {
            this.id = null
        }
        this.authtoken = responseObject.optString("authentication_token")
        this.name = responseObject.optString("name")
        this.cpf = responseObject.optString("cpf")
        this.phone = responseObject.optString("phone")
        this.photo = responseObject.optString("photo")
        this.hasSubscription = responseObject.optBoolean("has_subscription", false)
        this.mayBuy = responseObject.optBoolean("may_buy", true)
        this.hasCreditCard = responseObject.optBoolean("has_credit_card", false)
        this.logged = true

        getExperiments(responseObject)

        saveUser()
        return responseObject.optString("next_step")
    }

    fun login(email: String, password: String, activity: Activity): String {
        val url = HttpApiV5.builder("users/auth")
                .build()

        val bodyBuilder = FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("last_install", lasInstall)
        if (gcmRegistrationId != null) {
            bodyBuilder.add("gcm_registration_id", gcmRegistrationId)
        }

        val responseObject = HttpBase.postJsonObject(url, bodyBuilder.build(), activity).optJSONObject("data")
        val success = HttpBase.response?.code() == 200
        EventUtil.logLoginEvent("email", success)

        this.email = email
        val id = responseObject.optInt("id")
        if (id != 0) {
            this.id = id
        } else {
            this.id = null
        }
        this.authtoken = responseObject.optString("authentication_token")
        this.name = responseObject.optString("name")
        this.cpf = responseObject.optString("cpf")
        this.phone = responseObject.optString("phone")
        this.photo = responseObject.optString("photo")
        this.hasSubscription = responseObject.optBoolean("has_subscription", false)
        this.mayBuy = responseObject.optBoolean("may_buy", true)
        this.hasCreditCard = responseObject.optBoolean("has_credit_card", false)
        this.totalSaved = responseObject.optDouble("total_saved", 0.0)
        this.favorites = responseObject.optJSONArray("favorites").let { Array(it.length(), { index -> it.getInt(index) }) }
        this.logged = true

        // The alert is replaced only when the key is present. Otherwise the alert from an earlier
        // response stays.
        if (responseObject.has("alert")) {
            val jsonAlert = responseObject.optJSONObject("alert")
            val title = jsonAlert.optString("title")
            val text = jsonAlert.optString("text")
            val linkUrl = jsonAlert.optString("link_url")
            val linkText = jsonAlert.optString("link_text")
            val type = jsonAlert.optString("type")
            val imageUrl = jsonAlert.optString("image_url")
            val bgColor = jsonAlert.optString("background_color")

            alert = Alert(title, text, linkUrl, linkText, type, imageUrl, bgColor)
        }

        // isNull is true for both a missing key and a JSON null, so the previous campaign is kept
        // unless a real object arrives.
        if (responseObject.isNull("campaign") === false) {
            getCampaign(responseObject.getJSONObject("campaign"))
        }

        getExperiments(responseObject)

        saveUser()
        return responseObject.optString("next_step")
    }

    fun loginWithFacebook(providerId: String, oauthToken: String, activity: Activity): String {
        val url = HttpApiV5.builder("users/facebook")
                .build()

        val bodyBuilder = FormBody.Builder()
                .add("provider_id", providerId)
                .add("oauth_token", oauthToken)
                .add("last_install", lasInstall)
        if (gcmRegistrationId != null) {
            bodyBuilder.add("gcm_registration_id", gcmRegistrationId)
        }

        val responseObject = HttpBase.postJsonObject(url, bodyBuilder.build(), activity).optJSONObject("data")
        val success = HttpBase.response?.code()
        // A 201 is logged as a sign-up. Any other code is logged as a login, counted as successful
        // only on 200.
        if (success == 201) {
            EventUtil.logSignUpEvent("facebook", true)
        } else {
            EventUtil.logLoginEvent("facebook", success == 200)
        }

        this.email = responseObject.optString("email")
        val id = responseObject.optInt("id")
        if (id != 0) {
            this.id = id
        } else {
            this.id = null
        }
        this.authtoken = responseObject.optString("authentication_token")
        this.name = responseObject.optString("name")
        this.cpf = responseObject.optString("cpf")
        this.phone = responseObject.optString("phone")
        this.photo = responseObject.optString("photo")
        this.hasSubscription = responseObject.optBoolean("has_subscription", false)
        this.mayBuy = responseObject.optBoolean("may_buy", true)
        this.hasCreditCard = responseObject.optBoolean("has_credit_card", false)
        // facebookUserId holds the OAuth token passed in, and saveUser writes it under
        // FacebookUserId.
        this.facebookUserId = oauthToken
        this.totalSaved = responseObject.optDouble("total_saved", 0.0)
        this.favorites = responseObject.optJSONArray("favorites").let { Array(it.length(), { index -> it.getInt(index) }) }
        this.logged = true

        if (responseObject.has("alert")) {
            val jsonAlert = responseObject.optJSONObject("alert")
            val title = jsonAlert.optString("title")
            val text = jsonAlert.optString("text")
            val linkUrl = jsonAlert.optString("link_url")
            val linkText = jsonAlert.optString("link_text")
            val type = jsonAlert.optString("type")
            val imageUrl = jsonAlert.optString("image_url")
            val bgColor = jsonAlert.optString("background_color")

            alert = Alert(title, text, linkUrl, linkText, type, imageUrl, bgColor)
        }

        if (responseObject.isNull("campaign") === false) {
            getCampaign(responseObject.getJSONObject("campaign"))
        }

        getExperiments(responseObject)

        saveUser()
        return responseObject.optString("next_step")
    }

    fun loginWithGoogle(code: String, activity: Activity): String {
        val url = HttpApiV5.builder("users/google")
                .build()

        val bodyBuilder = FormBody.Builder()
                .add("code", code)
                .add("last_install", lasInstall)
        if (gcmRegistrationId != null) {
            bodyBuilder.add("gcm_registration_id", gcmRegistrationId)
        }

        val responseObject = HttpBase.postJsonObject(url, bodyBuilder.build(), activity).optJSONObject("data")
        val success = HttpBase.response?.code()
        if (success == 201) {
            EventUtil.logSignUpEvent("google", true)
        } else {
            EventUtil.logLoginEvent("google", success == 200)
        }

        this.email = responseObject.optString("email")
        val id = responseObject.optInt("id")
        if (id != 0) {
            this.id = id
        } else {
            this.id = null
        }
        this.authtoken = responseObject.optString("authentication_token")
        this.name = responseObject.optString("name")
        this.cpf = responseObject.optString("cpf")
        this.phone = responseObject.optString("phone")
        this.photo = responseObject.optString("photo")
        this.hasSubscription = responseObject.optBoolean("has_subscription", false)
        this.mayBuy = responseObject.optBoolean("may_buy", true)
        this.hasCreditCard = responseObject.optBoolean("has_credit_card", false)
        // googleUserId holds the code passed in. saveUser does not write it.
        this.googleUserId = code
        this.totalSaved = responseObject.optDouble("total_saved", 0.0)
        this.favorites = responseObject.optJSONArray("favorites").let { Array(it.length(), { index -> it.getInt(index) }) }
        this.logged = true

        if (responseObject.has("alert")) {
            val jsonAlert = responseObject.optJSONObject("alert")
            val title = jsonAlert.optString("title")
            val text = jsonAlert.optString("text")
            val linkUrl = jsonAlert.optString("link_url")
            val linkText = jsonAlert.optString("link_text")
            val type = jsonAlert.optString("type")
            val imageUrl = jsonAlert.optString("image_url")
            val bgColor = jsonAlert.optString("background_color")

            alert = Alert(title, text, linkUrl, linkText, type, imageUrl, bgColor)
        }

        if (responseObject.isNull("campaign") === false) {
            getCampaign(responseObject.getJSONObject("campaign"))
        }

        getExperiments(responseObject)

        saveUser()
        return responseObject.optString("next_step")
    }

    /**
     * Responses without "experiments" leave both the stored experiments and trialExperiment as
     * they were.
     */
    fun getExperiments(jsonObject: JSONObject) {
        if (jsonObject.has("experiments")) {
            val jsonExperiments = jsonObject.optJSONObject("experiments")
            val sharedPreferences = MainApplication.apllicationContext.getSharedPreferences(PreferenceUtil.experimentsPreference, MODE_PRIVATE)
            val editor = sharedPreferences.edit()

            // The whole experiments object is kept as one JSON string. commit writes it
            // synchronously.
            editor.putString("experiments", jsonExperiments.toString())
            editor.commit()

            // trialExperiment changes only when "add_credit_card" is present, so it can keep
            // "default" or an earlier value.
            if (jsonExperiments.has("add_credit_card")) {
                trialExperiment = jsonExperiments.optString("add_credit_card")
            }
        }
    }

    fun updateUserDetails(name: String, phone: String, cpf: String, activity: Activity): Boolean {
        val url = HttpApiV5.builder("users/me")
                .build()

        val json = JSONObject().put("name", name).put("phone", phone).put("cpf", cpf).toString()
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val responseObject = HttpBase.putJsonObject(url, body, activity).optJSONObject("data")

        if (responseObject.has("alert")) {
            val jsonAlert = responseObject.optJSONObject("alert")
            val title = jsonAlert.optString("title")
            val text = jsonAlert.optString("text")
            val linkUrl = jsonAlert.optString("link_url")
            val linkText = jsonAlert.optString("link_text")
            val type = jsonAlert.optString("type")
            val imageUrl = jsonAlert.optString("image_url")
            val bgColor = jsonAlert.optString("background_color")

            alert = Alert(title, text, linkUrl, linkText, type, imageUrl, bgColor)
        }

        if (responseObject.isNull("campaign") === false) {
            getCampaign(responseObject.getJSONObject("campaign"))
        }

        // Only name is copied back into memory. The phone and cpf sent are not stored locally, and
        // the call reports success only if the response echoes "name".
        if (responseObject.has("name")) {
            this.name = responseObject.optString("name")

            saveUser()
            return true
        }
        return false
    }

    fun getUserDetails(activity: Activity): Boolean {
        val queryBuilder = HttpApiV5.builder("users/me")
        if (gcmRegistrationId != null) {
            queryBuilder.addQueryParameter("gcm_registration_id", gcmRegistrationId)
        }

        val responseObject = HttpBase.getJsonObject(queryBuilder.build(), activity).optJSONObject("data")

        this.email = responseObject.optString("email")
        // Unlike the login paths, 0 is stored here as is. saveUser will write it, and getUser
        // reads it back as null.
        this.id = responseObject.optInt("id")
        this.name = responseObject.optString("name")
        this.cpf = responseObject.optString("cpf")
        this.phone = responseObject.optString("phone")
        this.photo = responseObject.optString("photo")
        this.hasSubscription = responseObject.optBoolean("has_subscription", false)
        this.mayBuy = responseObject.optBoolean("may_buy", true)
        this.hasCreditCard = responseObject.optBoolean("has_credit_card", false)
        // With no fallback, org.json's optDouble returns NaN when "total_saved" is missing. The
        // login paths pass 0.0 instead.
        this.totalSaved = responseObject.optDouble("total_saved")

        val unreadNotifications = responseObject.optInt("unread_notifications")
        // The badge count is reset only for a positive count. A zero leaves the existing badges as
        // they are.
        if (unreadNotifications > 0) {
            BadgeUtil.clearBadges()
            BadgeUtil.addBadges(unreadNotifications)
        }

        if (responseObject.has("alert")) {
            val jsonAlert = responseObject.optJSONObject("alert")
            val title = jsonAlert.optString("title")
            val text = jsonAlert.optString("text")
            val linkUrl = jsonAlert.optString("link_url")
            val linkText = jsonAlert.optString("link_text")
            val type = jsonAlert.optString("type")
            val imageUrl = jsonAlert.optString("image_url")
            val bgColor = jsonAlert.optString("background_color")

            alert = Alert(title, text, linkUrl, linkText, type, imageUrl, bgColor)
        }

        if (responseObject.isNull("campaign") === false) {
            getCampaign(responseObject.optJSONObject("campaign"))
        }

        getExperiments(responseObject)

        saveUser()
        return true
    }

    fun resetPassword(email: String, activity: Activity): Boolean {
        val url = HttpApiV5.builder("users/forgot_password")
                .build()

        val json = JSONObject().put("email", email).toString()
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val responseObject = HttpBase.postJsonObject(url, body, activity)
        // A body without a "success" flag counts as failure.
        val success = responseObject.optBoolean("success")
        return success
    }

    fun saveUserDetails(json: JSONObject) {
        email = json.optString("email")
        // As in getUserDetails, a missing id is kept as 0, not null.
        id = json.optInt("id")
        name = json.optString("name")
        cpf = json.optString("cpf")
        phone = json.optString("phone")
        photo = json.optString("photo")
        hasSubscription = json.optBoolean("has_subscription", false)
        mayBuy = json.optBoolean("may_buy", true)
        hasCreditCard = json.optBoolean("has_credit_card", false)
        totalSaved = json.optDouble("total_saved")
        favorites = json.optJSONArray("favorites").let { Array(it.length(), { index -> it.getInt(index) }) }

        val unreadNotifications = json.optInt("unread_notifications")
        if (unreadNotifications > 0) {
            BadgeUtil.clearBadges()
            BadgeUtil.addBadges(unreadNotifications)
        }

        if (json.has("alert")) {
            val jsonAlert = json.optJSONObject("alert")
            val title = jsonAlert.optString("title")
            val text = jsonAlert.optString("text")
            val linkUrl = jsonAlert.optString("link_url")
            val linkText = jsonAlert.optString("link_text")
            val type = jsonAlert.optString("type")
            val imageUrl = jsonAlert.optString("image_url")
            val bgColor = jsonAlert.optString("background_color")

            alert = Alert(title, text, linkUrl, linkText, type, imageUrl, bgColor)
        }

        if (json.isNull("campaign") === false) {
            getCampaign(json.optJSONObject("campaign"))
        }

        getExperiments(json)
        saveUser()
    }

    /**
     * The session is wiped before the local "inner-db" tables are dropped and recreated, so no
     * user data survives logout. Only HomeActivity is recreated. Other activities stay as they
     * are.
     */
    fun logout(activity: Activity) {
        cleanUser(activity)
        val activityDb = DaoMaster.DevOpenHelper(activity, "inner-db", null)
        val db = activityDb.writableDatabase
        DaoMaster.dropAllTables(db, true)
        DaoMaster.createAllTables(db, true)
        activityDb.close()

        LoginManager.getInstance().logOut()
        Toast.makeText(activity, activity.resources.getString(R.string.webview_txt_logged_off), Toast.LENGTH_LONG).show()

        when (activity) {
            is HomeActivity -> activity.recreate()
        }
    }

    /**
     * Not every field is written. hasCreditCard, mayBuy, totalSaved, favorites and googleUserId
     * live only in memory. hasSubscription and FacebookUserId are written, but getUser does not
     * read them back.
     */
    fun saveUser() {
        val context = MainApplication.apllicationContext
        val sharedPreferences = context.getSharedPreferences(userPreference, MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        Crashlytics.setUserEmail(this.email)
        Crashlytics.setUserName(this.name)
        editor.putString(userEmail, email)
        editor.putString(userAuthToken, authtoken)
        editor.putString(userName, name)
        editor.putString(userCpf, cpf)
        editor.putString(userPhone, phone)
        editor.putString(userPhoto, photo)
        editor.putBoolean(userHasSubscription, hasSubscription)
        editor.putString(userFacebookUserId, facebookUserId)

        // With a null id the UserId key is not touched, so an id saved earlier stays in the file.
        if (id != null) {
            editor.putInt(userId, id!!)
            Appsee.setUserId(id.toString())
        }
        // commit finishes the write before the partner id is sent.
        editor.commit()

        saveUserOnTorromex(context)
    }

    fun cleanUser(activity: Activity) {
        val context = MainApplication.apllicationContext
        val sharedPreferences = context.getSharedPreferences(userPreference, MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        email = null
        id = null
        authtoken = null
        name = null
        cpf = null
        phone = null
        photo = null
        logged = false
        hasSubscription = false
        mayBuy = true
        facebookUserId = null
        alert = null
        closedAlertTime = null
        campaign = null
        bulletPoints = null
        hasCreditCard = false
        unpauseSubscription = false
        totalSaved = 0.0
        favorites = arrayOfNulls(0)
        Crashlytics.setUserEmail(null)
        Crashlytics.setUserName(null)

        // This clears every key in the user preferences file, plus the whole alert preferences
        // file.
        editor.clear()
        editor.commit()

        val alertSharedPreferences = context.getSharedPreferences(PreferenceUtil.alertPreference, MODE_PRIVATE)
        val alertEditor = alertSharedPreferences.edit()

        alertEditor.clear()
        alertEditor.commit()

        // gcmRegistrationId, googleUserId and trialExperiment are not reset, so the partner id
        // sent here is "#" followed by the registration id.
        saveUserOnTorromex(activity)
    }


    // Release builds read and write the QA preferences file
    val userPreference: String
        get() {
            if (BuildConfig.BUILD_TYPE != "release") {
                return userPreferences
            }
            return userQAPreferences
        }

    class Alert(var title: String, var text: String, var linkUrl: String?, var linkText: String?, var type: String?, var imageUrl: String?, var bgColor: String?)

    class Campaign(var id: Int, var primaryColor: String?, var secondaryColor: String?, var logo: String?)

    /**
     * This restores only the fields that saveUser writes. Flags such as hasSubscription keep their
     * in-memory defaults until the server is queried.
     */
    fun getUser() {
        val context = MainApplication.apllicationContext
        var sharedPreferences = context.getSharedPreferences(userPreference, MODE_PRIVATE)
        this.email = sharedPreferences.getString(userEmail, null)
        this.authtoken = sharedPreferences.getString(userAuthToken, null)
        this.name = sharedPreferences.getString(userName, null)
        this.cpf = sharedPreferences.getString(userCpf, null)
        this.phone = sharedPreferences.getString(userPhone, null)
        this.photo = sharedPreferences.getString(userPhoto, null)

        /**
         * getInt falls back to 0 when nothing is stored, so an id of 0 cannot be told apart from
         * no id.
         */
        val returnValue: Int = sharedPreferences.getInt(userId, 0)
        if (returnValue != 0) {
            this.id = returnValue
            Appsee.setUserId(this.id.toString())
        } else {
            this.id = null
        }

        Log.d(User.javaClass.name, "email: ${this.email}, name:${this.name}")
        Crashlytics.setUserEmail(this.email)
        Crashlytics.setUserName(this.name)
        /**
         * The logged flag depends only on whether a token was stored. The other fields may still
         * be null.
         */
        if (this.authtoken != null) {
            this.logged = true
        } else {
            this.logged = false
        }
    }

    fun saveUserOnTorromex(context: Context) {
        // Until LocationUtil.torromexStarted is true the id is only stored under "PartnerUserId"
        // in the default preferences and is not sent.
        if (LocationUtil.torromexStarted) {
            // The partner id is the user id and the registration id joined by "#", e.g. id 42 and
            // "abc" give "42#abc", and no id gives "#abc". Kotlin templates print a null as
            // "null", so a missing registration id gives "42#null".
            val updatePartnerUserId = if (id != null) UpdatePartnerUserId(context, "$id#$gcmRegistrationId")
            else UpdatePartnerUserId(context, "#$gcmRegistrationId")
            updatePartnerUserId.execute()
        } else {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = sharedPreferences.edit()
            if (id != null) {
                editor.putString("PartnerUserId", "$id#$gcmRegistrationId")
            } else {
                editor.putString("PartnerUserId", "#$gcmRegistrationId")
            }
            editor.apply()
        }
    }

    fun processNextStep(nextStep: String, activity: Activity) {
        processNextStep(nextStep, activity, "", null, null)
    }

    fun processNextStep(nextStep: String, activity: Activity, afterLogin: String, restaurant: Restaurant?, reservation: Reservation?) {
        // Any next_step other than "user_edit" or "done" does nothing, and the current activity
        // stays open.
        if (nextStep.equals("user_edit")) {
            val intentHome = Intent(activity, MainActivity::class.java)
            val intentUserEdit = Intent(activity, UserEditActivity::class.java)
            intentUserEdit.putExtra("restaurant", restaurant)
            intentUserEdit.putExtra("afterLogin", afterLogin)
            // The two intents form a back stack with MainActivity below UserEditActivity, so going
            // back from the edit screen lands on MainActivity. FLAG_ONE_SHOT lets the
            // PendingIntent fire once.
            val pendingIntent = PendingIntent.getActivities(activity, 10390, arrayOf(intentHome, intentUserEdit), PendingIntent.FLAG_ONE_SHOT)
            pendingIntent.send()
            activity.finish()
        } else if (nextStep.equals("done")) {
            User.afterLogin(activity, afterLogin, restaurant, reservation)
        }
    }

    fun afterLogin(activity: Activity, afterLogin: String, restaurant: Restaurant?, reservation: Reservation?) {
        // An empty afterLogin goes to Home. Unrecognised values do nothing.
        if (afterLogin.equals("")) {
            goToHome(activity)
        } else if (afterLogin.equals("reservation")) {
            val intent = Intent(activity, SelectReservationDetailsActivity::class.java)
            intent.putExtra("restaurant", restaurant)
            // NO_HISTORY keeps the reservation details screen out of the back stack once the user
            // leaves it.
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            activity.startActivity(intent)
            activity.finish()
        } else if (afterLogin.equals("doReservation")) {
            // The "doReservation" path requires a non-null reservation.
            getReservation(reservation!!, activity)
        } else if (afterLogin.equals("now")) {
            // With a null restaurant the "now" path does nothing.
            restaurant?.let {
                getReservationNow(it, activity)
            }
        } else if (afterLogin.equals("suggest")) {
            val intent = Intent(activity, SuggestActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        }
    }

    fun getReservationNow(restaurant: Restaurant, activity: Activity) {
        // When forceMigration is set, the fetch is skipped and the restaurant screen opens
        // directly. If the fetch fails, the same screen opens as the fallback.
        if (Search.forceMigration) {
            val intentRestaurant = Intent(activity, RestaurantActivity::class.java)
            intentRestaurant.putExtra("restaurant", restaurant)
            activity.startActivity(intentRestaurant)
        } else {
            val quickReservation = KillerTask(
                    AfterLoginFetchEcardNow(restaurant, activity),
                    AfterLoginEcardNowNextStep(activity),
                    { _ ->
                        val intentRestaurant = Intent(activity, RestaurantActivity::class.java)
                        intentRestaurant.putExtra("restaurant", restaurant)
                        activity.startActivity(intentRestaurant)
                    })
            quickReservation.go()
        }
    }

    fun getReservation(reservation: Reservation, activity: Activity) {
        // Failures are only shown as a toast carrying the exception message, which may be null.
        val quickReservation = KillerTask(
                AfterLoginFetchReservation(reservation, activity),
                AfterLoginReservationNextStep(activity),
                { exception -> Toast.makeText(activity, exception?.message, Toast.LENGTH_LONG).show() })
        quickReservation.go()
    }

    /**
     * The empty bundle adds no extras. It only keeps the intent shape used elsewhere.
     */
    fun goToHome(activity: Activity) {
        val intentHome = Intent(activity, HomeActivity::class.java)
        val bundleHome = Bundle()
        intentHome.putExtras(bundleHome)
        // NEW_TASK together with CLEAR_TASK leaves Home as the only activity in a fresh task, so
        // back does not return to login screens.
        intentHome.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intentHome)
        activity.finish()
    }

    /**
     * A null argument leaves the current campaign unchanged. It does not clear it.
     */
    fun getCampaign(campaign: JSONObject?) {
        if (campaign != null) {
            val logo = campaign.optString("logo_url")
            this.campaign = Campaign(
                    campaign.optInt("id"),
                    campaign.optString("primary_color"),
                    campaign.optString("secondary_color"),
                    logo
            )
        }
    }

    fun clearAlert() {
        this.alert = null
    }
}
