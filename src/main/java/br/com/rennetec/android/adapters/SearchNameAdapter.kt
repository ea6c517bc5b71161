/*
 * Binds Restaurant search results into search_name_list_item rows. Each row shows the upper-cased
 * name tinted with the campaign primary color, the neighbourhood, and one line that joins the
 * cuisine and the categories.
 */
package br.com.rennetec.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import br.com.rennetec.android.R
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.views.TextView

class SearchNameAdapter(
        context: Context) : ArrayAdapter<Restaurant>(context, 0) {
    val inflater = LayoutInflater.from(context)

    /**
     * Reuses convertView when given and sets every field on each call, so a recycled row never
     * keeps the text of its earlier restaurant.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val restaurant = getItem(position)
        val restaurantView: View
        if (convertView != null) {
            restaurantView = convertView
        } else {
            restaurantView = inflater.inflate(
                    R.layout.search_name_list_item, parent, false)
        }

        (restaurantView.findViewById(R.id.search_name_name) as TextView).text = restaurant.name.toUpperCase()
        (restaurantView.findViewById(R.id.search_name_neighbourhood) as android.widget.TextView).text = restaurant.neighbourhood
        // Starts from the cuisine and appends each category after a comma. For example, cuisine
        // "Italian" with categories ["Pizza", "Wine"] gives "Italian, Pizza, Wine". With no
        // categories the line is the cuisine alone.
        var categoriesString = restaurant.cuisine
        if(restaurant.categories != null){
            for(category in restaurant.categories!!){
                categoriesString += ", $category"
            }
        }
        (restaurantView.findViewById(R.id.search_name_cuisine) as android.widget.TextView).text = categoriesString

        (restaurantView.findViewById(R.id.search_name_name) as TextView).setTextColor(CampaignUtil.getPrimaryColor(context))

        return restaurantView
    }

}
