/*
 * Models a subscription plan parsed from JSON and a serializable Payment that remembers where a
 * checkout began and picks the screen that follows it. Payment.nextStep branches on origin: the
 * menu origin opens the trial confirmation screen, while the now and reservation origins reload
 * their data in a KillerTask and hand control to that object's own nextStep. The companion
 * functions fetch checkout options and apply promocodes through HttpBase.
 */
package br.com.rennetec.android.model

import android.app.Activity
import android.content.Intent

import br.com.rennetec.android.activities.BaseActivity
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.activities.TrialActivatedActivity

import com.inaka.killertask.KillerTask

import java.io.Serializable

import okhttp3.FormBody
import okhttp3.HttpUrl

import org.json.JSONObject

class Plan(
    val period: String,
    val description: String,
    val name: String,
    val benefits: Array<String>?,
    val totalValue: Double
) {

    class Payment(
        val origin: Int,
        var period: String?,
        val restaurant: Restaurant?,
        val reservation: Reservation?,
        var creditCard: CreditCard?,
        var next_step: String?,
        var isTrial: Boolean = false
    ) : Serializable {

        /**
         * Builds a tracking label from the trial flag and the origin, e.g. a trial payment from
         * ORIGIN_NOW gives "trial-now"; an unknown origin resets the label, dropping the trial
         * prefix too.
         */
        val paymentOrigin: String
            get() {
                var tracking = if (isTrial) "trial-" else ""
                if (origin == ORIGIN_MENU) {
                    tracking += "menu"
                } else if (origin == ORIGIN_NOW) {
                    tracking += "now"
                } else if (origin == ORIGIN_RESERVATION) {
                    tracking += "reservation"
                } else {
                    tracking = ""
                }
                return tracking
            }

        /**
         * Stores the server's next_step and returns this same Payment so calls can chain;
         * optString avoids an exception when the key is absent.
         */
        fun getNextStep(json: JSONObject): Payment {
            next_step = json.optString("next_step")
            return this
        }

        /**
         * The activity must be a BaseActivity or the cast throws; only a monthly or yearly period
         * marks the user as subscribed.
         */
        fun nextStep(activity: Activity, data: Subscription.ReturnData?) {
            (activity as BaseActivity).hideDialogs()
            if (period != null && ("monthly" == period || "yearly" == period)) {
                User.hasSubscription = true
            }

            if (origin == ORIGIN_MENU) {
                val intent = Intent(activity, TrialActivatedActivity::class.java).apply {
                    putExtra("isTrial", isTrial)
                    putExtra("payment", this@Payment)
                }
                activity.startActivity(intent)
                activity.finish()
            } else if (origin == ORIGIN_NOW) {
                // When migration is forced, the reservation-now fetch is skipped and the
                // restaurant screen is reopened with the same restaurant.
                if (Search.forceMigration) {
                    val intent = Intent(activity, RestaurantActivity::class.java).apply {
                        putExtra("restaurant", restaurant)
                    }
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    // The fetch runs in the background and needs restaurant and its id to be
                    // non-null; on failure the error is handled and the restaurant details screen
                    // opens instead.
                    KillerTask<EcardNow>(
                        { EcardNow.getReservationNow(restaurant!!.id!!, activity) },
                        { ecardNow -> ecardNow.nextStep(activity, isTrial, true, true, data) },
                        { e -> HttpBase.handleException(e, activity); EcardNow.goToDetails(restaurant!!, activity) }
                    ).go()
                }
            } else if (origin == ORIGIN_RESERVATION) {
                // Both restaurant and reservation must be set, and the activity is finished only
                // after a successful reload.
                KillerTask<Reservation>(
                    { Reservation.getReservation(restaurant!!.id!!, reservation!!.id!!, activity) },
                    { reservation ->
                        reservation.nextStep(activity, isTrial)
                        activity.finish()
                    },
                    { e -> HttpBase.handleException(e, activity) }
                ).go()
            }
        }

        /**
         * These codes are the values expected in the origin constructor argument.
         */
        companion object {
            val ORIGIN_MENU = 0
            val ORIGIN_NOW = 1
            val ORIGIN_RESERVATION = 2
        }
    }

    companion object {

        /**
         * benefits stays null when the key is missing, while the other fields fall back to
         * org.json defaults, so a missing total_value becomes NaN.
         */
        fun parseJson(json: JSONObject): Plan {
            var benefits: Array<String>? = null

            if (json.has("benefits")) {
                val benefitsArray = json.getJSONArray("benefits")
                benefits = Array(benefitsArray.length()) { index -> benefitsArray.getString(index) }
            }

            val period = json.optString("period")
            val description = json.optString("description")
            val name = json.optString("name")
            val totalValue = json.optDouble("total_value")

            return Plan(period, description, name, benefits, totalValue)
        }

        fun getPaymentMethods(activity: Activity, reservation: Reservation?, restaurant: Restaurant?): JSONObject {
            val httpUrl: HttpUrl
            // A reservation id takes precedence over a restaurant id; with neither, the plain
            // checkouts endpoint is queried.
            if (reservation != null) {
                httpUrl = HttpApiV5.builder("checkouts?reservation_id=${reservation.id}").build()
            } else if (restaurant != null) {
                httpUrl = HttpApiV5.builder("checkouts?restaurant_id=${restaurant.id}").build()
            } else {
                httpUrl = HttpApiV5.builder("checkouts").build()
            }
            return HttpBase.getJsonObject(httpUrl, activity).optJSONObject("data")
        }

        fun addPromocode(promocode: String, activity: Activity): Boolean {
            val url = HttpApiV4.builder("subscriptions/apply_promocode").build()
            val formBody = FormBody.Builder().add("promocode", promocode).build()

            val response = HttpBase.postJsonObject(url, formBody, activity)
            // A response without a success flag counts as false.
            return response.optBoolean("success")
        }
    }
}
