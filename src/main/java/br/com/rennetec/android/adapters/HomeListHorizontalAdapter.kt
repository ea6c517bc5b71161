package br.com.rennetec.android.adapters

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.model.Restaurant

public class HomeListHorizontalAdapter(var context: Activity, var restaurantList: Array<Restaurant>) : RecyclerView.Adapter<HomeListHorizontalAdapter.RestaurantVH>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RestaurantVH {
        val view = LayoutInflater.from(context).inflate(R.layout.restaurant_list_item, parent, false);
        return RestaurantVH(view);
    }

    override fun onBindViewHolder(holder: RestaurantVH?, position: Int) {
        // The holder is expected to be non-null; the !! throws otherwise.
        val container = holder!!.container;
        val screenWidth = context.getResources().getConfiguration().screenWidthDp;
        // The card width is the screen width minus 20dp, converted to pixels. For example, a 360dp
        // screen at density 2 gives 340dp, or 680px.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (screenWidth - 20).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        val params = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ((container.findViewById(R.id.list_restaurant) as RelativeLayout)).setLayoutParams(params);
        // Each side gets 2dp of horizontal padding in pixels, for example 4px at density 2.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.getResources().getDisplayMetrics()).toInt()
        ((container.findViewById(R.id.list_restaurant) as RelativeLayout)).setPadding(padding, 0, padding, 0);
        val restaurant = restaurantList[position];
        // The reservation discount takes precedence over the immediate one
        var discount: Int? = null;
        // Both offers are checked in turn, so with a 15 immediate and 30 reservation discount the
        // result is 30. With only the immediate one it is 15, and with neither it stays null.
        if (restaurant.now_offer != null) {
            discount = restaurant.now_offer!!.discount;
        }
        if (restaurant.reservation_offer != null) {
            discount = restaurant.reservation_offer!!.discount;
        }
        RestaurantAdapter.populateView(container, restaurant, context, discount, true, true, false);
        container.setOnClickListener() {
            val intent = Intent(context, RestaurantActivity::class.java);
            intent.putExtra("restaurant", restaurant);
            context.startActivity(intent);
        };
    }

    override fun getItemCount(): Int {
        return restaurantList.size;
    }

    /**
     * A position outside 0 until restaurantList.size throws.
     */
    public fun getItem(position: Int): Restaurant {
        return restaurantList[position];
    }

    class RestaurantVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: View = itemView;
    }
}
