package br.com.rennetec.android.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.fragments.RestaurantsFragment
import br.com.rennetec.android.model.HomeList
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.views.CampaignTextView

import com.yarolegovich.discretescrollview.DiscreteScrollView

/**
 * Resource id 0 is passed because getView inflates its own layout for each item type (HomeList,
 * Restaurant, VerticalHeader, VerticalFooter).
 */
public class HomeListAdapter(context: Activity) : ArrayAdapter<Any>(context, 0) {
    val inflater: LayoutInflater
    val activity: Activity
    lateinit var view: View

    init {
        inflater = LayoutInflater.from(context)!!
        this.activity = context
    }

    /**
     * A fresh layout is inflated on every call and convertView is never reused, so each row is
     * built from scratch.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        if (item is HomeList) {
            // A HomeList with a null or empty restaurant list shows empty_view instead of a header
            // and carousel.
            if (item.restaurants != null && item.restaurants!!.isNotEmpty()) {
                view = inflater.inflate(R.layout.homelist_item, parent, false);

                (view.findViewById(R.id.homelist_text) as CampaignTextView).setText(item.title);
                (view.findViewById(R.id.homelist_header) as LinearLayout).setOnClickListener {
                    // The filters must be non-null when tapped; otherwise the !! throws.
                    val search = item.filters
                    search!!.applyFilter();
                    val fragment = RestaurantsFragment.newInstance();
                    val args = Bundle();
                    (context as HomeActivity).setHomeListSearch(item);
                    fragment!!.setArguments(args);
                    (context as HomeActivity).commitFragment(fragment, "home")
                }
                (view.findViewById(R.id.homelist_horizontal) as DiscreteScrollView).setSlideOnFling(true);
                (view.findViewById(R.id.homelist_horizontal) as DiscreteScrollView).setAdapter(HomeListHorizontalAdapter(activity, item.restaurants!!.requireNoNulls()));
            } else {
                view = inflater.inflate(R.layout.empty_view, parent, false);
            }
        } else if (item is Restaurant) {
            view = inflater.inflate(R.layout.restaurant_list_item, parent, false);
            // Future searches prefer the reservation discount, current ones the immediate discount
            val discount: Int?
            if (Search.isFutureSearch()) {
                if (item.reservation_offer != null) {
                    discount = item.reservation_offer!!.discount;
                } else if (item.now_offer != null) {
                    discount = item.now_offer!!.discount;
                } else {
                    discount = null;
                }
            } else {
                if (item.now_offer != null) {
                    discount = item.now_offer!!.discount;
                } else {
                    // A current search with neither offer leaves discount null.
                    discount = item.reservation_offer?.discount;
                }
            }
            RestaurantAdapter.populateView(view, item, activity, discount, true, true, true);
            view.setOnClickListener() {
                val intent = Intent(context, RestaurantActivity::class.java);
                intent.putExtra("restaurant", item);
                context.startActivity(intent);
            };
        } else if (item is HomeList.VerticalHeader) {
            view = inflater.inflate(R.layout.homelist_vertical_header, parent, false);
            (view.findViewById(R.id.homelist_vertical_text) as CampaignTextView).setText(item.homeList.title);
            (view.findViewById(R.id.homelist_vertical_text) as CampaignTextView).setOnClickListener() {
                val search = item.homeList.filters
                search!!.applyFilter();
                val fragment = RestaurantsFragment.newInstance();
                val args = Bundle();
                (context as HomeActivity).setHomeListSearch(item.homeList);
                fragment!!.setArguments(args);
                (context as HomeActivity).commitFragment(fragment, "home")
            };
        } else if (item is HomeList.VerticalFooter) {
            view = inflater.inflate(R.layout.homelist_vertical_footer, parent, false);
            val drawable = (context.getResources().getDrawable(R.drawable.filter_order_background) as GradientDrawable);
            // The stroke width 2 is in raw pixels, not dp, and takes the campaign primary color.
            drawable.setStroke(2, CampaignUtil.getPrimaryColor(context!!));
            (view.findViewById(R.id.homelist_vertical_footer_text) as CampaignTextView).setBackground(drawable);
            (view.findViewById(R.id.homelist_vertical_footer_button) as FrameLayout).setOnClickListener() {
                val search = item.homeList.filters
                search!!.applyFilter();
                val fragment = RestaurantsFragment.newInstance();
                val args = Bundle();
                (context as HomeActivity).setHomeListSearch(item.homeList);
                fragment!!.setArguments(args);
                (context as HomeActivity).commitFragment(fragment, "home")
            };
        }


        return view;
    }
}
