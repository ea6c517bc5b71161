/*
 * Pages through a list of slot strings in a ViewPager and renders each one as a
 * restaurant_details_item. What the slot means depends on type: a party size for "chairs", a
 * yyyy-MM-dd date for "dates", or a time for "hours". setSlotList swaps the list and notifies the
 * pager, and getItem and getPosition map between page index and slot value.
 */
package br.com.rennetec.android.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.rennetec.android.R
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.views.TextView

import java.text.SimpleDateFormat

class SlotsAdapter(internal var context: Activity, list: List<String>, private val type: String) : PagerAdapter() {

    private var slotList = list
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun setSlotList(list: List<String>) {
        slotList = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return slotList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getView(position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

    fun getItem(position: Int): String {
        return slotList[position]
    }

    /**
     * Returns -1 when the value is not in the current list, as indexOf does.
     */
    fun getPosition(item: String): Int {
        return slotList.indexOf(item)
    }

    @SuppressLint("InflateParams")
    fun getView(position: Int): View {
        val item = getItem(position)
        val itemView = inflater.inflate(R.layout.restaurant_details_item, null)

        // An empty string produces a blank item with neither the value nor the subtext filled in.
        if (item != "") {

            (itemView.findViewById(R.id.restaurant_details_item_value) as TextView).setTextColor(CampaignUtil.getPrimaryColor(context))

            // Any type other than the three handled leaves the value coloured but empty.
            if (type == "chairs") {
                (itemView.findViewById(R.id.restaurant_details_item_value) as TextView).text = item

                // Chair slots must be numeric strings, since toInt is called. "1" picks the
                // singular person label, and any other count, such as "4", picks the plural.
                if (item.toInt() == 1) {
                    (itemView.findViewById(R.id.restaurant_details_item_subtext) as android.widget.TextView).text = context.resources.getString(R.string.search_data_person)
                } else {
                    (itemView.findViewById(R.id.restaurant_details_item_subtext) as android.widget.TextView).text = context.resources.getString(R.string.search_data_people)
                }
            } else if (type == "dates") {
                (itemView.findViewById(R.id.restaurant_details_item_value) as TextView).text = Search.formatDate(item, true)
                // The date is parsed from yyyy-MM-dd and reformatted for the subtext with the
                // pattern from the date_format resource, while the value line uses
                // Search.formatDate.
                val f = SimpleDateFormat("yyyy-MM-dd")
                val g = SimpleDateFormat(context.resources.getString(R.string.date_format))
                (itemView.findViewById(R.id.restaurant_details_item_subtext) as android.widget.TextView).text = g.format(f.parse(item))
            } else if (type == "hours") {
                (itemView.findViewById(R.id.restaurant_details_item_value) as TextView).text = item
                (itemView.findViewById(R.id.restaurant_details_item_subtext) as android.widget.TextView).visibility = View.GONE
            }
        }


        return itemView
    }
}
