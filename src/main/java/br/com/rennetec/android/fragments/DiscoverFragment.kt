/*
 * Shows restaurant home lists in a swipeable list, with toolbar shortcuts to the filter and
 * name-search screens, a map button and a horizontal filter strip. onCreateView builds the views,
 * wraps the HomeListAdapter in a DiscoverSwipeActionAdapter and starts the first load.
 * Pull-to-refresh and checkCityAndReload reload through getHomeLists, which runs a KillerTask and
 * flattens its results into the adapter, and onPause cancels any pending task. getReservationNow
 * and doReservation send a restaurant to the restaurant screen, the reservation flow or the
 * account screen, depending on Search.forceMigration and User.logged. discoverView is assigned in
 * onCreateView and dereferenced with !! everywhere else, so every other method relies on
 * onCreateView having run first.
 */
package br.com.rennetec.android.fragments

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.AccountActivity
import br.com.rennetec.android.activities.FilterActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.activities.SearchNameActivity
import br.com.rennetec.android.activities.SelectReservationDetailsActivity
import br.com.rennetec.android.adapters.HomeListAdapter
import br.com.rennetec.android.adapters.HorizontalFilterAdapter
import br.com.rennetec.android.listeners.DiscoverSwipeActionListener
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.Filter
import br.com.rennetec.android.model.HomeList
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import br.com.rennetec.android.swipe.DiscoverSwipeActionAdapter
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.LoadingUtil
import br.com.rennetec.android.views.CampaignImageView

import com.inaka.killertask.KillerTask
import com.wdullaer.swipeactionadapter.SwipeDirection

class DiscoverFragment : Fragment() {

    /**
     * Holds flattened rows (horizontal lists, vertical headers, restaurants, footers), assigned in
     * onCreateView and used with !! afterwards.
     */
    var adapter: HomeListAdapter?=null
    var discoverView: View?=null
    /**
     * Kept so that onPause can cancel it while it is still in flight.
     */
    var task: KillerTask<Array<HomeList>>?=null
    var cityTask: KillerTask<Boolean>?=null
    /**
     * City captured when the last request started, which checkCityAndReload compares with the
     * current Search.city.
     */
    var homeCity: Filter?=null
    var firstSearch: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        discoverView = inflater!!.inflate(R.layout.fragment_discover, container, false)
        discoverView!!.findViewById<LinearLayout>(R.id.toolbar_back).visibility = View.GONE
        discoverView!!.findViewById<CampaignImageView>(R.id.toolbar_filter).setOnClickListener {
            val intent = Intent(activity, FilterActivity::class.java)
            startActivity(intent)
        }

        adapter = HomeListAdapter(activity)
        // Must run after discoverView is assigned, because it looks up the list view inside it.
        getSwipeAdapter(adapter!!)

        discoverView!!.findViewById<FloatingActionButton>(R.id.discover_fab).setOnClickListener {
            EventUtil.logChangeViewEvent("map")
            (context!! as HomeActivity).openMap()
        }

