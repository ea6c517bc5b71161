/*
 * Shows restaurants in a list: each row is inflated from restaurant_list_item and filled by
 * RestaurantAdapter.populateView using the hosting activity.
 */
package br.com.rennetec.android.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import br.com.rennetec.android.R
import br.com.rennetec.android.model.Restaurant

class FavoritesAdapter(val activity: Activity) : ArrayAdapter<Restaurant>(activity, 0) {
    val inflater: LayoutInflater
    lateinit var restaurantView: View

    init {
        inflater = LayoutInflater.from(activity)!!
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)

        // A fresh row is inflated on every call and convertView is ignored, so the field keeps
        // only the latest row.
        restaurantView = inflater.inflate(R.layout.restaurant_list_item, parent, false)
        // A discountFavorite of 0 is passed on as null, while any other value, such as 15, goes
        // through unchanged.
        if (item!!.discountFavorite == 0) {
            RestaurantAdapter.populateView(restaurantView, item, activity, null, true, true, true)
        } else {
            RestaurantAdapter.populateView(restaurantView, item, activity, item.discountFavorite, true, true, true)
        }

        return restaurantView
    }
}
