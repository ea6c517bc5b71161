package br.com.rennetec.android.fragments

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.rennetec.android.activities.AccountActivity
import br.com.rennetec.android.activities.FilterActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.activities.SearchNameActivity
import br.com.rennetec.android.activities.SelectReservationDetailsActivity
import br.com.rennetec.android.activities.WebviewActivity
import br.com.rennetec.android.adapters.HorizontalFilterAdapter
import br.com.rennetec.android.adapters.RestaurantAdapter
import br.com.rennetec.android.listeners.RestaurantScrollListener
import br.com.rennetec.android.listeners.RestaurantSwipeActionListener
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.HomeItem
import br.com.rennetec.android.model.HomeList
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import br.com.rennetec.android.swipe.SwipeActionAdapter
import br.com.rennetec.android.utils.AnimationUtil
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.RennetecSettings
import br.com.rennetec.android.utils.ImageUtil
import br.com.rennetec.android.utils.LoadingUtil
import br.com.rennetec.android.utils.LocationUtil
import br.com.rennetec.android.utils.PreferenceUtil
import br.com.rennetec.android.views.CampaignImageView
import br.com.rennetec.android.views.CampaignTextView

import com.inaka.killertask.KillerTask
import com.squareup.picasso.Picasso
import com.wdullaer.swipeactionadapter.SwipeDirection

import java.util.Calendar

class RestaurantsFragment : Fragment() {

    var restaurantAdapter: RestaurantAdapter? = null
    var restaurantListView: ListView? = null
    var context: HomeActivity? = null;
    var scrollListener: RestaurantScrollListener? = null;
    var loadingFooter: View? = null;
    var inflater: LayoutInflater? = null;
    var fragmentView: View? = null;
    var endFooter: View? = null;
    var listHeader: View? = null;
    var page = 1;
    var homeList: HomeList? = null;
    var searchTitle: String? = null;

