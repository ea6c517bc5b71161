package br.com.rennetec.android.model

import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.R
import java.util.GregorianCalendar

class FilterSearch(
        var chairs: Int,
        var date: String,
        var hours: String,
        var city: Filter,
        var neighbourhoods: Array<Filter>?,
        var cuisines: Array<Filter>?,
        var price: Array<Filter>?,
        var categories: Array<Filter>?,
        var order: Filter?) {

    companion object {
        fun fromSearch(s: Search): FilterSearch {
            return FilterSearch(s.chairs, s.date, s.hours, s.city, s.neighbourhoods, s.cuisines, s.price, s.categories, s.order)
        }
    }

    fun applySearch() {
        Search.chairs = this.chairs
        Search.date = this.date
        Search.hours = this.hours
        Search.city = this.city
        Search.neighbourhoods = this.neighbourhoods
        Search.cuisines = this.cuisines
        Search.price = this.price
        Search.categories = this.categories
        // Throws if order is null, so applySearch must only run once order is set, for example
        // after cleanFilters.
        Search.saveOrder(this.order!!)
    }

    // Resets every filter to its default; returns whether the city changed
    fun cleanFilters(): Boolean {
        val context = MainApplication.apllicationContext
        val cityChanged: Boolean
        if (Search.cityDefault != null) {
            // The comparison has to run before the city is overwritten, or it would always report
            // no change.
            cityChanged = this.city != Search.cityDefault
            this.city = Search.cityDefault!!
        } else {
            cityChanged = this.city != Filter("1", "São Paulo", 0)
            this.city = Filter("1", "São Paulo", 0)
        }
        // Chained assignment: categories, cuisines, neighbourhoods and price all end up null.
        this.categories = null
        this.cuisines = this.categories
        this.neighbourhoods = this.cuisines
        this.price = this.neighbourhoods
        this.chairs = 1
        // Only the second date of the generated pair is kept.
        this.date = Search.generateDatesPair(GregorianCalendar()).second
        this.hours = "search_next"
        this.order = Filter("recommended", context.resources.getString(R.string.filter_txt_order_recomended), 0)
        return cityChanged
    }

    /**
     * Keys not listed below are ignored and leave every filter as it was.
     */
    fun cleanFilter(filter: String) {
        when (filter) {
            "neighbourhood" -> this.neighbourhoods = null
            "category" -> this.categories = null
            "city_id" -> this.city = Search.cityDefault ?: Filter("1", "São Paulo", 0)
            "cuisine" -> this.cuisines = null
            "price_range" -> this.price = null
        }
    }
}
