/*
 * Holds one group of filters returned by the filters endpoint and keeps a FilterSearch's
 * selections in step with it. The companion fetches and parses the groups and gives each an
 * integer type through getType. The instance methods branch on that type to read, toggle or merge
 * the matching FilterSearch field. Selection arrays are never changed in place: each change copies
 * into an ArrayList and assigns a new array back, so the FilterSearch passed in is the state every
 * call reads and writes.
 */
package br.com.rennetec.android.model

import android.app.Activity
import java.util.Arrays
import okhttp3.HttpUrl
import org.json.JSONArray
import org.json.JSONObject

/**
 * type holds one of the TYPE_ constants, or 0 for an unknown string; tags is null when the
 * response had no results, and insertFilteredTags replaces it as a whole.
 */
class HomeFilter(
    val type: Int,
    val loadMore: Boolean,
    var tags: Array<Filter>?
) {
    /**
     * List types use contains, so a match depends on Filter equality, and a null selection array
     * falls through to false. City and order are single values compared with ==, which calls
     * equals; people, availability and unknown types always give false.
     */
    fun checkIfSelected(filter: Filter, filterSearch: FilterSearch): Boolean {
        if (type == TYPE_CUISINE) {
            filterSearch.cuisines?.let { cuisines ->
                return cuisines.contains(filter)
            }
        } else if (type == TYPE_CATEGORY) {
            filterSearch.categories?.let { categories ->
                return categories.contains(filter)
            }
        } else if (type == TYPE_TICKET) {
            filterSearch.price?.let { price ->
                return price.contains(filter)
            }
        } else if (type == TYPE_NEIGHBOURHOOD) {
            filterSearch.neighbourhoods?.let { neighbourhoods ->
                return neighbourhoods.contains(filter)
            }
        } else if (type == TYPE_CITY) {
            return filterSearch.city == filter
        } else if (type == TYPE_ORDER) {
            return filterSearch.order == filter
        }
        return false
    }

    /**
     * Returns the new state, true when filter was added and false when it was removed. Example:
     * with cuisines [A, B], filter B leaves [A] and returns false, while filter C gives [A, B, C]
     * and returns true. A null list counts as empty, so the first toggle creates a one-element
     * array. City, order and other types change nothing and return false.
     */
    fun changeFilterStatus(filter: Filter, filterSearch: FilterSearch): Boolean {
        if (type == TYPE_CUISINE) {
            filterSearch.cuisines?.let {
                if (it.contains(filter)) {
                    // Arrays have a fixed size, so the selection is copied into a list to remove
                    // from; remove drops only the first equal element.
                    val linkedList = ArrayList(it.toList())
                    linkedList.remove(filter)
                    filterSearch.cuisines = linkedList.toTypedArray()
                    return false
                }
            }
            val linkedList: ArrayList<Filter> = filterSearch.cuisines?.let {
                ArrayList(it.toList())
            } ?: ArrayList()
            linkedList.add(filter)
            filterSearch.cuisines = linkedList.toTypedArray()
            return true
        } else if (type == TYPE_CATEGORY) {
            filterSearch.categories?.let {
                if (it.contains(filter)) {
                    val linkedList = ArrayList(it.toList())
                    linkedList.remove(filter)
                    filterSearch.categories = linkedList.toTypedArray()
                    return false
                }
            }
            val linkedList: ArrayList<Filter> = filterSearch.categories?.let {
                ArrayList(it.toList())
            } ?: ArrayList()
            linkedList.add(filter)
            filterSearch.categories = linkedList.toTypedArray()
            return true
        } else if (type == TYPE_TICKET) {
            filterSearch.price?.let {
                // Same test as in the other branches, but it reads price again instead of using
                // it.
                if (filterSearch.price?.contains(filter) == true) {
                    val linkedList = ArrayList(it.toList())
                    linkedList.remove(filter)
                    filterSearch.price = linkedList.toTypedArray()
                    return false
                }
            }
            val linkedList: ArrayList<Filter> = filterSearch.price?.let {
                ArrayList(it.toList())
            } ?: ArrayList()
            linkedList.add(filter)
            filterSearch.price = linkedList.toTypedArray()
            return true
        } else if (type == TYPE_NEIGHBOURHOOD) {
            filterSearch.neighbourhoods?.let {
                if (it.contains(filter)) {
                    val linkedList = ArrayList(it.toList())
                    linkedList.remove(filter)
                    filterSearch.neighbourhoods = linkedList.toTypedArray()
                    return false
                }
            }
            val linkedList: ArrayList<Filter> = filterSearch.neighbourhoods?.let {
                ArrayList(it.toList())
            } ?: ArrayList()
            linkedList.add(filter)
            filterSearch.neighbourhoods = linkedList.toTypedArray()
            return true
        }
        return false
    }

    /**
     * Merges the current selections for this type into tags, so a selected filter appears even
     * when the server list lacks it. Each missing selection goes in at index 0: tags [A, B] with
     * cuisines [C, D] becomes [C, A, B], then [D, C, A, B], before sorting. Entries already in
     * tags are skipped. For list types a null selection leaves tags untouched, but the city branch
     * always turns a null tags into an array, which may be empty.
     */
    fun insertFilteredTags(filterSearch: FilterSearch) {
        if (type == TYPE_CUISINE) {
            if (filterSearch.cuisines != null) {
                if (tags == null) {
                    tags = arrayOf()
                }
                val linkedList = ArrayList<Filter>(tags!!.toList())
                filterSearch.cuisines?.let { cuisines ->
                    cuisines.forEach {
                        if (!linkedList.contains(it)) {
                            linkedList.add(0, it)
                        }
                    }
                }
                tags = linkedList.toTypedArray()
            }
        } else if (type == TYPE_CATEGORY) {
            if (filterSearch.categories != null) {
                if (tags == null) {
                    tags = arrayOf()
                }
                val linkedList = ArrayList<Filter>(tags!!.toList())
                filterSearch.categories?.let { categories ->
                    categories.forEach {
                        if (!linkedList.contains(it)) {
                            linkedList.add(0, it)
                        }
                    }
                }
                tags = linkedList.toTypedArray()
            }
        } else if (type == TYPE_TICKET) {
            if (filterSearch.price != null) {
                if (tags == null) {
                    tags = arrayOf()
                }
                val linkedList = ArrayList<Filter>(tags!!.toList())
                filterSearch.price?.let { price ->
                    price.forEach {
                        if (!linkedList.contains(it)) {
                            linkedList.add(0, it)
                        }
                    }
                }
                tags = linkedList.toTypedArray()
            }
        } else if (type == TYPE_NEIGHBOURHOOD) {
            if (filterSearch.neighbourhoods != null) {
                if (tags == null) {
                    tags = arrayOf()
                }
                val linkedList = ArrayList<Filter>(tags!!.toList())
                filterSearch.neighbourhoods?.let { neighbourhoods ->
                    neighbourhoods.forEach {
                        if (!linkedList.contains(it)) {
                            linkedList.add(0, it)
                        }
                    }
                }
                tags = linkedList.toTypedArray()
            }
        } else if (type == TYPE_CITY) {
            if (tags == null) {
                tags = arrayOf()
            }
            val linkedList = ArrayList<Filter>(tags!!.toList())
            filterSearch.city?.let { city ->
                if (!linkedList.contains(city)) {
                    linkedList.add(0, city)
                }
            }
            tags = linkedList.toTypedArray()
        }
        // Ticket tags keep their order; all others are sorted
        if ((tags != null) &&
            (tags!!.isNotEmpty()) &&
            (type != TYPE_TICKET)) {
            // Uses Filter's natural ordering; for tickets the prepend order stays, so selected
            // prices come first, in reverse order.
            Arrays.sort(tags)
        }
    }

    companion object {
        val TYPE_ORDER = 1
        val TYPE_PEOPLE = 2
        val TYPE_AVAILABILITY = 3
        val TYPE_CUISINE = 4
        val TYPE_CATEGORY = 5
        val TYPE_TICKET = 6
        val TYPE_CITY = 7
        val TYPE_NEIGHBOURHOOD = 8

        /**
         * tags stays null when results is absent or empty, so it is never an empty array; a
         * missing load_more reads as false.
         */
        fun parseJson(json: JSONObject): HomeFilter {
            var filterArray: Array<Filter>? = null
            if (json.has("results")) {
                val array = json.optJSONArray("results")
                if (array.length() > 0) {
                    filterArray = Array(array.length()) {
                        Filter.parseJson(array.getJSONObject(it))
                    }
                }
            }
            return HomeFilter(
                getType(json.optString("type")),
                json.optBoolean("load_more"),
                filterArray
            )
        }

        /**
         * Unknown strings map to 0, which no instance branch handles, so such a group never
         * reports or toggles a selection.
         */
        fun getType(string: String): Int {
            return when (string) {
                "order" -> { TYPE_ORDER }
                "availability" -> { TYPE_AVAILABILITY }
                "cuisine" -> { TYPE_CUISINE }
                "category" -> { TYPE_CATEGORY }
                "ticket" -> { TYPE_TICKET }
                "city" -> { TYPE_CITY }
                "neighbourhood" -> { TYPE_NEIGHBOURHOOD }
                "people" -> { TYPE_PEOPLE }
                else -> { 0 }
            }
        }

        /**
         * chairs is always sent, city_id only when a city is chosen. Returns null when data has no
         * filters key; otherwise it returns one HomeFilter per entry, in response order.
         */
        fun getFilterList(activity: Activity, filterSearch: FilterSearch): Array<HomeFilter>? {
            val url = HttpApiV5Client.builder("rennetec/filters")
                .addQueryParameter("chairs", filterSearch.chairs.toString())
            filterSearch.city?.let {
                url.addQueryParameter("city_id", it.id)
            }
            val json = HttpBase.getJsonObject(url.build(), activity).optJSONObject("data")
            if (json.has("filters")) {
                val array = json.optJSONArray("filters")
                return Array(array.length()) {
                    parseJson(array.getJSONObject(it))
                }
            }
            return null
        }
    }
}
