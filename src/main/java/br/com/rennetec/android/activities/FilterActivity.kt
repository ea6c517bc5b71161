package br.com.rennetec.android.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.fragments.SelectFilterFragment
import br.com.rennetec.android.model.Filter
import br.com.rennetec.android.model.FilterSearch
import br.com.rennetec.android.model.Search

// Filters of the search; each row opens its list (SelectFilterFragment), apply runs the search again
class FilterActivity : BaseActivity() {
    lateinit var filterSearch: FilterSearch
    val titles = linkedMapOf("city_id" to R.string.filterlist_txt_city, "neighbourhood" to R.string.filterlist_txt_neighbourhood,
        "category" to R.string.filterlist_txt_category, "cuisine" to R.string.filterlist_txt_cuisine, "price_range" to R.string.filterlist_txt_price)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        filterSearch = FilterSearch.fromSearch(Search)
        findViewById<View>(R.id.filter_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.filter_clean).setOnClickListener {
            filterSearch.cleanFilters()
            updateFilter()
        }
        findViewById<View>(R.id.filter_apply).setOnClickListener {
            filterSearch.applySearch()
            Search.doSearch = true
            Search.doMapSearch = true
            finish()
        }
        updateFilter()
    }

    // Shows each filter with what is picked in it
    fun updateFilter() {
        val list = findViewById<LinearLayout>(R.id.filter_list)
        list.removeAllViews()
        for ((filter, title) in titles) {
            val picked: Array<Filter>? = when (filter) {
                "city_id" -> arrayOf(filterSearch.city)
                "neighbourhood" -> filterSearch.neighbourhoods
                "category" -> filterSearch.categories
                "cuisine" -> filterSearch.cuisines
                else -> filterSearch.price
            }
            val row = TextView(this)
            val padding = (16 * resources.displayMetrics.density).toInt()
            row.setPadding(padding, padding, padding, padding)
            row.text = getString(title) + "\n" + (if (picked != null) Search.formatFilter(picked) else "")
            row.setOnClickListener { openFilter(filter) }
            list.addView(row)
        }
    }

    fun openFilter(filter: String) {
        val fragment = SelectFilterFragment.newInstance()
        fragment.arguments = Bundle().apply {
            putString("filter", filter)
            putBoolean("singlePick", filter == "city_id")
        }
        supportFragmentManager.beginTransaction().replace(R.id.filter_container, fragment).addToBackStack(filter).commit()
    }
}
