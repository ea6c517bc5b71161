package br.com.rennetec.android.model

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.RestaurantActivity
import com.inaka.killertask.KillerTask
import java.io.Serializable
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Serializable so that this object and its nested types can be passed between activities, as
 * Intent extras require.
 */
class Subscription : Serializable {

    /* CONST */

    enum class Options : Serializable {
        REACTIVATE, PAUSE, CANCEL, CHANGE_PLAN, CHANGE_CREDIT_CARD
    }

    /* CONSTRUCTOR */
    var id: Int
    var plan: String
    var expires_at: String
    var next_invoice_date: String?
    var next_invoice_value: Double?
    var renew_status: String
    var edit_options: Array<Options>?
    var message: String?
    var error_message: String?


    constructor(id: Int, plan: String, expires_at: String, next_invoice_date: String?, next_invoice_value: Double?, renew_status: String, edit_options: Array<Options>?, message: String?, error_message: String?) {
        this.id = id
        this.plan = plan
        this.expires_at = expires_at
        this.next_invoice_date = next_invoice_date
        this.next_invoice_value = next_invoice_value
        this.renew_status = renew_status
        this.edit_options = edit_options
        this.message = message
        this.error_message = error_message
    }



    /* PARSES */

    companion object{

        fun parseJson(json: JSONObject): Subscription {
            var i: Int = 0
            val aOptions = json.optJSONArray("edit_options")
            val lEditOptions = ArrayList<Options>()
            while (aOptions != null && i < aOptions.length()) {
                val sEditOptions = aOptions.optString(i)
                val optEditOptions = optionsFromString(sEditOptions)
                // Every entry must be one of the five strings optionsFromString knows. Any other
                // value returns null, and the !! then throws a NullPointerException that aborts
                // the whole parse.
                lEditOptions.add(optEditOptions!!)
                i++
            }
            // optInt yields 0 when "id" is absent.
            val id = json.optInt("id")
            val plan = json.optString("plan")
            val expires_at = json.optString("expires_at")
            val invoiceDate = json.optString("next_invoice_date")
            // optDouble yields NaN when the key is absent, so a missing value is NaN rather than
            // null.
            val invoiceValue = json.optDouble("next_invoice_value")
            val renewStatus = json.optString("renew_status")
            val editOptions = lEditOptions.toTypedArray()
            // optString yields "" for a missing key. message and error_message are therefore never
            // null when built here.
            val message = json.optString("message")
            val error_message = json.optString("error_message")

            return Subscription(id, plan, expires_at, invoiceDate, invoiceValue, renewStatus, editOptions, message, error_message)
        }


        fun optionsFromString(string: String): Options? {
            when (string) {
                "change_plan" -> return Options.CHANGE_PLAN
                "change_credit_card" -> return Options.CHANGE_CREDIT_CARD
                "cancel" -> return Options.CANCEL
                "reactivate" -> return Options.REACTIVATE
                "pause" -> return Options.PAUSE

                else -> {
                }
            }
            return null
        }


        /* CONNECTION */

        fun getSubscription(activity: Activity, payment: Plan.Payment?, subscriptionId: Int?): ReturnData {
            val json: JSONObject
            val url: HttpUrl

            // The "simple" period with an id sends simple=true, so a "show" or "done" step is
            // parsed as a Reservation instead of a Subscription. The restaurant and reservation
            // ids are only sent by the other two branches.
            if (payment != null && payment.period == "simple" && subscriptionId != null) {
                url = HttpApiV5.builder("subscriptions/" + subscriptionId + "?period=simple")
                        .build()
                val jObj = HttpBase.getJsonObject(url, activity)
                // optJSONObject gives null when "data" is absent or not an object.
                // ReturnData.parseJson then fails on the null instead of returning an error step.
                json = jObj.optJSONObject("data")
                return ReturnData.parseJson(json, true)!!
            } else if (subscriptionId != null) {
                val bldr = HttpApiV5.builder("subscriptions/" + subscriptionId)
                if (payment != null && payment.restaurant != null)
                    bldr.addQueryParameter("restaurant_id", payment.restaurant!!.id.toString())
                if (payment != null && payment.reservation != null)
                    bldr.addQueryParameter("reservation_id", payment.reservation!!.id.toString())
                url = bldr.build()
                val jObj = HttpBase.getJsonObject(url, activity)
                json = jObj.optJSONObject("data")
                return ReturnData.parseJson(json, false)!!
            } else {
                val bldr = HttpApiV5.builder("subscriptions")
                if (payment != null && payment.restaurant != null)
                    bldr.addQueryParameter("restaurant_id", payment.restaurant!!.id.toString())
                if (payment != null && payment.reservation != null)
                    bldr.addQueryParameter("reservation_id", payment.reservation!!.id.toString())
                url = bldr.build()
                val jObj = HttpBase.getJsonObject(url, activity)
                json = jObj.optJSONObject("data")
                return ReturnData.parseJson(json, false)!!
            }

        }

        fun postSubscription(payment: Plan.Payment, activity: Activity): ReturnData {
            val url = HttpApiV5.builder("subscriptions").build()
            val bld = FormBody.Builder().add("period", payment.period)
            if (payment.creditCard != null)
                bld.add("credit_card_id", payment.creditCard!!.id.toString())
            if (payment.reservation != null)
                bld.add("reservation_id", payment.reservation!!.id.toString())
            val jObj = HttpBase.postJsonObject(url, bld.build(), activity)
            val json = jObj.optJSONObject("data")

            return ReturnData.parseJson(json, false)!!
        }

        fun getPauseOptions(id: Int, activity: Activity): Array<Cycle> {
            val url = HttpApiV5.builder("users/me/subscription/$id/pause").build()
            val jObj = HttpBase.getJsonObject(url, activity)

            // getJSONObject throws JSONException when "data" is missing, so a malformed reply
            // surfaces as an exception here.
            val data = jObj.getJSONObject("data")

            val jArr = data.getJSONArray("cycles")
            var lstOptions = Array(jArr.length()) { i -> Cycle.parseJson(jArr.getJSONObject(i)) }
            return lstOptions
        }

        fun putPause(id: Int, cycle: Cycle, activity: Activity): JSONObject {
            // cycle.time is the only pause parameter and is sent in the query, not the body.
            val url = HttpApiV5.builder("users/me/subscription/$id/pause?cycle=" + cycle.time).build()
            // OkHttp requires a non-null body for PUT. Everything this call sends is in the URL,
            // so a one-byte body with no media type fills that slot.
            val bld = RequestBody.create(null, byteArrayOf(0))
            val jObj = HttpBase.putJsonObject(url, bld, activity)

            return jObj.getJSONObject("data")
        }

        fun putUnpause(id: Int, activity: Activity): Subscription {
            val url = HttpApiV5.builder("users/me/subscription/$id/reactivate").build()
            val bld = RequestBody.create(null, byteArrayOf(0))
            val jObj = HttpBase.putJsonObject(url, bld, activity)

            return parseJson(jObj.getJSONObject("data"))
        }

        fun getCancelMotives(id: Int, activity: Activity): Cancelation {
            val url = HttpApiV5.builder("users/me/subscription/$id/cancel").build()
            val jObj = HttpBase.getJsonObject(url, activity)

            return Cancelation.parseJson(jObj.getJSONObject("data"))
        }

        fun putCancelSubscription(id: Int, activity: Activity, reasonId: String, cancelationId: Int, cancel: Boolean, observations: String): JSONObject {
            var cBool: String
            if (cancel)
                cBool = "true"
            else
                cBool = "false"

            // reasonId and cBool go into the path string as given. Only observations passes
            // through addQueryParameter.
            val cPath = "users/me/subscription/$id/cancel/$cancelationId?option=$reasonId&cancel=" + cBool
            val builder = HttpApiV5.builder(cPath)
            // free text is added as an encoded query parameter
            if (observations != "")
                builder.addQueryParameter("observations", observations)
            var url = builder.build()
            val bld = RequestBody.create(null, byteArrayOf(0))
            val jObj = HttpBase.putJsonObject(url, bld, activity)

            return jObj.getJSONObject("data")
        }


    }

