/*
 * Exchanges raw credit card details for an Iugu payment token id by posting a form to the
 * payment_token endpoint and reading the JSON reply. The build type picks both the endpoint (live
 * API or stub server) and the test flag sent with the form. Failures surface as exceptions
 * carrying localized messages from the activity's resources.
 */
package br.com.rennetec.android.model

import android.app.Activity
import br.com.rennetec.android.BuildConfig
import br.com.rennetec.android.R
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import org.json.JSONObject

open class Iugu {
    class IuguCard(
        val number: String,
        val verification_value: String,
        val first_name: String,
        val last_name: String,
        val month: String,
        val year: String
    ) {

    }

    companion object {

        val BASE_URL = if (BuildConfig.BUILD_TYPE == "release") "https://api.iugu.com/v1/" else BuildConfig.STUB_SERVER + "/iugu/v1/"
        val accountId = "YOUR_IUGU_ACCOUNT_ID"

        fun builder(url: String): HttpUrl.Builder {
            // The !! throws if BASE_URL plus url does not parse as an HTTP URL.
            return HttpUrl.parse(BASE_URL + url)!!.newBuilder()
        }

        fun postCreditCard(card: IuguCard, activity: Activity): String {
            var url = builder("payment_token").build()
            var builder = FormBody.Builder()
                .add("account_id", accountId)
                .add("method", "credit_card")
                .add("data[number]", card.number)
                .add("data[verification_value]", card.verification_value)
                .add("data[first_name]", card.first_name)
                .add("data[last_name]", card.last_name)
                .add("data[month]", card.month)
                .add("data[year]", card.year)

            if (BuildConfig.BUILD_TYPE == "release") {
                builder.add("test", "false")
            } else {
                builder.add("test", "true")
            }

            val request = Request.Builder()
                .post(builder.build())
                .url(url)
                .build()
            // The reply body is parsed as JSON; a body that is not a JSON object makes JSONObject
            // throw.
            val json = JSONObject(HttpBase.syncCall(request).body().string())
            val id = json.optString("id")
            // Only an errors.number entry saying the number is invalid gets its own message; any
            // other error falls through to the id check.
            if (json.has("errors")) {
                val error = json.optJSONObject("errors")
                if (error.has("number") && error.optString("number").contains("is not a valid credit card number")) {
                    throw Exception(activity.resources.getString(R.string.add_card_error_invalid_number))
                }
            }
            // optString yields "" when id is absent, so a reply with no id raises the general
            // error.
            if (id == null || id == "") {
                throw Exception(activity.resources.getString(R.string.add_card_error_iugu_general_error))
            }
            return id
        }
    }

}
