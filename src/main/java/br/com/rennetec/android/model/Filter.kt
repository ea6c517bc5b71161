package br.com.rennetec.android.model

import android.app.Activity

import okhttp3.HttpUrl

import org.json.JSONObject

class Filter(
        var id: String,
        var name: String,
        var count: Int
) : Comparable<Filter>
{
    override fun compareTo(other: Filter): Int
    {
        return this.name.compareTo(other.name)
    }

    /**
     * Equality looks only at id, while ordering uses name, so two filters can sort as equal yet
     * not be equal.
     */
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val filter = other as Filter

        return id == filter.id
    }

    companion object {

        fun parseJson(json: JSONObject): Filter
        {
            // A missing id or name becomes an empty string, and a missing count becomes 0.
            val id: String = json.optString("id")
            val name: String = json.optString("name")
            val count: Int = json.optInt("count", 0)
            return Filter(id, name, count)
        }

        fun getFilterList(filter: String, filterSearch: FilterSearch, activity: Activity): Array<Filter>
        {
            val builder: HttpUrl.Builder = createFilterSearch(filter, filterSearch)
            val url = builder.build()
            val arrayJson = HttpBase.getJsonArray(url, activity)
            // Throws if any element is not a JSON object, so one bad entry fails the whole list.
            return Array(arrayJson.length()) { i -> parseJson(arrayJson.getJSONObject(i)) }
        }

        fun createFilterSearch(filter: String, filterSearch: FilterSearch): HttpUrl.Builder
        {
            val builder = HttpLdRV5.builder("rennetec/filters/$filter")

            builder.addQueryParameter("filter", filter)

            builder.addQueryParameter("chairs", filterSearch.chairs.toString())

            val city: Filter? = filterSearch.city
            // The filter being fetched is left out of its own constraints, so its list is not
            // narrowed by the user's current choice of it. Picking city_id also drops
            // neighbourhoods.
            if (!filter.equals("city_id") && city != null) {
                builder.addQueryParameter("city_id", city.id.toString())
            }

            if (filterSearch.date != "") {
                builder.addQueryParameter("date", filterSearch.date.toString())
            }
            builder.addQueryParameter("hour", filterSearch.hours.toString())


            val cuisines: Array<Filter>? = filterSearch.cuisines
            if (!filter.equals("cuisine") && cuisines != null) {
                if (cuisines.isNotEmpty()) {
                    for (cuisine in cuisines) {
                        // The bracketed key is repeated once per id, so the server gets an array.
                        builder.addQueryParameter("cuisine_id[]", cuisine.id.toString())
                    }
                }
            }

            val categories: Array<Filter>? = filterSearch.categories
            if (!filter.equals("category") && categories != null) {
                if (categories.isNotEmpty()) {
                    for (category in categories) {
                        builder.addQueryParameter("category_id[]", category.id.toString())
                    }
                }
            }

            val neighbourhoods: Array<Filter>? = filterSearch.neighbourhoods
            if (!filter.equals("city_id") && !filter.equals("neighbourhood") && neighbourhoods != null) {
                if (neighbourhoods.isNotEmpty()) {
                    for (neighbourhood in neighbourhoods) {
                        builder.addQueryParameter("neighbourhood_id[]", neighbourhood.id.toString())
                    }
                }
            }


            val inputtedPriceRange = filterSearch.price

            // Price is always sent, whichever filter is being fetched.
            if (inputtedPriceRange != null) {
                if (inputtedPriceRange.isNotEmpty()) {
                    for (priceRange in inputtedPriceRange) {
                        builder.addQueryParameter("price_range[]", priceRange.id.toString())
                    }
                }
            }
            // Both sources are always requested.
            builder.addQueryParameter("sources[]", "rennetec")
            builder.addQueryParameter("sources[]", "now")

            return builder
        }
    }
}
