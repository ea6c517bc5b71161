/*
 * Backs a list of filter options in FilterActivity, with one row per Filter showing its name and
 * count, and gives a fast-scroll index that jumps to the first filter of each initial letter.
 * Callers append filters with addAll, which refreshes the list and rebuilds the letter sections.
 * getView then colors each row by checking the activity's filterSearch selections for the kind
 * named by filterString. Selections are read from the activity on every bind and are not cached
 * here.
 */
package br.com.rennetec.android.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.FilterActivity
import br.com.rennetec.android.model.Filter
import br.com.rennetec.android.utils.CampaignUtil

class FilterAdapter(context: FilterActivity, val filterString: String) :
    BaseAdapter(),
    SectionIndexer {
    val activity: FilterActivity = context
    val inflater: LayoutInflater
    private var filterList: MutableList<Filter> = ArrayList()
    /**
     * Section labels in the order they first appear, copied from mapIndex's keys; index i here is
     * the section number passed to getPositionForSection.
     */
    var section = arrayOf<String>()
    /**
     * Maps an upper-cased first letter to the list position of the first filter starting with it;
     * LinkedHashMap keeps insertion order, so section order follows list order.
     */
    var mapIndex: LinkedHashMap<String, Int> = LinkedHashMap<String, Int>()
    /**
     * Holds the last row bound for the selected city; only the city_id branch sets it.
     */
    var selectedView: View? = null
    override fun getCount(): Int {
        return filterList.size
    }

    override fun getItem(position: Int): Filter {
        return filterList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun addAll(array: Array<Filter>) {
        filterList.addAll(array)
        notifyDataSetChanged()
        // Sections are rebuilt after the data change; mapIndex is never cleared, so letters from
        // earlier batches keep their first positions and new letters are appended after them.
        generateSections()
    }

    fun getPosition(filter: Filter): Int {
        return filterList.indexOf(filter)
    }

    /**
     * Maps a price tier of one to five dollar signs to its localized range label; any other name
     * gets an empty label.
     */
    fun getPriceRange(name: String): String {
        if (name == "\$") {
            return activity.resources.getString(R.string.restaurant_txt_price_range_25)
        }
        if (name == "\$\$") {
            return activity.resources.getString(R.string.restaurant_txt_price_range_50)
        }
        if (name == "\$\$\$") {
            return activity.resources.getString(R.string.restaurant_txt_price_range_70)
        }
        if (name == "\$\$\$\$") {
            return activity.resources.getString(R.string.restaurant_txt_price_range_100)
        }
        if (name == "\$\$\$\$\$") {
            return activity.resources.getString(R.string.restaurant_txt_price_range_greater_100)
        }
        return ""
    }

    /**
     * Scans every filter in list order: for example, names Bar, bistro, Cafe give B→0 and C→2, and
     * bistro adds nothing because B is already present. Each name must be non-empty, or
     * subSequence(0, 1) throws.
     */
    fun generateSections() {
        for (filter in filterList) {
            var ch = filter.name.subSequence(0, 1).toString()
            ch = ch.toUpperCase()
            if (!mapIndex.containsKey(ch)) mapIndex[ch] = filterList.indexOf(filter)
        }
        val sectionList = ArrayList(mapIndex.keys)
        section = sectionList.toTypedArray<String>()
    }

    override fun getPositionForSection(section: Int): Int {
        Log.d("section", "" + section)
        // The section index must be within the section array; every key in that array comes from
        // mapIndex, so !! holds for valid indices.
        return mapIndex[getSections()[section]]!!
    }

    override fun getSectionForPosition(position: Int): Int {
        Log.d("position", "" + position)
        return 0
    }

    override fun getSections(): Array<String> {
        return section
    }

    /**
     * Reuses convertView when one is given, otherwise inflates without attaching to the parent.
     * The plain "name (count)" text is set first, and only the price_range branch replaces it.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val filterItem: Filter = getItem(position)
        val row: View
        row = convertView
            ?: inflater.inflate(
                R.layout.filter_list_item, parent,
                false
            )
        (row.findViewById<View>(R.id.filter_list_text) as TextView).setText(
            filterItem.name + " (" + filterItem.count + ")"
        )
        val selectedColor: Int = CampaignUtil.getPrimaryColor(activity)
        // For list-valued kinds, the row gets the campaign's primary color when the matching
        // selection list contains this filter, which relies on Filter equality.
        if (filterString == "neighbourhood") {
            if (activity.filterSearch.neighbourhoods != null && activity.filterSearch.neighbourhoods!!.contains(
                    filterItem
                )
            ) {
                (row.findViewById<View>(R.id.filter_list_text) as TextView).setTextColor(selectedColor)
            } else {
                setUnselectedColor(filterItem.count, row)
            }
        } else if (filterString == "cuisine") {
            if (activity.filterSearch.cuisines != null && activity.filterSearch.cuisines!!.contains(
                    filterItem
                )
            ) {
                (row.findViewById<View>(R.id.filter_list_text) as TextView).setTextColor(selectedColor)
            } else {
                setUnselectedColor(filterItem.count, row)
            }
        } else if (filterString == "category") {
            if (activity.filterSearch.categories != null && activity.filterSearch.categories!!
                    .contains(filterItem)
            ) {
                (row.findViewById<View>(R.id.filter_list_text) as TextView).setTextColor(selectedColor)
            } else {
                setUnselectedColor(filterItem.count, row)
            }
        } else if (filterString == "price_range") {
            val priceRange = getPriceRange(filterItem.name)
            (row.findViewById<View>(R.id.filter_list_text) as TextView).setText("$priceRange (" + filterItem.count + ")")
            if (activity.filterSearch.price != null && activity.filterSearch.price!!.contains(
                    filterItem
                )
            ) {
                (row.findViewById<View>(R.id.filter_list_text) as TextView).setTextColor(selectedColor)
            } else {
                setUnselectedColor(filterItem.count, row)
            }
        } else if (filterString == "city_id") {
            // City is a single selection, so the filter is compared with one value, and the
            // matching row is kept in selectedView.
            if (activity.filterSearch.city.equals(filterItem)) {
                selectedView = row
                (row.findViewById<View>(R.id.filter_list_text) as TextView).setTextColor(selectedColor)
            } else {
                setUnselectedColor(filterItem.count, row)
            }
        }
        return row
    }

    /**
     * Filters with a positive count use font_color_gray; zero or negative counts use
     * font_color_c4c4c4 instead.
     */
    fun setUnselectedColor(count: Int, view: View) {
        if (count > 0) {
            (view.findViewById<View>(R.id.filter_list_text) as TextView).setTextColor(
                activity
                    .resources.getColor(R.color.font_color_gray)
            )
        } else {
            (view.findViewById<View>(R.id.filter_list_text) as TextView).setTextColor(
                activity
                    .resources.getColor(R.color.font_color_c4c4c4)
            )
        }
    }

    init {
        // The inflater is built once from the activity and reused for every row.
        inflater = LayoutInflater.from(context)
    }
}
