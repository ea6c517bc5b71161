/*
 * Represents one entry in the user's ecard history and converts between server strings and integer
 * codes. parseJson builds an instance from JSON, mapping the source and status text through
 * getSource and getStatus. getHistoric fetches one page of entries and writes the paging state
 * back into the HistoryFragment and the saved total into User. The instance methods serve the UI:
 * the get*String methods turn codes into localized text, cancel posts to the reservation endpoint
 * and sets the status, and openFeedback starts AnswerFeedbackActivity with a FeedbackAnswer.
 */
package br.com.rennetec.android.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.AnswerFeedbackActivity
import br.com.rennetec.android.fragments.HistoryFragment
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.EventUtil
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.Calendar

class EcardHistoric(
    val id: Int,
    val sourceId: Int,
    val restaurantId: Int,
    val eventTime: Calendar?,
    val restaurantName: String,
    val source: Int,
    var feedbackAnswered: Boolean,
    var saved: Double,
    val chairs: Int,
    var status: Int,
    val discount: Int
) {

    companion object {
        val SOURCE_RENNETEC = 1
        val SOURCE_NOW = 2

        val STATUS_CONFIRMED = 1
        val STATUS_CANCELED = 2
        val STATUS_CONSUMED = 3
        val STATUS_NOT_CONSUMED = 4

        /**
         * Unrecognized or empty text maps to 0, which matches no STATUS constant, so
         * getStatusString returns an empty string for it.
         */
        fun getStatus(string: String): Int {
            when (string) {
                "confirmed" -> return STATUS_CONFIRMED
                "canceled" -> return STATUS_CANCELED
                "consumed" -> return STATUS_CONSUMED
                "not_consumed" -> return STATUS_NOT_CONSUMED
            }

            return 0
        }

        /**
         * Only the exact lowercase strings "now" and "rennetec" are recognized; anything else,
         * such as "Now", gives 0.
         */
        fun getSource(string: String): Int {
            if (string == "now") {
                return SOURCE_NOW
            } else if (string == "rennetec") {
                return SOURCE_RENNETEC
            }

            return 0
        }

        /**
         * discount defaults to 0 when the key is absent, while a missing saved becomes NaN because
         * that is optDouble's default.
         */
        fun parseJson(json: JSONObject): EcardHistoric {
            return EcardHistoric(
                id = json.optInt("id"),
                sourceId = json.optInt("source_id"),
                restaurantId = json.optInt("restaurant_id"),
                eventTime = CalendarUtil.fromString(
                    json.optString("event_time"),
                    "yyyy-MM-dd'T'HH:mm:ss"
                ),
                restaurantName = json.optString("restaurant_name"),
                source = getSource(json.optString("source")),
                feedbackAnswered = json.optBoolean("feedback_answered"),
                saved = json.optDouble("saved"),
                chairs = json.optInt("chairs"),
                status = getStatus(json.optString("status")),
                discount = json.optInt("discount", 0)
            )
        }

        /**
         * Page 1 is requested without a page parameter; any other page is sent as a query value,
         * so page 3 adds page=3. The response then overwrites fragment.page,
         * fragment.ecardsRemaining and User.totalSaved, so callers should read those only after
         * this returns.
         */
        fun getHistoric(activity: Activity, fragment: HistoryFragment): Array<EcardHistoric> {
            val url = HttpApiV5.builder("users/me/ecards")
            if (fragment.page != 1) {
                url.addQueryParameter("page", fragment.page.toString())
            }

            val json = HttpBase.getJsonObject(url.build(), activity).optJSONObject("data")
            // The page the server reports replaces the one that was requested.
            fragment.page = json.optInt("page")
            fragment.ecardsRemaining = json.optBoolean("ecard_remaining")
            User.totalSaved = json.optDouble("total_saved")
            val ecardsJson = json.optJSONArray("ecards")

            return Array(ecardsJson.length()) { i ->
                val jecard = ecardsJson.getJSONObject(i)
                parseJson(jecard)
            }
        }

        /**
         * The label is the full month name followed by the four-digit year.
         */
        fun extractMonth(calendar: Calendar): String {
            return CalendarUtil.toString(calendar, "MMMM yyyy")
        }
    }

    fun getStatusString(context: Context): String {
        if (status == STATUS_CONFIRMED) {
            return context.getString(R.string.ecard_historic_txt_confirmed)
        } else if (status == STATUS_CANCELED) {
            return context.getString(R.string.ecard_historic_txt_canceled)
        } else if (status == STATUS_CONSUMED) {
            return context.getString(R.string.ecard_historic_txt_consumed)
        } else if (status == STATUS_NOT_CONSUMED) {
            return context.getString(R.string.ecard_historic_txt_not_consumed)
        }
        return ""
    }

    fun getSourceString(context: Context): String {
        if (source == SOURCE_RENNETEC) {
            return context.getString(R.string.ecard_historic_txt_source_rennetec)
        } else if (source == SOURCE_NOW) {
            return context.getString(R.string.ecard_historic_txt_source_now)
        }
        return ""
    }

    /**
     * The context is not used. It returns the same lowercase codes that getSource accepts, so the
     * two convert back and forth.
     */
    fun getSourceCode(context: Context): String {
        if (source == SOURCE_RENNETEC) {
            return "rennetec"
        } else if (source == SOURCE_NOW) {
            return "now"
        }
        return ""
    }

    /**
     * Uses the v3 API with the user's auth token as a query parameter, and identifies the
     * reservation by sourceId rather than id.
     */
    fun cancel(activity: Activity): EcardHistoric {
        val urlReservation = HttpApiV3.builder("/users/me/reservations/$sourceId/cancel")
        urlReservation.addQueryParameter("auth_token", User.authtoken)
        val url = urlReservation.build()
        // The POST is sent with a one-byte zero body.
        val emptyByteBuffer = byteArrayOf(0)
        val requestBody = RequestBody.create(null, emptyByteBuffer)
        val json = HttpBase.postJsonObject(url, requestBody, activity)
        val reservation = Reservation.parseJson(json.optJSONObject("reservation"))
        // Success depends on the returned reservation's status_for_user. Any value other than
        // "canceled" throws with the server's message and leaves the status unchanged.
        if (reservation.status_for_user != "canceled") {
            throw Exception(json.optString("message"))
        }

        // The local status changes only after the server confirms, and the same changed instance
        // is returned.
        this.status = STATUS_CANCELED

        return this
    }

    /**
     * Logs an analytics event before launching. The feedback source is "reservations" for
     * SOURCE_RENNETEC and "nows" for every other source, including 0.
     */
    fun openFeedback(context: Context, consumed: Boolean) {
        EventUtil.logOpenRatedContentEvent("ecard")
        val intent = Intent(context, AnswerFeedbackActivity::class.java)
        val answer =
            FeedbackAnswer(
                source = if (source == SOURCE_RENNETEC) "reservations" else "nows",
                sourceId = sourceId,
                restaurantName = restaurantName,
                savedDefault = saved,
                discount = discount
            ).apply {
                // consumed is assigned as a property rather than passed to the constructor.
                this.consumed = consumed
            }

        intent.putExtra("feedback", answer)
        context.startActivity(intent)
    }
}
