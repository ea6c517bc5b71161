package br.com.rennetec.android.adapters

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.FilterActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.fragments.RestaurantsFragment
import br.com.rennetec.android.model.Filter
import br.com.rennetec.android.model.ListParameters
import br.com.rennetec.android.utils.EventUtil

class HorizontalFilterAdapter(var context: Activity) : RecyclerView.Adapter<HorizontalFilterAdapter.FilterViewHolder>() {
    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: LinearLayout
        var image: ImageView
        var text: TextView

        init {
            container = itemView.findViewById(R.id.horizontal_filter_container)
            image = itemView.findViewById(R.id.horizontal_filter_image)
            text = itemView.findViewById(R.id.horizontal_filter_text)
        }
    }

    /**
     * A quick filter shortcut: either opens the filter screen ([openFilter])
     * or applies the given [parameters] to the restaurant list.
     */
    class HorizontalFilterItem(val image: Int, val name: String, val openFilter: Boolean, val parameters: ListParameters?)

    /**
     * Fixed shortcut list; only the first entry has openFilter true and null parameters, and every
     * other entry carries parameters.
     */
    private var filterList: Array<HorizontalFilterItem>

    init {
        filterList = arrayOf(
                HorizontalFilterItem(R.drawable.quick_filter_dates, "Data e hora", true, null),
                HorizontalFilterItem(R.drawable.quick_filter_lunch, "Almoço", false, ListParameters.Companion.newHour("lunch")),
                HorizontalFilterItem(R.drawable.quick_filter_dinner, "Jantar", false, ListParameters.Companion.newHour("dinner")),
                HorizontalFilterItem(R.drawable.quick_filter_nearest, "Próximos", false, ListParameters.Companion.newOrder(Filter("nearest", "Mais próximos", 0))),
                HorizontalFilterItem(R.drawable.quick_filter_japanese, "Japonesa", false, ListParameters.Companion.newCuisine(Filter("13", "Japonesa", 0))),
                HorizontalFilterItem(R.drawable.quick_filter_burger, "Hamburgueria", false, ListParameters.Companion.newCuisine(Filter("10", "Hamburgueria", 0))),
                HorizontalFilterItem(R.drawable.quick_filter_pizza, "Pizza", false, ListParameters.Companion.newCuisine(Filter("15", "Pizza", 0))),
                HorizontalFilterItem(R.drawable.quick_filter_italian, "Italiana", false, ListParameters.Companion.newCuisine(Filter("5", "Italiana", 0)))
        )
    }

    /**
     * The click handler captures the item bound at this position, so each tap acts on the shortcut
     * shown in that row.
     */
    override fun onBindViewHolder(filterViewHolder: FilterViewHolder?, i: Int) {
        val item = getItem(i)
        filterViewHolder!!.image.setImageDrawable(context.resources.getDrawable(item.image))
        filterViewHolder.text.text = item.name
        filterViewHolder.container.setOnClickListener(View.OnClickListener {
            if (item.openFilter) {
                EventUtil.logFilterSuggestionEvent("availability", null)
                val intent = Intent(context, FilterActivity::class.java)
                intent.putExtra("showAvailability", true)
                context.startActivity(intent)
            } else {
                // Non-null for every entry with openFilter false in filterList; a new entry
                // without parameters would throw here.
                val parameters = item.parameters!!
                // Only the first matching kind is logged (hours, then cuisines, then order); the
                // filter is applied even if none matches.
                when {
                    parameters.hours != null -> EventUtil.logFilterSuggestionEvent("availability", parameters.hours)
                    parameters.cuisines != null && parameters.cuisines!!.isNotEmpty() -> EventUtil.logFilterSuggestionEvent("cuisine", parameters.cuisines!![0].name)
                    parameters.order != null -> EventUtil.logFilterSuggestionEvent("order", parameters.order!!.name)
                }
                // Applied before the restaurant list fragment is committed.
                parameters.applyFilter()
                // The hosting context must be a HomeActivity here, or the cast below throws.
                val newFragment = RestaurantsFragment.newInstance()
                (context as HomeActivity).commitFragment(newFragment, "home")
            }
        })
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup?, i: Int): FilterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.horizontal_filter_item, viewGroup, false)
        return FilterViewHolder(view)
    }

    fun getItem(position: Int): HorizontalFilterItem {
        return filterList[position]
    }
}