        discoverView!!.findViewById<TextView>(R.id.toolbar_search_name).setOnClickListener {
            val intent = Intent(activity, SearchNameActivity::class.java)
            // Scene transitions need API 21; the search text view is shared under the transition
            // name string so the next screen can animate it, and older versions start without
            // animation.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                var view = discoverView!!.findViewById<TextView>(R.id.toolbar_search_name)
                val bundle = ActivityOptions.makeSceneTransitionAnimation((context!! as Activity), view, context.getString(R.string.transition_filter_search_name)).toBundle()
                startActivity(intent, bundle)
            } else {
                startActivity(intent)
            }
       }

        discoverView!!.findViewById<FloatingActionButton>(R.id.discover_fab).setImageDrawable(CampaignUtil.getCampaignResource(activity, R.drawable.ic_maps))

        val rvHorizontal = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        discoverView!!.findViewById<RecyclerView>(R.id.discover_horizontal_filter).adapter = HorizontalFilterAdapter(activity)
        discoverView!!.findViewById<RecyclerView>(R.id.discover_horizontal_filter).layoutManager = rvHorizontal

        // Loads once each time the view is created; the refresh listener below repeats the same
        // load.
        getHomeLists()
        discoverView!!.findViewById<SwipeRefreshLayout>(R.id.discover_refresh).setOnRefreshListener {
            getHomeLists()
        }

        return discoverView!!
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume so the campaign colour is read again each time the screen returns.
        discoverView!!.findViewById<SwipeRefreshLayout>(R.id.discover_refresh).setColorSchemeColors(CampaignUtil.getPrimaryColor(context!!))

        Search.hasRestaurantsFragment = false
        Search.isMapVisible = false

        // The badge appears only for a positive count, so 3 shows "3", while zero hides it.
        var count = Search.getSearchBadges()
        if(count > 0) {
            discoverView!!.findViewById<TextView>(R.id.toolbar_filter_badge).text = count.toString()
            discoverView!!.findViewById<TextView>(R.id.toolbar_filter_badge).visibility = View.VISIBLE
        } else
            discoverView!!.findViewById<TextView>(R.id.toolbar_filter_badge).visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here keeps the callbacks from touching views after the fragment pauses.
        if(task != null) task!!.cancel()
        if(cityTask != null) cityTask!!.cancel()
    }

    // Reloads when the searched city changed or nothing has been loaded yet
    fun checkCityAndReload() {
        // Reloads when a city was recorded and differs from the current one, or when there are no
        // rows; with homeCity null and rows present, nothing happens.
        if((homeCity != null && homeCity != Search.city) || adapter!!.isEmpty)
            getHomeLists()
    }

    fun getHomeLists() {
        // The spinner starts and the old rows are cleared before the request, so stale lists don't
        // stay on screen during the load.
        discoverView!!.findViewById<SwipeRefreshLayout>(R.id.discover_refresh).isRefreshing = true
        adapter!!.clear()
        task = KillerTask<Array<HomeList>>( {
            Log.d("APICALL", javaClass.name + " Request")
            // The city is recorded when the request begins, before the fetch, so a failed load
            // still updates homeCity.
            homeCity = Search.city
            HomeList.getHomeLists(activity)
        }, {
            // Example: a horizontal list adds one row, and a vertical list with 3 restaurants adds
            // 5 rows (header, 3 restaurants, footer).
            for(list in it) {
                if (list.type == HomeList.TYPE_HORIZONTAL) {
                    adapter!!.add(list)
                } else {
                    adapter!!.add(HomeList.VerticalHeader(list))
                    // Each vertical list must carry a non-null restaurant array, or the !! throws.
                    for (restaurant in list.restaurants!!)
                        adapter!!.add(restaurant)
                    adapter!!.add(HomeList.VerticalFooter(list))
                }
            }

            discoverView!!.findViewById<SwipeRefreshLayout>(R.id.discover_refresh).isRefreshing = false
            // Notifies once, after every row has been added.
            adapter!!.notifyDataSetChanged()
        }, {
            // On failure the spinner stops and the exception goes to HttpBase, leaving the cleared
            // list empty.
            discoverView!!.findViewById<SwipeRefreshLayout>(R.id.discover_refresh).isRefreshing = false
            HttpBase.handleException(it, activity)
        })

        task!!.go()
    }

    fun getSwipeAdapter(adapter: HomeListAdapter) {
        var adapterWrapper = DiscoverSwipeActionAdapter(adapter, activity!!)
        // A background layout is registered only for the normal left swipe.
        adapterWrapper.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.swipe_now)
        adapterWrapper.setSwipeActionListener(DiscoverSwipeActionListener(this))
        // A far swipe needs the full row width, while a normal swipe triggers at a quarter of it.
        adapterWrapper.setFarSwipeFraction(1f)
        adapterWrapper.setNormalSwipeFraction(0.25f)
        adapterWrapper.setListView(discoverView!!.findViewById<ListView>(R.id.discover_list))
        // The wrapper, not the HomeListAdapter, becomes the list's adapter, so swipes pass through
        // it.
        discoverView!!.findViewById<ListView>(R.id.discover_list).adapter = adapterWrapper
    }

    fun getReservationNow(restaurant: Restaurant) {
        // forceMigration takes precedence over the login state and always opens the restaurant
        // screen.
        if(Search.forceMigration) {
            val intent = Intent(context, RestaurantActivity::class.java)
            intent.putExtra("restaurant", restaurant)
            startActivity(intent)

        } else if (User.logged) {
            // On success the returned EcardNow decides the next step; on failure it falls back to
            // the restaurant details, and both paths remove the loading view.
            KillerTask<EcardNow>({
                LoadingUtil.addLoading(activity, R.id.home_loading_swipe)
                EcardNow.getReservationNow(restaurant.id!!, activity)
            }, {
                it.nextStep(activity)
                LoadingUtil.removeLoading(activity, R.id.home_loading_swipe)

            }, {
                HttpBase.handleException(it, activity)
                LoadingUtil.removeLoading(activity, R.id.home_loading_swipe)
                EcardNow.goToDetails(restaurant, activity)

            }).go()

        } else {
            val intent = Intent(activity, AccountActivity::class.java)
            intent.putExtra("restaurant", restaurant)
            // Tags the login request with "now", whereas doReservation uses "reservation".
            intent.putExtra("afterLogin", "now")
            startActivity(intent)
        }
    }

    fun doReservation(restaurant: Restaurant) {
        if(Search.forceMigration) {
            val intent = Intent(context, RestaurantActivity::class.java)
            intent.putExtra("restaurant", restaurant)
            startActivity(intent)

        } else if (User.logged) {
            val intent = Intent(activity, SelectReservationDetailsActivity::class.java)
            intent.putExtra("restaurant", restaurant)
            // NO_HISTORY keeps the reservation-details screen off the back stack once the user
            // leaves it.
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            startActivity(intent)

        } else {
            val intent = Intent(activity, AccountActivity::class.java)
            intent.putExtra("restaurant", restaurant)
            intent.putExtra("afterLogin", "reservation")
            startActivity(intent)
        }
    }

    companion object {
        /**
         * Attaches an empty arguments Bundle; no arguments are read in this fragment.
         */
        fun newInstance(): DiscoverFragment {
            val fragment = DiscoverFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