    /* CLASSES */

    class ReturnData : Serializable{

        /* CONST */

        companion object {

            val RETURN_DATA_SHOW = 1
            val RETURN_DATA_PLANS = 2
            val RETURN_DATA_ERROR = 3
            val RETURN_DATA_WAITING = 4
            val RETURN_DATA_DONE = 5
            val RETURN_DATA_TRIAL = 6
            val RETURN_DATA_QUEUE = 7

            /**
             * The type of next_step_data depends on the step: a String for trial, plans and error,
             * an Int id for waiting and queue, and a Reservation or Subscription for show and
             * done.
             */
            fun parseJson(json: JSONObject, simple: Boolean): ReturnData? {
                // getString throws JSONException when "next_step" is missing. An unknown step
                // falls through and returns null, which the !! at each caller turns into a
                // NullPointerException.
                val next_step_str = json.getString("next_step")
                when (next_step_str) {
                    "trial" -> {
                        val next_step_data_str = json.optString("next_step_data")
                        val message = json.optString("message")
                        return ReturnData(RETURN_DATA_TRIAL, next_step_data_str, message)
                    }

                    "show" -> if (simple)
                        return ReturnData(RETURN_DATA_SHOW, Reservation.parseJson(json.optJSONObject("next_step_data")), json.optString("message"))
                    else
                        return ReturnData(RETURN_DATA_SHOW, Subscription.parseJson(json.optJSONObject("next_step_data")), json.optString("message"))

                    "plans" -> {
                        val next_step_data_str = json.optString("next_step_data")
                        return ReturnData(RETURN_DATA_PLANS, next_step_data_str, json.optString("message"))
                    }

                    "error" -> {
                        val next_step_data_str = json.optString("next_step_data")
                        return ReturnData(RETURN_DATA_ERROR, next_step_data_str, json.optString("message"))
                    }

                    "waiting" -> {
                        // For waiting and queue, next_step_data must be an object. optJSONObject
                        // returns null otherwise, and the optInt call on it then throws.
                        val next_step_data_int = json.optJSONObject("next_step_data")
                        return ReturnData(RETURN_DATA_WAITING, next_step_data_int.optInt("id"), json.optString("message"))
                    }

                    "queue" -> {
                        val next_step_data_int = json.optJSONObject("next_step_data")
                        return ReturnData(RETURN_DATA_QUEUE, next_step_data_int.optInt("id"), json.optString("message"))
                    }
                    "done" -> if (simple)
                        return ReturnData(RETURN_DATA_SHOW, Reservation.parseJson(json.optJSONObject("next_step_data")), json.optString("message"))
                    else
                        return ReturnData(RETURN_DATA_SHOW, Subscription.parseJson(json.optJSONObject("next_step_data")), json.optString("message"))
                }
                return null
            }
        }

