package br.com.rennetec.android.adapters

import android.app.Activity
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.fragments.MapFragment

class MapAdapter(var context: Activity, private var restaurantList: List<MapFragment.MapRestaurant>) : PagerAdapter() {
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return restaurantList.size
    }

    /**
     * The page key is the view itself, which isViewFromObject compares by identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getView(position)
        container.addView(view)
        return view
    }

    /**
     * Assumes the container is a ViewPager; any other parent makes this cast throw.
     */
    override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
        (container as ViewPager).removeView(o as View)
    }


    /**
     * Builds a new view on every call, with no reuse between pages.
     */
    fun getView(position: Int): View {
        // Each MapRestaurant shown must carry a restaurant, or this throws.
        val restaurant = getItem(position).restaurant!!
        val view = inflater.inflate(R.layout.restaurant_list_item, null)

        var discount: Int? = null
        if (restaurant.now_offer != null)
            discount = restaurant.now_offer!!.discount

        // When both offers exist, the reservation discount overrides the now discount; with
        // neither, discount stays null.
        if (restaurant.reservation_offer != null)
            discount = restaurant.reservation_offer!!.discount

        RestaurantAdapter.populateView(view, restaurant, context, discount, true, roundBorder = true, showMargin = false)

        view.setOnClickListener {
            val i = Intent(context, RestaurantActivity::class.java)
            i.putExtra("restaurant", restaurant)
            i.putExtra("from", "map")
            context.startActivity(i)
        }
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    fun getItem(position: Int): MapFragment.MapRestaurant {
        return restaurantList.get(position)
    }
}
