package br.com.rennetec.android.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.HorizontalPickerAdapter
import br.com.rennetec.android.fragments.SelectFilterFragment
import br.com.rennetec.android.model.Filter
import br.com.rennetec.android.model.FilterSearch
import br.com.rennetec.android.model.HomeFilter
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.utils.CampaignUtil

import com.inaka.killertask.KillerTask

import org.apmem.tools.layouts.FlowLayout

// Filters of the search: the server's sections on a copy of the search; "ver mais" opens a section's whole list
// (SelectFilterFragment); apply makes the list or the map search again
class FilterActivity : BaseActivity() {
    /**
     * Edited copy of Search. Only the apply button writes it back (applySearch), so leaving any
     * other way discards the picks.
     */
    lateinit var filterSearch: FilterSearch
    var homeFilters: Array<HomeFilter>? = null
    /**
     * Sections whose type has no title here are not drawn (see the continue in updateFilter).
     */
    val titles = mapOf(HomeFilter.TYPE_ORDER to R.string.home_filter_order, HomeFilter.TYPE_PEOPLE to R.string.home_filter_people,
        HomeFilter.TYPE_AVAILABILITY to R.string.home_filter_availability, HomeFilter.TYPE_CUISINE to R.string.filterlist_txt_cuisine,
        HomeFilter.TYPE_CATEGORY to R.string.filterlist_txt_category, HomeFilter.TYPE_TICKET to R.string.filterlist_txt_price,
        HomeFilter.TYPE_CITY to R.string.filterlist_txt_city, HomeFilter.TYPE_NEIGHBOURHOOD to R.string.filterlist_txt_neighbourhood)
    /**
     * Filter names handed to SelectFilterFragment. Any section with loadMore must have its type
     * here, or the !! in updateFilter throws.
     */
    val lists = mapOf(HomeFilter.TYPE_CUISINE to "cuisine", HomeFilter.TYPE_CATEGORY to "category", HomeFilter.TYPE_TICKET to "price_range",
        HomeFilter.TYPE_CITY to "city_id", HomeFilter.TYPE_NEIGHBOURHOOD to "neighbourhood")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        filterSearch = FilterSearch.fromSearch(Search)
        findViewById<View>(R.id.filter_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.filter_clean).setOnClickListener {
            // When cleanFilters returns true, the sections are fetched again from the server.
            // Otherwise the current sections are only redrawn.
            if (filterSearch.cleanFilters()) getFilters() else updateFilter()
        }
        findViewById<View>(R.id.filter_apply).setOnClickListener {
            filterSearch.applySearch()
            // The map searches again only if it is showing. The list searches again if a
            // restaurants fragment exists or the map is hidden.
            Search.doMapSearch = Search.isMapVisible
            Search.doSearch = Search.hasRestaurantsFragment || !Search.isMapVisible
            finish()
        }
        // The people, date and hour pickers appear only when the caller passes "showAvailability".
        if (intent.getBooleanExtra("showAvailability", false)) showAvailability()
        getFilters()
    }

    override fun onBackPressed() {
        // The back press may pop a SelectFilterFragment. Redrawing afterwards shows the picks made
        // in it.
        super.onBackPressed()
        updateFilter()
    }

    fun getFilters() {
        findViewById<View>(R.id.filter_progress).visibility = View.VISIBLE
        // The sections depend on filterSearch, so a city change fetches them again.
        KillerTask({ HomeFilter.getFilterList(this, filterSearch)!! }, {
            findViewById<View>(R.id.filter_progress).visibility = View.GONE
            homeFilters = it
            updateFilter()
        }, { HttpBase.handleException(it, this) }).go()
    }

    // Shows each section with its tags, the picked ones in the campaign colour
    fun updateFilter() {
        val list = findViewById<LinearLayout>(R.id.filter_list)
        list.removeAllViews()
        // Nothing is drawn until getFilters has returned a list.
        for (section in homeFilters ?: return) {
            section.insertFilteredTags(filterSearch)
            val view = layoutInflater.inflate(R.layout.suggest_filter_item, list, false)
            // The view is inflated unattached and only added to the list once complete. Skipped
            // types never reach the list.
            view.findViewById<TextView>(R.id.suggest_filter_title).setText(titles[section.type] ?: continue)
            view.findViewById<View>(R.id.suggest_filter_image).visibility = View.GONE
            val tags = view.findViewById<FlowLayout>(R.id.suggest_filter_flowLayout)
            for (tag in section.tags ?: arrayOf()) tags.addView(tagView(tag.name, isPicked(section, tag)) { pick(section, tag) })
            // The "more" tag opens the section's whole list instead of picking anything.
            if (section.loadMore) tags.addView(tagView(getString(R.string.home_filter_more), false) { openFilter(lists[section.type]!!) })
            list.addView(view)
        }
    }

    fun tagView(name: String, picked: Boolean, click: () -> Unit): View {
        val view = layoutInflater.inflate(R.layout.suggest_filter_tags, null)
        val text = view.findViewById<TextView>(R.id.suggest_filter_tag)
        text.text = name
        text.setTextColor(if (picked) CampaignUtil.getPrimaryColor(this) else resources.getColor(R.color.font_color_gray))
        view.setOnClickListener { click() }
        return view
    }

    fun isPicked(section: HomeFilter, tag: Filter) = when (section.type) {
        // People tags are matched by their id against chairs as text, e.g. tag id "2" against
        // chairs 2.
        HomeFilter.TYPE_PEOPLE -> tag.id == filterSearch.chairs.toString()
        HomeFilter.TYPE_AVAILABILITY -> tag.id == filterSearch.hours
        else -> section.checkIfSelected(tag, filterSearch)
    }

    fun pick(section: HomeFilter, tag: Filter) {
        when (section.type) {
            HomeFilter.TYPE_ORDER -> filterSearch.order = tag
            // tag.id must be numeric here; toInt throws otherwise.
            HomeFilter.TYPE_PEOPLE -> filterSearch.chairs = tag.id.toInt()
            HomeFilter.TYPE_AVAILABILITY -> filterSearch.hours = tag.id
            HomeFilter.TYPE_CITY -> {
                // Another city has other neighbourhoods and counts
                if (tag != filterSearch.city) {
                    // The neighbourhoods are cleared because they belong to the old city.
                    // Re-clicking the current city does nothing.
                    filterSearch.city = tag
                    filterSearch.neighbourhoods = null
                    getFilters()
                }
            }
            else -> section.changeFilterStatus(tag, filterSearch)
        }
        // Redraws at once with the current sections. After a city change, getFilters redraws again
        // when the new sections arrive.
        updateFilter()
    }

    fun openFilter(filter: String) {
        val fragment = SelectFilterFragment.newInstance()
        fragment.arguments!!.putString("filter", filter)
        // A city is picked alone; the other lists allow several picks.
        fragment.arguments!!.putBoolean("singlePick", filter == "city_id")
        // Kept on the back stack so back returns to the sections, where onBackPressed redraws
        // them.
        supportFragmentManager.beginTransaction().replace(R.id.filter_container, fragment).addToBackStack(filter).commit()
    }

    // People, date and hour pickers: the item scrolled to is the one picked
    fun showAvailability() {
        findViewById<View>(R.id.filter_availability).visibility = View.VISIBLE
        val chairs = Search.populateChairs().toList()
        // Starts at position chairs - 1. This matches only if the entries run 1, 2, 3… (2 people →
        // position 1).
        picker(R.id.filter_chairs, chairs.map { it.first }, HorizontalPickerAdapter.TYPE_CHAIR, filterSearch.chairs - 1) {
            filterSearch.chairs = chairs[it].second.toInt()
        }
        val dates = Search.populateDates(30)
        // A var, because picking a date swaps in that date's hours. The hour callback reads the
        // current list through this variable.
        var hours = Search.populateHours(filterSearch.date).toList()
        // -1 skips the initial scroll; the hour is positioned by value on the next line.
        val hourPicker = picker(R.id.filter_hours, hours, HorizontalPickerAdapter.TYPE_HOUR, -1) { filterSearch.hours = hours[it].second }
        hourPicker.goToPosition(hourPicker.getPositionFromValue(filterSearch.hours))
        val datePicker = picker(R.id.filter_dates, dates, HorizontalPickerAdapter.TYPE_DATE, -1) {
            filterSearch.date = dates[it].value
            hours = Search.populateHours(filterSearch.date).toList()
            hourPicker.swapData(hours)
            // Keeps the picked hour if the new date offers it, otherwise takes the first hour. The
            // new list must not be empty here.
            if (hours.none { it.second == filterSearch.hours }) filterSearch.hours = hours[0].second
        }
        datePicker.goToPosition(datePicker.getPositionFromValue(filterSearch.date))
    }

    /**
     * A position below 0 leaves the list at its start. When scrolling stops, the first fully
     * visible item is taken as the pick and the sections are redrawn.
     */
    fun picker(id: Int, data: List<Any?>, type: Int, position: Int, picked: (Int) -> Unit): HorizontalPickerAdapter {
        val recyclerView = findViewById<RecyclerView>(id)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        val adapter = HorizontalPickerAdapter(this, data, type, recyclerView)
        recyclerView.adapter = adapter
        if (position >= 0) adapter.goToPosition(position)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    picked(layoutManager.findFirstCompletelyVisibleItemPosition())
                    updateFilter()
                }
            }
        })
        return adapter
    }
}
