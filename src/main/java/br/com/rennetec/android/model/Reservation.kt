package br.com.rennetec.android.model

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.ECardActivity
import br.com.rennetec.android.activities.PaymentActivity
import br.com.rennetec.android.activities.SelectReservationDetailsActivity
import br.com.rennetec.android.activities.UserEditActivity
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.PreferenceUtil
import com.inaka.killertask.KillerTask
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.Serializable
import java.util.Calendar

class Reservation(val id: Int?, val chairs: Int, val event_time: Calendar?,
                  val name: String, val phone: String, val cpf: String, val restaurant: Restaurant?,
                  val valid: Boolean, var translated_status_for_user: String, val value: Int, val price: Int,
                  val coupon_code: String?, val user_id: Int?, val next_step: String, val next_step_data: String,
                  val next_step_url: String, var status_for_user: String, val campaign_id: Int?,
                  val reservation_url: String, val offer: Restaurant.Offer?, var hour: String?, var date: String?, val saved: Double?,
                  var show_feedback_form: Boolean) : Serializable {

    /**
     * Shorthand for a non-trial flow that logs a new e-card, with no subscription data.
     */
    fun nextStep(activity: Activity) {
        nextStep(activity, false, true, null)
    }

    fun nextStep(activity: Activity, fromTrial: Boolean) {
        nextStep(activity, fromTrial, true, null)
    }

    /**
     * Dispatches on the server-sent next_step. The "done" branch needs restaurant to be set, and
     * the conflict retry needs restaurant id, date and hour to be set. Only doReservation fills
     * date and hour; parseJson leaves them null.
     */
    fun nextStep(activity: Activity, fromTrial: Boolean, newEcard: Boolean, data: Subscription.ReturnData?) {

        if (next_step == "done") {
            if (newEcard)
                EventUtil.logEcardEvent(restaurant!!.name, "reservation")
            else
                EventUtil.logEcardViewEvent(restaurant!!.name, "reservation")
            val calendar = Calendar.getInstance()
            // Stores today's date, formatted with the app's date_format string, as the last e-card
            // date.
            PreferenceUtil.setStringPreference(PreferenceUtil.notificationPreference, PreferenceUtil.lastEcardDate, CalendarUtil.toString(calendar, activity.resources.getString(R.string.date_format)))

            val i = Intent(activity, ECardActivity::class.java)
            i.putExtra("reservation", this)
            i.putExtra("isNow", false)
            i.putExtra("fromTrial", fromTrial)
            if (data != null)
                i.putExtra("data", data)
            activity.startActivity(i)
        } else if (next_step == "user_edit") {
            val i = Intent(activity, UserEditActivity::class.java)
            i.putExtra("reservation", this)
            i.putExtra("afterLogin", "doReservation")
            i.putExtra("allowBack", false)
            activity.startActivity(i)
        } else if (next_step == "plans") {
            val payment = Plan.Payment(Plan.Payment.ORIGIN_RESERVATION, null, restaurant, this, null, null)
            val i = Intent(activity, PaymentActivity::class.java)
            i.putExtra("payment", payment)
            activity.startActivity(i)
        } else if (next_step == "conflict") {
            val builder = AlertDialog.Builder(activity)
            builder.setIcon(
                    activity.resources.getDrawable(R.drawable.ic_app_rennetec)
            )
            builder.setTitle(activity.resources.getString(R.string.reservation_details_dialog_title))
            builder.setMessage(activity.resources.getString(R.string.reservation_details_dialog_text))
            // Only a "yes" retries. "No" just closes the dialog and leaves the reservation as it
            // is.
            builder.setPositiveButton(activity.resources.getString(R.string.reservation_details_dialog_yes)) { dialog, which ->
                val al_progress = if (activity is SelectReservationDetailsActivity) {
                    activity.findViewById<View>(R.id.layout_progress_dialog)
                            .apply { visibility = View.VISIBLE }
                } else null
                // Retry the reservation, cancelling the conflicting ones in the same period
                KillerTask(
                        { Companion.doReservation(this.restaurant!!.id!!, this.date!!, this.hour!!, chairs.toString(), activity, true) },
                        {
                            al_progress?.visibility = View.GONE
                            // The retried reservation goes through nextStep again with default
                            // flags, so it can chain into another step.
                            it.nextStep(activity)
                        },
                        {
                            al_progress?.visibility = View.GONE
                            HttpBase.handleException(it, activity)
                        }
                )
                        .go()
            }
            builder.setNegativeButton(activity.resources.getString(R.string.reservation_details_dialog_no)) { dialog, which -> }
            builder.show()
        } else if (next_step == "reactivate") {
        } else {
            // Any step not handled above is shown raw in a toast.
            Toast.makeText(activity, "nextstep - " + next_step, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Mutates and returns this reservation. Only a returned status of "canceled" counts as
     * success. Anything else throws with the server's message, which is an empty string when
     * absent.
     */
    fun cancel(activity: Activity): Reservation {
        val builder = HttpApiV3.builder("/users/me/reservations/$id/cancel")
        builder.addQueryParameter("auth_token", User.authtoken)
        val url = builder.build()
        // Body is a single zero byte
        val body = RequestBody.create(null, ByteArray(1))
        val json = HttpBase.postJsonObject(url, body, activity)

        val reservation = json.optJSONObject("reservation")?.let { parseJson(it) }
        if (reservation?.status_for_user == "canceled") {
            this.status_for_user = reservation.status_for_user
            this.translated_status_for_user = reservation.translated_status_for_user
        } else
            throw Exception(json.optString("message"))

        return this
    }

    companion object {

        /**
         * event_time is the date and hour joined by one space, so hour "20:00" yields "<date>
         * 20:00". Chairs is sent as a JSON string, not a number. The response must contain a
         * "reservation" object.
         */
        fun doReservation(restaurantId: Int, date: String, hour: String, chairs: String, activity: Activity): Reservation {
            val url = HttpApiV4.builder("restaurants/$restaurantId/reservation").build()
            val json = "{\n \"reservation\": {\n \"event_time\": ${JSONObject.quote("$date $hour")},\n \"chairs\":${JSONObject.quote(chairs)}\n }}"
            val body = RequestBody.create(MediaType.parse("application/json"), json)
            val jsonBody = HttpBase.postJsonObject(url, body, activity)

            val reservation = parseJson(jsonBody.optJSONObject("reservation"))
            reservation.date = date
            reservation.hour = hour
            return reservation
        }

        /**
         * With conflict set, a top-level "cancel_reservations_in_same_period": true is sent beside
         * the reservation object. Without it, the body matches the four-argument overload.
         */
        fun doReservation(restaurantId: Int, date: String, hour: String, chairs: String, activity: Activity, conflict: Boolean): Reservation {
            val url = HttpApiV4.builder("restaurants/$restaurantId/reservation").build()
            val json = if (conflict)
                "{\n \"reservation\": {\n \"event_time\": ${JSONObject.quote("$date $hour")},\n \"chairs\":${JSONObject.quote(chairs)}" +
                        "},\n \"cancel_reservations_in_same_period\":true }"
            else
                "{\n \"reservation\": {\n \"event_time\": ${JSONObject.quote("$date $hour")},\n \"chairs\":${JSONObject.quote(chairs)}\n }}"
            val body = RequestBody.create(MediaType.parse("application/json"), json)
            val jsonBody = HttpBase.postJsonObject(url, body, activity)

            val reservation = parseJson(jsonBody.optJSONObject("reservation"))
            reservation.date = date
            reservation.hour = hour
            return reservation

        }

        /**
         * The result has null date and hour, because only doReservation sets them.
         */
        fun getReservation(restaurantId: Int, reservationId: Int, activity: Activity): Reservation {
            val url = HttpApiV4.builder("restaurants/$restaurantId/reservations/$reservationId").build()
            val json = HttpBase.getJsonObject(url, activity)

            return parseJson(json.optJSONObject("reservation"))
        }

        /**
         * Missing fields do not become null. Missing ints give 0, so id, user_id and campaign_id
         * are never null here. Missing strings give "", and a missing "saved" gives NaN.
         */
        fun parseJson(jsonObject: JSONObject): Reservation {
            var restaurant: Restaurant? = null
            if (jsonObject.has("restaurant")) {
                restaurant = Restaurant.parseJson(jsonObject.getJSONObject("restaurant"))
                // The restaurant's id is overwritten from the reservation's own restaurant_id, or
                // 0 when that is absent.
                restaurant!!.id = jsonObject.optInt("restaurant_id")
            }
            var offer: Restaurant.Offer? = null
            // has() alone would also accept a JSON null or a non-object. The optJSONObject check
            // skips both.
            if (jsonObject.has("offer") && jsonObject.optJSONObject("offer") != null)
                offer = Restaurant.parseOffer(jsonObject.getJSONObject("offer"))

            val id = jsonObject.optInt("id")
            val chairs = jsonObject.optInt("chairs")
            // event_time is expected without a zone or fraction, e.g. "...T20:00:00".
            val eventTime = CalendarUtil.fromString(jsonObject.optString("event_time"), "yyyy-MM-dd'T'HH:mm:ss")
            val name = jsonObject.optString("name")
            val phone = jsonObject.optString("phone")
            val cpf = jsonObject.optString("cpf")
            val valid = jsonObject.optBoolean("valid")
            val translatedStatusForUser = jsonObject.optString("translated_status_for_user")
            val value = jsonObject.optInt("value")
            val price = jsonObject.optInt("price")
            val couponCode = jsonObject.optString("coupon_code")
            val userId = jsonObject.optInt("user_id")
            val nextStep = jsonObject.optString("next_step")
            val nextStepData = jsonObject.optString("next_step_data")
            val nextStepUrl = jsonObject.optString("next_step_url")
            val statusForUser = jsonObject.optString("status_for_user")
            val campaignId = jsonObject.optInt("campaign_id")
            val reservationUrl = jsonObject.optString("reservation_url")
            val saved = jsonObject.optDouble("saved")
            val showFeedbackForm = jsonObject.optBoolean("show_feedback_form")

            return Reservation(id, chairs, eventTime, name, phone, cpf, restaurant, valid,
                    translatedStatusForUser, value, price, couponCode, userId, nextStep,
                    nextStepData, nextStepUrl, statusForUser, campaignId, reservationUrl, offer, null, null, saved, showFeedbackForm)
        }
    }
}
