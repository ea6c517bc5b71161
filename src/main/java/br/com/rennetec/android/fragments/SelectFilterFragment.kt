package br.com.rennetec.android.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.FilterActivity
import br.com.rennetec.android.adapters.FilterAdapter
import br.com.rennetec.android.model.Filter
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.views.CampaignFontTextView
import br.com.rennetec.android.views.CampaignProgressBar
import br.com.rennetec.android.views.CampaignTextView
import com.inaka.killertask.KillerTask

class SelectFilterFragment: Fragment() {

    companion object {
        /**
         * The bundle starts empty, so without "filter" and "singlePick" the screen keeps the
         * defaults "" and false.
         */
        fun newInstance(): SelectFilterFragment {
            val instance = SelectFilterFragment()
            val bundle = Bundle()
            instance.arguments = bundle
            return instance
        }
    }

    lateinit var activity: FilterActivity
    var filterView: View? = null
    var pickedView: View? = null
    var singlePick: Boolean = false
    var singlefilter: Filter? = null
    /**
     * This is a working copy of the search's selection. Picks change only this list until
     * applyFilters writes it back.
     */
    var filters: MutableList<Filter> = mutableListOf<Filter>()

    var filter: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Done before super.onCreate, so the host activity must be a FilterActivity or this cast
        // throws.
        activity = getActivity() as FilterActivity
        super.onCreate(savedInstanceState)

        val data = arguments

        if (data != null) {
            if (data.containsKey("filter"))
                filter = data.getString("filter")

            if (data.containsKey("singlePick"))
                singlePick = data.getBoolean("singlePick")
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        filterView = inflater!!.inflate(R.layout.content_select_filter, container, false)

        // The title and the selection copy are set before the list is filled, so the adapter and
        // the picks start from the same search state.
        initializeFilter()

        filterView!!.findViewById<ListView>(
                R.id.select_filter_list
        ).adapter = FilterAdapter(activity, filter)
        getFilterList(filter)

        // Back also keeps the picks, but unlike apply it does not call updateFilter.
        filterView!!.findViewById<LinearLayout>(R.id.select_filter_back).setOnClickListener {
            applyFilters()
            activity.onBackPressed()
        }

        // The lambda's filter is the tapped row and shadows the filter key property.
        filterView!!.findViewById<ListView>(R.id.select_filter_list).setOnItemClickListener { _, view, i, _ ->
            val filter: Filter = filterView!!.findViewById<ListView>(
                    R.id.select_filter_list
            ).adapter.getItem(i) as Filter

            if (singlePick)
                pickCityItem(view, filter)
            else
                pickMultipleItens(view, filter)
        }

        filterView!!.findViewById<CampaignFontTextView>(R.id.filterlist_apply).setOnClickListener {
            applyFilters()
            activity.onBackPressed()
            activity.updateFilter()
        }

        filterView!!.findViewById<CampaignTextView>(R.id.filterlist_clean).setOnClickListener {
            // This clears only the criterion this screen edits.
            activity.filterSearch.cleanFilter(filter)
            activity.onBackPressed()
            onResume()
            activity.updateFilter()
        }

        return filterView
    }

    fun initializeFilter() {
        when (filter) {
            "neighbourhood" -> {
                filterView!!.findViewById<TextView>(R.id.filter_title).
                        setText(resources.getText(R.string.filterlist_txt_neighbourhood))

                if (activity.filterSearch.neighbourhoods != null) {
                    // toMutableList builds a new list, so toggling rows leaves filterSearch
                    // untouched until applied.
                    filters = activity.filterSearch.neighbourhoods!!.toMutableList()
                }
            }
            "category" -> {
                filterView!!.findViewById<TextView>(R.id.filter_title).
                        setText(resources.getText(R.string.filterlist_txt_category))

                if (activity.filterSearch.categories != null) {
                    filters = activity.filterSearch.categories!!.toMutableList()
                }
            }
            "city_id" -> {
                filterView!!.findViewById<TextView>(R.id.filter_title).
                        setText(resources.getText(R.string.filterlist_txt_city))
            }
            "cuisine" -> {
                filterView!!.findViewById<TextView>(R.id.filter_title).
                        setText(resources.getText(R.string.filterlist_txt_cuisine))

                if (activity.filterSearch.cuisines != null) {
                    filters = activity.filterSearch.cuisines!!.toMutableList()
                }
            }
            "price_range" -> {
                filterView!!.findViewById<TextView>(R.id.filter_title).
                        setText(resources.getText(R.string.filterlist_txt_price))

                if (activity.filterSearch.price != null) {
                    filters = activity.filterSearch.price!!.toMutableList()
                }
            }
        }
    }

