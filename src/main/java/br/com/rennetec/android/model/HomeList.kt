/*
 * Turns the discover endpoint's JSON into HomeList values, each a typed, titled, paged block of
 * restaurants with optional filters. getHomeLists adds the current Search city to the request URL,
 * fetches the response and passes each entry of its data array to parseJson. parseJson hands
 * filters and restaurants to the ListParameters and Restaurant parsers and maps the type string
 * through getTypeFromString.
 */
package br.com.rennetec.android.model

import android.app.Activity

import java.util.Arrays

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * restaurants is null when the JSON has no restaurants key, and an empty array when that key holds
 * an empty array.
 */
class HomeList(val type: Int, val title: String, val currentPage: Int,
               val perPage: Int, val totalPages: Int,
               val filters: ListParameters?, val restaurants: Array<Restaurant?>?) {

    class VerticalHeader(val homeList: HomeList)

    class VerticalFooter(val homeList: HomeList)

    companion object {

        val TYPE_HORIZONTAL = 1
        val TYPE_VERTICAL = 2

        @Throws(JSONException::class)
        fun parseJson(json: JSONObject): HomeList {

            var filters: ListParameters? = null
            // A missing filters key leaves filters null, which also skips the sort below.
            if (json.has("filters")) {
                filters = ListParameters.parseJson(json.optJSONObject("filters"))
            }

            val restaurants: Array<Restaurant?>?
            if (json.has("restaurants")) {
                val restaurantJson = json.optJSONArray("restaurants")
                val count = restaurantJson.length()
                restaurants = arrayOfNulls(count)
                if (count > 0) {
                    for (i in 0..count - 1) {
                        val object_ = restaurantJson.getJSONObject(i)
                        restaurants[i] = Restaurant.parseJson(object_)
                    }

                    if (filters != null && filters!!.order != null) {
                        // The natural-ordering sort runs only when Search.isDefaultOrder accepts
                        // the filters' order; otherwise the order from the JSON is kept.
                        if (Search.isDefaultOrder(filters!!.order!!)) {
                            Arrays.sort(restaurants)
                        }
                    }
                }
            } else {
                restaurants = null
            }
            val type = json.optString("type")
            // optString and optInt fall back to empty text and 0 for missing keys, so a partial
            // entry still yields a HomeList.
            return HomeList(type = getTypeFromString(type),
                    title = json.optString("title"),
                    currentPage = json.optInt("current_page"),
                    perPage = json.optInt("per_page"),
                    totalPages = json.optInt("total_pages"),
                    filters = filters,
                    restaurants = restaurants)
        }

        fun getTypeFromString(type: String): Int {
            // Only the exact, case-sensitive text vertical maps to TYPE_VERTICAL (2); any other
            // value, including a missing type, gives TYPE_HORIZONTAL (1).
            return if (type == "vertical") {
                HomeList.TYPE_VERTICAL
            } else {
                HomeList.TYPE_HORIZONTAL
            }
        }

        fun getHomeLists(activity: Activity): Array<HomeList> {
            val builder = HttpApiV5Client.builder("rennetec/discover")

            // Filter by city id
            builder.addQueryParameter("city_id", Search.city.id)
            val url = builder.build()

            val response = HttpBase.getJsonObject(url, activity)
            val array: JSONArray = response.optJSONArray("data")
            val count = array.length()

            val homeLists = arrayOfNulls<HomeList>(count)
            for (i in 0..count - 1) {
                val object_ = array.getJSONObject(i)
                homeLists[i] = parseJson(object_)
            }
            // The loop fills every slot, so requireNoNulls only changes the type to
            // Array<HomeList>.
            return homeLists.requireNoNulls()
        }
    }
}
