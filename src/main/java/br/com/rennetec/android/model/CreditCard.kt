/*
 * Models a saved payment card and the server calls that manage it. parseJson maps one JSON object
 * to a CreditCard. The three network helpers each build a cards URL with HttpApiV5 and send it
 * through HttpBase along with the calling Activity. postCreditCard and getCreditCards pass the
 * objects under the response's data key to parseJson.
 */
package br.com.rennetec.android.model

import android.app.Activity
import okhttp3.FormBody
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.Serializable

class CreditCard(
    val id: Int,
    val holder_name: String,
    val flag: String,
    val last_numbers: String,

    val default: Boolean
) : Serializable {
    companion object {

        /**
         * Missing keys fall back to the org.json defaults: 0 for id, an empty string for text and
         * false for default.
         */
        fun parseJson(json: JSONObject): CreditCard {
            return CreditCard(
                id = json.optInt("id"),
                holder_name = json.optString("holder_name"),
                flag = json.optString("flag"),
                last_numbers = json.optString("last_numbers"),
                default = json.optBoolean("default")
            )
        }

        /**
         * Registers a card from a token and always asks the server to make it the default card.
         */
        fun postCreditCard(token: String, activity: Activity): CreditCard {
            val formBody = FormBody.Builder()
                .add("token", token)
                .add("default", "true")
                .build()
            val url = HttpApiV5.builder("cards").build()
            val json = HttpBase.postJsonObject(url, formBody, activity)

            val jsonCreditCard = json.optJSONObject("data")
            return parseJson(jsonCreditCard)
        }

        fun getCreditCards(activity: Activity): Array<CreditCard> {
            val url = HttpApiV5.builder("cards").build()
            val jsonCreditCards = HttpBase.getJsonObject(url, activity).optJSONArray("data")
            // The result size equals the data array's length, so an empty array gives an empty
            // Array.
            return Array(jsonCreditCards.length()) { i ->
                val json = jsonCreditCards.getJSONObject(i)
                parseJson(json)
            }
        }

        fun putDefaultCard(id: Int, activity: Activity): Boolean {
            val url = HttpApiV5.builder("cards/$id").build()
            // The PUT body is a single zero byte with no media type, not an empty body.
            val requestBody = RequestBody.create(null, byteArrayOf(0))
            // The data object is read and then discarded; the method returns true whenever
            // putJsonObject returns without throwing.
            HttpBase.putJsonObject(url, requestBody, activity).optJSONObject("data")
            return true
        }
    }
}