    fun getFilterList(filter: String) {
        val adapter = filterView!!.findViewById<ListView>(
                R.id.select_filter_list
        ).adapter as FilterAdapter

        filterView!!.findViewById<CampaignProgressBar>(
                R.id.filter_loading
        ).visibility = View.VISIBLE

        // The list loads in the background with the spinner shown. Both callbacks hide it, whether
        // the load succeeds or fails.
        KillerTask<Array<Filter>>(
                {
                    Filter.getFilterList(filter, activity.filterSearch, activity)
                },
                {
                    result: Array<Filter> ->
                    filterView!!.findViewById<CampaignProgressBar>(
                            R.id.filter_loading
                    ).visibility = View.GONE

                    adapter.addAll(result)
                },
                {
                    error: Exception? ->
                    filterView!!.findViewById<CampaignProgressBar>(
                            R.id.filter_loading
                    ).visibility = View.GONE
                    HttpBase.handleException(error, activity)
                }
        ).go()
    }

    fun applyFilters() {
        when (filter) {
            "neighbourhood" -> {
                activity.filterSearch.neighbourhoods = filters.toTypedArray()
            }
            "category" -> {
                activity.filterSearch.categories = filters.toTypedArray()
            }
            "city_id" -> {
                // A different city invalidates the chosen neighbourhoods
                if (singlefilter != null && singlefilter != activity.filterSearch.city) {
                    activity.filterSearch.neighbourhoods = null
                }

                // With no pick made, the current city is kept.
                if (singlefilter != null) {
                    activity.filterSearch.city = singlefilter!!
                }
            }
            "cuisine" -> {
                activity.filterSearch.cuisines = filters.toTypedArray()
            }
            "price_range" -> {
                activity.filterSearch.price = filters.toTypedArray()
            }
        }
    }

    fun pickMultipleItens(view: View, filter: Filter) {
        // Membership relies on Filter equality, since list rows and the copied selection are
        // separate instances.
        if (filters.contains(filter)) {
            filters.remove(filter)
            // A deselected row goes back to the colour that depends on its count, with zero-count
            // rows shown lighter.
            if (filter.count > 0) {
                val textView: TextView = view.findViewById<TextView>(R.id.filter_list_text)
                textView.setTextColor(
                        activity.resources.getColor(R.color.font_color_gray)
                )
            }
            else {
                val textView: TextView = view.findViewById<TextView>(R.id.filter_list_text)
                textView.setTextColor(
                        activity.resources.getColor(R.color.font_color_c4c4c4)
                )
            }
        } else {
            filters.add(filter)
            val textView: TextView = view.findViewById<TextView>(R.id.filter_list_text)
            textView.setTextColor(
                    CampaignUtil.getPrimaryColor(activity)
            )
        }
    }

    fun pickCityItem(view: View, filter: Filter){
        // On the first pick, start from the row of the current city
        if (pickedView == null) {
            val list = filterView!!.findViewById<ListView>(R.id.select_filter_list)
            // ListView children cover only the rows on screen, so the adapter position is shifted
            // by the first visible one. For example, the city at position 12 with row 9 at the top
            // gives child 3. If the row is off screen or the city is not in the adapter,
            // getChildAt returns null and no row is recolored.
            pickedView = list.getChildAt(
                    (list.adapter as FilterAdapter).getPosition(activity.filterSearch.city) - list.firstVisiblePosition
            )
        }

        if (pickedView != null) {
            val textView: TextView = pickedView!!.findViewById<TextView>(R.id.filter_list_text)
            textView.setTextColor(
                    resources.getColor(R.color.font_color_gray)
            )
        }
        // Only one row keeps the highlight. The previous row is greyed, and the pick is held in
        // singlefilter until applyFilters.
        pickedView = view
        singlefilter = filter
        val textView: TextView = view.findViewById<TextView>(R.id.filter_list_text)
        textView.setTextColor(
                CampaignUtil.getPrimaryColor(activity)
        )
    }
}