    companion object {
        fun newInstance(): RestaurantsFragment {
            val fragment = RestaurantsFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * A home list handed over by HomeActivity is taken once and cleared there, so a later fragment
     * starts from a plain search instead of reusing it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if ((activity as HomeActivity).homeListSearch != null) {
            homeList = (activity as HomeActivity).homeListSearch
            (activity as HomeActivity).homeListSearch = null
            searchTitle = homeList!!.title
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.inflater = inflater!!;
        context = activity as HomeActivity;
        fragmentView = inflater.inflate(br.com.rennetec.android.R.layout.app_bar_home, container, false);

        restaurantAdapter = RestaurantAdapter(context!!, this)
        restaurantListView = fragmentView!!.findViewById<ListView>(br.com.rennetec.android.R.id.restaurant_list_view);

        // The header is added before the adapter is set at 107; ListView before API 19 rejects
        // addHeaderView once an adapter is set.
        inflateListHeader();

        getSwipeAdapter(restaurantAdapter!!);
        LocationUtil.getLastLocation(context!!, true);
        // getSwipeAdapter must run before search(), because getRestaurantList dereferences
        // scrollListener, which is created there.
        Search.doSearch = false; // this search serves a pending one too
        search();
        initListFooters();
        initList();
        initToolbar();

        fragmentView!!.findViewById<LinearLayout>(br.com.rennetec.android.R.id.toolbar_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context!!.onBackPressed();
            }
        });

        fragmentView!!.findViewById<CampaignImageView>(br.com.rennetec.android.R.id.toolbar_filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FilterActivity::class.java);
                startActivity(intent)
            }
        });

        fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.toolbar_search_name).setOnClickListener {
            val intent = Intent(activity, SearchNameActivity::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val options = ActivityOptions
                        .makeSceneTransitionAnimation(
                                context!!,
                                fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.toolbar_search_name),
                                context!!.getString(br.com.rennetec.android.R.string.transition_filter_search_name))
                startActivity(intent, options.toBundle())
            } else {
                startActivity(intent)
            }
        }

        var layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        fragmentView!!.findViewById<RecyclerView>(br.com.rennetec.android.R.id.home_horizontal_filter).adapter = HorizontalFilterAdapter(activity!!);
        fragmentView!!.findViewById<RecyclerView>(br.com.rennetec.android.R.id.home_horizontal_filter).layoutManager = layoutManager;

        return fragmentView!!;
    }

    override fun onResume() {
        super.onResume();
        Search.hasRestaurantsFragment = true
        Search.isMapVisible = false;
        showAlert();
        if (Search.doSearch) {
            Search.doSearch = false;
            homeList = null; searchTitle = null; // the filters changed: no longer the home list
            search();
        }

        // The horizontal quick filters appear only while the search has default parameters.
        if (Search.isDefaultSearch()) {
            fragmentView!!.findViewById<RecyclerView>(br.com.rennetec.android.R.id.home_horizontal_filter).visibility = View.VISIBLE;
        } else {
            fragmentView!!.findViewById<RecyclerView>(br.com.rennetec.android.R.id.home_horizontal_filter).visibility = View.GONE;
        }

        fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.toolbar_filter_badge).background = CampaignUtil.getCampaignResource(activity!!, br.com.rennetec.android.R.drawable.notification_circle);
        var total = Search.getSearchBadges();

        // The badge counts active filters and is hidden at zero.
        if (total > 0) {
            fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.toolbar_filter_badge).text = total.toString();
            fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.toolbar_filter_badge).visibility = TextView.VISIBLE;
        } else {
            fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.toolbar_filter_badge).visibility = TextView.GONE;
        }

        campaignCustomization();
    }

    fun initListFooters() {
        loadingFooter = inflater!!.inflate(br.com.rennetec.android.R.layout.loading_footer, null);
        endFooter = inflater!!.inflate(br.com.rennetec.android.R.layout.restaurant_list_footer, null);
    }

    fun inflateListHeader() {
        // Added only once, so repeated searches reuse the same header and positions stay shifted
        // by exactly one.
        if (listHeader == null) {
            listHeader = inflater!!.inflate(br.com.rennetec.android.R.layout.homelist_vertical_header, null)
            restaurantListView!!.addHeaderView(listHeader)
        }

        listHeader!!.findViewById<View>(br.com.rennetec.android.R.id.homelist_vertical_divider).visibility = View.GONE
        // A title from the home list wins; otherwise the header describes the current filters.
        if (searchTitle != null)
            listHeader!!.findViewById<CampaignTextView>(br.com.rennetec.android.R.id.homelist_vertical_text).text = searchTitle
        else
            listHeader!!.findViewById<CampaignTextView>(br.com.rennetec.android.R.id.homelist_vertical_text).text = Search.formatSearchParams(activity!!)
    }

    fun initList() {
        restaurantListView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position 0 is the list header
                if (position != 0 && restaurantAdapter!!.count >= position) {
                    val homeItem = restaurantAdapter!!.getItem(position - 1)
                    if (homeItem.type == HomeItem.Type.RESTAURANT) {
                        view!!.startAnimation(AnimationUtil.getButtonClick(context!!))
                        gotoRestaurant(homeItem.restaurant as Restaurant)
                    } else {
                        openFilters();
                    }
                }
            }
        }

        fragmentView!!.findViewById<SwipeRefreshLayout>(br.com.rennetec.android.R.id.home_refresh).setColorSchemeColors(CampaignUtil.getPrimaryColor(context!!))
        fragmentView!!.findViewById<SwipeRefreshLayout>(br.com.rennetec.android.R.id.home_refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                LocationUtil.getLastLocation(context!!, true);
                search();
            }
        });
    }

    fun initToolbar() {
        fragmentView!!.findViewById<FloatingActionButton>(br.com.rennetec.android.R.id.home_fab_map).setOnClickListener {
            EventUtil.logChangeViewEvent("map");
            context!!.openMap();
        }
    }

    fun getSwipeAdapter(adapter: RestaurantAdapter) {
        val swipeListener = SwipeActionAdapter(adapter, context!!)
        swipeListener.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, br.com.rennetec.android.R.layout.swipe_now);

        swipeListener.setSwipeActionListener(RestaurantSwipeActionListener(this));
        // A far swipe needs the full row width, so in practice only the normal swipe at a quarter
        // of the width fires.
        swipeListener.setFarSwipeFraction(1f)
        swipeListener.setNormalSwipeFraction(0.25f)
        swipeListener.setListView(restaurantListView!!)

        scrollListener = RestaurantScrollListener(this);
        restaurantListView!!.setOnScrollListener(scrollListener);
        // The ListView gets the swipe wrapper, not restaurantAdapter; data changes still go
        // through restaurantAdapter.
        restaurantListView!!.adapter = swipeListener;
    }

    /**
     * Resets the adapter, its suggestion flags and the pagination before loading, so a new search
     * never appends to old results.
     */
    fun search() {
        var prop = Search.formatSearchParamsToSearchEvent();
        EventUtil.logSearchEvent(prop, "table");

        // Turned off again by the success callback or the single-page branch of getRestaurantList.
        fragmentView!!.findViewById<SwipeRefreshLayout>(br.com.rennetec.android.R.id.home_refresh).isRefreshing = true

        restaurantAdapter!!.clear();
        restaurantAdapter!!.footer = false;
        restaurantAdapter!!.suggestCuisine = false;
        restaurantAdapter!!.suggestOrder = false;
        if (scrollListener != null) {
            scrollListener!!.resetPages();
        }
        getRestaurantList();

    }

    fun openFilters() {
        EventUtil.logTabbarEvent("search");
        val intent = Intent(context, FilterActivity::class.java)
        startActivity(intent)
    }

    fun gotoRestaurant(restaurant: Restaurant) {
        val i = Intent(context!!, RestaurantActivity::class.java)
        i.putExtra("restaurant", restaurant)
        i.putExtra("from", "list")
        startActivity(i)
    }

    fun getRestaurantList() {
        fragmentView!!.findViewById<LinearLayout>(br.com.rennetec.android.R.id.restaurants_empty).visibility = View.GONE
        changePageSettings();
        inflateListHeader();
        insertPreviousRestaurants();

        // With a home list of only one page, everything is already in insertPreviousRestaurants
        // and nothing is fetched; otherwise the next page is requested.
        if (homeList == null || homeList!!.totalPages > 1)
            KillerTask<Array<Restaurant>>({ Restaurant.getRestaurantList(page, scrollListener!!.per_page, activity!!) },
                    { param ->
                        if (!isAdded) return@KillerTask Unit
                        for (restaurant in param)
                            restaurantAdapter!!.add(HomeItem(restaurant, HomeItem.Type.RESTAURANT))
                        // A short page marks the end: with per_page 20 and 12 results, no further
                        // page is requested.
                        if (param.size < scrollListener!!.per_page)
                            scrollListener!!.listHasEnded()

                        restaurantAdapter!!.notifyDataSetChanged();
                        Search.firstSearch = false;
                        fragmentView!!.findViewById<SwipeRefreshLayout>(br.com.rennetec.android.R.id.home_refresh).isRefreshing = false
                        // The empty state is shown only when neither preloaded nor fetched items
                        // exist.
                        if (restaurantAdapter!!.count == 0) {
                            showNoResultSearch();
                        }

                    }, RestaurantsFragmentShowListError(this)).go()
        else {
            // Posted so the reset runs from the view's queue, after the refresh flag set in
            // search(), even when this runs inside onCreateView.
            fragmentView!!.findViewById<SwipeRefreshLayout>(br.com.rennetec.android.R.id.home_refresh).post {
                fragmentView!!.findViewById<SwipeRefreshLayout>(br.com.rennetec.android.R.id.home_refresh).isRefreshing = false
            }
            // No fetch happens here, so the scroll listener must not ask for more pages.
            scrollListener!!.listHasEnded()
        }
    }

    fun showNoResultSearch() {
        fragmentView!!.findViewById<LinearLayout>(br.com.rennetec.android.R.id.restaurants_empty).visibility = View.VISIBLE
        fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.restaurants_empty_text).text = context!!.resources.getString(br.com.rennetec.android.R.string.home_txt_no_results, Search.formatSearchParams(context!!))
        fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.restaurants_empty_buttom).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openFilters();
            }
        })
    }

    fun showAlert() {
        var now = Calendar.getInstance();
        // One hour ago; the first alert branch reappears only if it was closed before this moment.
        now.add(Calendar.HOUR, -1);

        // This branch covers untyped or update_credit_card alerts not closed in the last hour;
        // closing them stores the time in User.closedAlertTime, not a preference.
        if (User.alert != null && (User.alert!!.type == null || User.alert!!.type == "update_credit_card") &&
                (User.closedAlertTime == null || User.closedAlertTime!!.compareTo(now) == -1)) {
            val alert = User.alert!!;

            fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert).visibility = RelativeLayout.VISIBLE;
            fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert).startAnimation(
                    AnimationUtils.loadAnimation(context!!, br.com.rennetec.android.R.anim.slide_from_bottom));

            // The literal string "null" is treated like a missing title.
            if (alert.title != null && alert.title != "" && alert.title != "null") {
                fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.home_alert_title).visibility = TextView.VISIBLE;
                fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.home_alert_title).text = alert.title;
            }

            fragmentView!!.findViewById<ImageView>(br.com.rennetec.android.R.id.home_alert_icon).visibility = ImageView.GONE;

            // The link text follows the body after one space; the span starts past that space.
            // With text "Card expired" (12 chars) and link "Update", bold underline covers indices
            // 13..19.
            val content = alert.text + " " + alert.linkText;
            val alertText = SpannableString(content)

            alertText.setSpan(UnderlineSpan(), alert.text!!.length + 1, alertText.length, 0); // set style
            alertText.setSpan(StyleSpan(Typeface.BOLD), alert.text!!.length + 1, alertText.length, 0);

            fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.home_alert_text).text = alertText;

            fragmentView!!.findViewById<ImageView>(br.com.rennetec.android.R.id.home_alert_close).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert).visibility = RelativeLayout.GONE;
                    fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert)
                            .startAnimation(AnimationUtils.loadAnimation(context!!, br.com.rennetec.android.R.anim.slide_to_bottom));
                    User.closedAlertTime = Calendar.getInstance();
                }
            })

            fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.home_alert_text).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    User.closedAlertTime = Calendar.getInstance();
                    val updateCallCenterIntent = Intent(context!!, WebviewActivity::class.java);
                    updateCallCenterIntent.putExtra("title", alert.linkText);
                    updateCallCenterIntent.putExtra("url", alert.linkUrl);
                    startActivity(updateCallCenterIntent);
                }
            });
        } else if (User.alert != null && User.alert!!.type != null) {
            val alert = User.alert!!;

            // The key is rennetecAlert plus the alert type, so once closed or tapped, an alert of
            // that type is not shown again.
            if (!PreferenceUtil.getBooleanPreference(User.userPreference, PreferenceUtil.rennetecAlert + alert.type, false)) {
                fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert).visibility = RelativeLayout.VISIBLE;
                fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert).startAnimation(
                        AnimationUtils.loadAnimation(context!!, br.com.rennetec.android.R.anim.slide_from_bottom));

                if (alert.title != null && alert.title != "" && alert.title != "null") {
                    fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.home_alert_title).visibility = TextView.VISIBLE;
                    fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.home_alert_title).text = alert.title;
                }

                val content = alert.text + " " + alert.linkText;
                val alertText = SpannableString(content)

                alertText.setSpan(UnderlineSpan(), alert.text!!.length + 1, alertText.length, 0); // set style
                alertText.setSpan(StyleSpan(Typeface.BOLD), alert.text!!.length + 1, alertText.length, 0);

                fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.home_alert_text).text = alertText;


                if (alert.imageUrl != null && alert.imageUrl != "" && alert.imageUrl != "null") {
                    fragmentView!!.findViewById<ImageView>(br.com.rennetec.android.R.id.home_alert_icon).visibility = ImageView.VISIBLE;
                    // imageUrl is a path relative to RennetecSettings.baseURL.
                    var path = RennetecSettings.baseURL + alert.imageUrl;
                    Picasso.with(context!!).load(path).into(fragmentView!!.findViewById<ImageView>(br.com.rennetec.android.R.id.home_alert_icon))
                }

                if (alert.bgColor != null && alert.bgColor != "") {
                    // bgColor must be a string Color.parseColor accepts, such as "#RRGGBB"; it
                    // throws IllegalArgumentException otherwise.
                    fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert).setBackgroundColor(Color.parseColor(alert.bgColor));
                }

                fragmentView!!.findViewById<ImageView>(br.com.rennetec.android.R.id.home_alert_close).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert)
                                .startAnimation(AnimationUtils.loadAnimation(context!!, br.com.rennetec.android.R.anim.slide_to_bottom));
                        fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert).visibility = RelativeLayout.GONE;
                        PreferenceUtil.setBooleanPreference(User.userPreference, PreferenceUtil.rennetecAlert + alert.type, true);
                    }
                });

                fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.home_alert_text).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        PreferenceUtil.setBooleanPreference(User.userPreference, PreferenceUtil.rennetecAlert + alert.type, true);
                        fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert).visibility = RelativeLayout.GONE;
                        val updateCallCenterIntent = Intent(context!!, WebviewActivity::class.java);
                        updateCallCenterIntent.putExtra("title", alert.linkText);
                        updateCallCenterIntent.putExtra("url", alert.linkUrl);
                        startActivity(updateCallCenterIntent);
                    }
                });
            }

        } else {
            fragmentView!!.findViewById<RelativeLayout>(br.com.rennetec.android.R.id.home_alert).visibility = RelativeLayout.GONE;
        }
    }

    /**
     * forceMigration sends the user to the restaurant screen; logged users get an immediate
     * reservation attempt; others log in first with afterLogin "now".
     */
    fun getReservationNow(restaurant: Restaurant) {
        if (Search.forceMigration) {
            val reserveIntent = Intent(activity, RestaurantActivity::class.java)
            reserveIntent.putExtra("restaurant", restaurant)
            startActivity(reserveIntent)
        } else
            if (User.logged) {
                KillerTask<EcardNow>({
                    LoadingUtil.addLoading(activity!!, br.com.rennetec.android.R.id.home_loading_swipe)
                    EcardNow.getReservationNow(restaurant.id!!, activity!!) },
                        { param: EcardNow ->
                            param.nextStep(activity!!);
                            LoadingUtil.removeLoading(activity!!, br.com.rennetec.android.R.id.home_loading_swipe)
                        }, { exception: Exception? ->
                    HttpBase.handleException(exception, activity);
                    LoadingUtil.removeLoading(activity!!, br.com.rennetec.android.R.id.home_loading_swipe)
                    EcardNow.goToDetails(restaurant, activity!!)
                }).go()

            } else {
                val i = Intent(activity, AccountActivity::class.java)
                i.putExtra("restaurant", restaurant);
                i.putExtra("afterLogin", "now");
                startActivity(i);
            }
    }

    fun doReservation(restaurant: Restaurant) {
        if (Search.forceMigration) {
            val reserveIntent = Intent(activity, RestaurantActivity::class.java)
            reserveIntent.putExtra("restaurant", restaurant)
            activity!!.startActivity(reserveIntent)
        } else {
            if (User.logged) {
                val i = Intent(activity, SelectReservationDetailsActivity::class.java)
                i.putExtra("restaurant", restaurant)
                // NO_HISTORY keeps the details screen off the back stack once the user leaves it.
                i.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                startActivity(i)
            } else {
                val i = Intent(activity, AccountActivity::class.java)
                i.putExtra("restaurant", restaurant)
                i.putExtra("afterLogin", "reservation")
                startActivity(i)
            }
        }
    }

    /**
     * With a home list, its page size is kept and loading resumes after its last page: currentPage
     * 1 and perPage 20 fetch page 2 of 20.
     */
    fun changePageSettings() {
        if (homeList != null) {
            scrollListener!!.per_page = homeList!!.perPage;
            page = homeList!!.currentPage + 1;
        }
    }

    fun insertPreviousRestaurants() {
        if (homeList != null)
            // homeList.restaurants must be non-null whenever homeList is set.
            for (restaurant in homeList!!.restaurants!!)
                restaurantAdapter!!.add(HomeItem(restaurant, HomeItem.Type.RESTAURANT))
        else
            restaurantAdapter!!.clear();
    }


    /**
     * Runs on every resume so campaign-specific drawables replace the layout defaults; endFooter
     * must already exist from initListFooters.
     */
    fun campaignCustomization() {
        endFooter!!.findViewById<TextView>(br.com.rennetec.android.R.id.footer_search_more).background = ImageUtil.getBottomButtom(context!!);
        fragmentView!!.findViewById<TextView>(br.com.rennetec.android.R.id.restaurants_empty_buttom).background = ImageUtil.getBottomButtom(context!!);
        fragmentView!!.findViewById<FloatingActionButton>(br.com.rennetec.android.R.id.home_fab_map).setImageDrawable(CampaignUtil.getCampaignResource(activity!!, br.com.rennetec.android.R.drawable.ic_maps));
    }
}