        /* VARIABLES */
        var next_step: Int

        var next_step_data: Any


        var message: String?



        /* CONSTRUCTOR */

        constructor(next_step: Int, next_step_data: Any, message: String?) {
            this.next_step = next_step
            this.next_step_data = next_step_data
            this.message = message
        }


    }

    class Cycle : Serializable{

        /* CONSTRUCTOR */
        var time: Int
        var description: String


        constructor(time: Int, description: String) {
            this.time = time
            this.description = description
        }


        /* PARSES */

        companion object {

            fun parseJson(json: JSONObject): Cycle {
                // optInt gives 0 for a missing "time", and that 0 is later sent as the cycle query
                // value by putPause.
                var time = json.optInt("time")
                val description = json.optString("description")

                return Cycle(time, description)
            }
        }
    }

    class Motive : Serializable{

        /* CONSTRUCTOR */
        var id: String
        var title: String
        var description: String


        constructor(id: String, title: String, description: String) {
            this.id = id
            this.title = title
            this.description = description
        }


        /* PARSES */

        companion object {

            fun parseJson(json: JSONObject): Motive {
                val id = json.optString("id")
                val title = json.optString("title")
                val description = json.optString("description")

                return Motive(id, title, description)
            }
        }
    }

    class Cancelation : Serializable{

        /* CONSTRUCTOR */
        var id: Int
        var motives: Array<Motive>?


        constructor(id: Int, motives: Array<Motive>?) {
            this.id = id
            this.motives = motives
        }


        /* PARSES */

        companion object {

            @Throws(JSONException::class)
            fun parseJson(json: JSONObject): Cancelation {
                // Without an "options" key, motives stays null rather than an empty array.
                if (json.has("options")) {
                    val jArr = json.getJSONArray("options")
                    // Each element must be a JSON object, or getJSONObject throws JSONException.
                    val lstOptions = Array(jArr.length()) { i -> Motive.parseJson(jArr.getJSONObject(i)) }
                    return Cancelation(json.optInt("id"), lstOptions)
                }
                return Cancelation(json.optInt("id"), null)
            }
        }
    }


    /* METHODS */

    fun nextStep(activity: Activity, payment: Plan.Payment) {
        // Only an "active" status marks the user as subscribed and moves the payment on. Origins
        // other than ORIGIN_NOW and ORIGIN_RESERVATION set the flag but launch nothing.
        if (renew_status == "active") {
            User.hasSubscription = true
            if (payment.origin == Plan.Payment.ORIGIN_NOW) {
                // With forceMigration set, the fetch task is skipped and the restaurant screen
                // opens directly.
                if (Search.forceMigration) {
                    var intent = Intent(activity, RestaurantActivity::class.java)
                    intent.putExtra("restaurant", payment.restaurant)
                    activity.startActivity(intent)
                } else {
                    // The fetch task is followed by its success and failure handlers in the order
                    // KillerTask takes them.
                    KillerTask(

                            PaymentFetchEcardNow(payment, activity),
                            PaymentEcardNowNextStep(activity),
                            PaymentEcardNowFailed(activity, payment)
                    ).go()
                }
            } else if (payment.origin == Plan.Payment.ORIGIN_RESERVATION) {
                if (Search.forceMigration) {
                    var intent = Intent(activity, RestaurantActivity::class.java)
                    intent.putExtra("restaurant", payment.restaurant)
                    activity.startActivity(intent)
                } else {
                    KillerTask(

                            PaymentFetchReservation(payment, activity),
                            PaymentReservationNextStep(activity),
                            PaymentReservationFailed(activity)
                    ).go()
                }
            }
        }

        // This check is independent of the active branch, so a navigation and a dialog can both
        // happen. A "waiting" status never shows the dialog, and an empty message from parseJson
        // counts as no error.
        if (renew_status != "waiting" && !error_message.isNullOrEmpty()) {
            // Because the dialog is not cancelable, only the positive button, handled by
            // SubscriptionErrorOkListener, dismisses it.
            var alert = AlertDialog.Builder(activity).setIcon(activity.getResources().getDrawable(R.drawable.ic_app_rennetec))
                    .setTitle(activity.getResources().getString(R.string.alert_txt_title))
                    .setMessage(error_message)
                    .setPositiveButton(activity.getResources().getString(R.string.alert_txt_button), SubscriptionErrorOkListener)
                    .setCancelable(false)
                    .create()
            alert!!.show()
        }

    }


}
