/*
 * Models one restaurant feedback entry and loads a page of them from the API. getFeedbacks builds
 * the paged URL, fetches the response through HttpBase, and turns each element of data.feedbacks
 * into a Feedback with parseJson.
 */
package br.com.rennetec.android.model

import android.app.Activity

import java.io.Serializable

import org.json.JSONObject

class Feedback(
        val name: String,
        val liked: Boolean,
        val text: String,
        val photo: String?,
        val created_at: String
) : Serializable {

    companion object {

        fun parseJson(json: JSONObject): Feedback
        {
            val name = json.optString("name")
            val liked = json.optBoolean("liked")
            val text = json.optString("text")
            // optString returns a default string rather than null for a missing key, so photo is
            // never null when built here.
            val photo = json.optString("photo")
            val created_at = json.optString("created_at")
            return Feedback(name, liked, text, photo, created_at)
        }

        fun getFeedbacks(restaurantId: Int, page: Int, per_page: Int, activity: Activity) : Array<Feedback>
        {
            val builder = HttpApiV5.builder("restaurants/$restaurantId/feedbacks")
            builder.addQueryParameter("page", page.toString())
            builder.addQueryParameter("per_page", per_page.toString())
            val url = builder.build()
            val arrayJson = HttpBase.getJsonObject(url, activity).optJSONObject("data").optJSONArray("feedbacks")
            // The array is sized to the JSON array's length and keeps the server's order.
            return Array(arrayJson.length()) { i -> parseJson(arrayJson.getJSONObject(i)) }
        }
    }
}
