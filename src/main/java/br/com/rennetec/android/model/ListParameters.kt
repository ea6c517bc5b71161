package br.com.rennetec.android.model

import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.R
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

/**
 * Filter values to copy into Search. A null field, or an empty hours or date, leaves the matching
 * Search value as it is.
 */
class ListParameters(
    val city: Filter?,
    val chairs: Int?,
    var hours: String?,
    var cuisines: Array<Filter>?,
    var price: Array<Filter>?,
    var categories: Array<Filter>?,
    var source: Array<String>?,
    var order: Filter?,
    var date: String?
) {
    companion object {
        fun newCuisine(cuisines: Filter): ListParameters {
            return ListParameters(null, null, null, arrayOf(cuisines), null, null, null, null, null)
        }

        fun newOrder(order: Filter): ListParameters {
            return ListParameters(null, null, null, null, null, null, null, order, null)
        }

        /**
         * The date defaults to today as yyyy-MM-dd. Only "lunch" and "dinner" also set an order;
         * any other value carries the hours string alone.
         */
        fun newHour(hours: String): ListParameters {
            val df = SimpleDateFormat("yyyy-MM-dd")
            var date = df.format(Calendar.getInstance().time)

            when (hours) {
                "lunch" -> {
                    val order = Filter(
                        "nearest",
                        MainApplication.apllicationContext.getResources().getString(
                            R.string.filter_txt_order_nearest
                        ), 0
                    )
                    val c = Calendar.getInstance()
                    // HOUR_OF_DAY runs 0-23, so lunch rolls to tomorrow from 16:00 on. At 15:59
                    // the hour is 15 and the date stays today.
                    if (c.get(Calendar.HOUR_OF_DAY) > 15) {
                        // Adding to DAY_OF_YEAR lets Calendar carry into the next month or year,
                        // so the last day of a month rolls over correctly.
                        c.add(Calendar.DAY_OF_YEAR, 1)
                        date = df.format(c.time)
                    }
                    return ListParameters(null, null, hours, null, null, null, null, order, date)
                }
                "dinner" -> {
                    val order = Filter(
                        "recommended",
                        MainApplication.apllicationContext.getResources().getString(
                            R.string.filter_txt_order_recomended
                        ), 0
                    )
                    val c = Calendar.getInstance()
                    // Dinner rolls to tomorrow from 20:00 on. At 19:59 the hour is 19 and the date
                    // stays today.
                    if (c.get(Calendar.HOUR_OF_DAY) > 19) {
                        c.add(Calendar.DAY_OF_YEAR, 1)
                        date = df.format(c.time)
                    }
                    return ListParameters(null, null, hours, null, null, null, null, order, date)
                }
                else -> return ListParameters(null, null, hours, null, null, null, null, null, date)
            }
        }

        /**
         * A list key that is absent leaves its field null, while a present but empty array gives
         * an empty one. Missing "hour" and "date" come back from optString as "", which
         * applyFilter skips.
         */
        @Throws(JSONException::class)
        fun parseJson(jsonObject: JSONObject): ListParameters {
            var cuisines: Array<Filter>? = null
            if (jsonObject.has("cuisines")) {
                val data = jsonObject.optJSONArray("cuisines")
                cuisines = Array<Filter>(data.length()) { i ->
                    Filter.parseJson(
                        data.getJSONObject(
                            i
                        )
                    )
                }
            }
            var prices: Array<Filter>? = null
            if (jsonObject.has("prices")) {
                val data = jsonObject.optJSONArray("prices")
                prices = Array<Filter>(data.length()) { i -> Filter.parseJson(data.getJSONObject(i)) }
            }
            var categories: Array<Filter>? = null
            if (jsonObject.has("categories")) {
                val data = jsonObject.optJSONArray("categories")
                categories = Array<Filter>(data.length()) { i ->
                    Filter.parseJson(
                        data.getJSONObject(
                            i
                        )
                    )
                }
            }
            var sources: Array<String>? = null
            if (jsonObject.has("sources")) {
                val data = jsonObject.optJSONArray("sources")
                sources = Array<String>(data.length()) { i -> data.getString(i) }
            }
            val orderId = jsonObject.optString("order")
            var order: Filter? = null
            if (orderId != null) {
                order = Search.getOrderFromId(orderId)
            }

            // Applies only when "city" is absent, so parsed parameters always carry a city.
            var city = Filter("1", "São Paulo", 0)
            if (jsonObject.has("city")) {
                val cityJson = jsonObject.optJSONObject("city")
                city = Filter.parseJson(cityJson)
            }

            // Chairs is null when the key is missing, so applyFilter keeps the current value
            // instead of writing optInt's 0.
            return ListParameters(
                city,
                if (jsonObject.has("chairs")) jsonObject.optInt("chairs") else null,
                jsonObject.optString("hour"),
                cuisines,
                prices,
                categories,
                sources,
                order,
                jsonObject.optString("date")
            )
        }
    }

    /**
     * Clearing runs first, then only non-null values are written.
     */
    public fun applyFilter() {
        Search.cleanFiltersWithoutCity()

        if (this.city != null) {
            Search.city = this.city
        }
        if (this.date != null && this.date != "") {
            Search.date = this.date!!
        }
        if (this.hours != null && this.hours != "") {
            Search.hours = this.hours!!
        }
        if (this.chairs != null) {
            Search.chairs = this.chairs
        }
        if (cuisines != null) {
            Search.cuisines = this.cuisines!!
        }
        if (this.price != null) {
            Search.price = this.price!!
        }
        if (this.categories != null) {
            Search.categories = this.categories!!
        }
        // Only "rennetec" and "now" are recognised, and other entries are ignored. Flags are only
        // set to true here.
        if (this.source != null) {
            for (i in 0 .. this.source!!.size - 1) {
                val source = this.source!!.get(i)
                if (source == "rennetec") {
                    Search.sourceRennetec = true
                }
                if (source == "now") {
                    Search.sourceNow = true
                }
            }
        }
        if (this.order != null) {
            Search.order = this.order!!
        }
    }
}
