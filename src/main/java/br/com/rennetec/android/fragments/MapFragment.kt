package br.com.rennetec.android.fragments

import android.Manifest
import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.FilterActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.SearchNameActivity
import br.com.rennetec.android.adapters.HorizontalFilterAdapter
import br.com.rennetec.android.adapters.MapAdapter
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.LocationUtil
import br.com.rennetec.android.views.CampaignImageView
import br.com.rennetec.android.views.CampaignProgressBar
import br.com.rennetec.android.views.CampaignTextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.ui.IconGenerator
import com.inaka.killertask.KillerTask

class MapFragment : Fragment(), OnMapReadyCallback {

    var mapView: View? = null

    var firstload = true
    var restaurantList: MutableList<MapRestaurant> = ArrayList<MapRestaurant>()
    var selectedRestaurant: MapRestaurant? = null
    var context: HomeActivity? = null
    var iconFactory: IconGenerator? = null
    var mMap: GoogleMap? = null
    var pagerHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Search.isMapVisible = true
        // The map is not ready until onMapReady, and doSearch needs mMap. Clearing the flag stops
        // the first onResume from searching, since onMapReady runs the first search itself.
        Search.doMapSearch = false
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mapView = inflater!!.inflate(R.layout.activity_map, container, false)
        context = this.activity as HomeActivity

        val mapViewObject = mapView!!.findViewById<MapView>(R.id.map)
        // The MapView is driven by hand here rather than from the fragment's own lifecycle, so it
        // is created and resumed at once. Without these calls the map would not render;
        // onDestroyView makes the matching onDestroy call.
        mapViewObject.onCreate(null)
        mapViewObject.onResume()

        mapViewObject.getMapAsync(this)

        mapView!!.findViewById<CampaignProgressBar>(R.id.map_loading).visibility = View.VISIBLE

        iconFactory = IconGenerator(context)

        initializeListeners()

        pagerHeight = mapView!!.findViewById<ViewPager>(R.id.view_pager).layoutParams.height
        // The pager's layout height is saved and then collapsed to 0, so the card strip stays
        // hidden until a search returns results. updateMapAdapter puts the saved height back.
        mapView!!.findViewById<ViewPager>(R.id.view_pager).layoutParams.height = 0

        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mapView!!.findViewById<RecyclerView>(R.id.map_horizontal_filter).adapter = HorizontalFilterAdapter(activity!!)
        mapView!!.findViewById<RecyclerView>(R.id.map_horizontal_filter).layoutManager = linearLayoutManager

        return mapView!!
    }

    override fun onResume() {
        super.onResume()

        Search.isMapVisible = true
        if (Search.doMapSearch) {
            // The flag is cleared before searching, so a pending request runs once per resume.
            Search.doMapSearch = false
            doSearch()
        }

        //adiciona badge no filtro
        if (Search.isDefaultSearch()) {
            mapView!!.findViewById<RecyclerView>(R.id.map_horizontal_filter).visibility = View.VISIBLE
        } else {
            mapView!!.findViewById<RecyclerView>(R.id.map_horizontal_filter).visibility = View.GONE
        }

        val badgeText = mapView!!.findViewById<TextView>(R.id.toolbar_filter_badge)
        badgeText.background = CampaignUtil.getCampaignResource(activity!!, R.drawable.notification_circle)
        val badges = Search.getSearchBadges()

        // The badge shows the number of active filters and is hidden when that number is zero.
        if (badges > 0) {
            mapView!!.findViewById<TextView>(R.id.toolbar_filter_badge).text = badges.toString()
            mapView!!.findViewById<TextView>(R.id.toolbar_filter_badge).visibility = View.VISIBLE
        } else {
            mapView!!.findViewById<TextView>(R.id.toolbar_filter_badge).visibility = View.GONE
        }

        campaignCustomization()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView!!.findViewById<MapView>(R.id.map).onDestroy()
    }

    companion object {

        fun newInstance(): MapFragment {
            val fragment = MapFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    class MapRestaurant(restaurant: Restaurant?, marker: Marker?, markerSelected: Marker?) {
        val restaurant: Restaurant?
        val marker: Marker?
        val markerSelected: Marker?

        init {

            this.restaurant = restaurant
            this.marker = marker
            this.markerSelected = markerSelected
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mapView!!.findViewById<CampaignProgressBar>(R.id.map_loading).visibility = View.GONE

        mMap = googleMap
        mMap!!.uiSettings.isRotateGesturesEnabled = false

        if (ContextCompat.checkSelfPermission(MainApplication.apllicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap!!.uiSettings.isMyLocationButtonEnabled = true
            mMap!!.isMyLocationEnabled = true
        }

        val latLng: LatLng
        if (LocationUtil.getLatitude() != null) {
            latLng = LatLng(LocationUtil.getLatitude()!!, LocationUtil.getLongitude()!!)
        } else {
            //São Paulo, Brasil
            latLng = LatLng(-23.550520, -46.633309)
        }


        // The camera must be moved before the visible region is read, so the first search covers
        // the zoom-15 view around the user or the fallback point.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        val latLngBounds = mMap!!.projection.visibleRegion.latLngBounds
        val top = latLngBounds.northeast
        val bot = latLngBounds.southwest
        search(top, bot)

        mMap!!.setOnCameraChangeListener { cameraPosition ->
            if (!firstload) {
                mapView!!.findViewById<CampaignTextView>(R.id.map_search_area).visibility = View.VISIBLE
            } else {
                firstload = false
            }
        }

        mapView!!.findViewById<CampaignTextView>(R.id.map_search_area).setOnClickListener {
            val mapBounds = mMap!!.projection.visibleRegion.latLngBounds
            search(mapBounds.northeast, mapBounds.southwest)
            mapView!!.findViewById<CampaignTextView>(R.id.map_search_area).visibility = View.INVISIBLE
        }

        // The click only changes the pager page; onPageSelected then swaps the markers. Returning
        // true consumes the event, so the map's default click handling does not run.
        mMap!!.setOnMarkerClickListener { marker ->
            val selected = getMapRestaurant(marker)
            val i = restaurantList.indexOf(selected)
            mapView!!.findViewById<ViewPager>(R.id.view_pager).currentItem = i
            marker.hideInfoWindow()
            true
        }
    }

    fun initializeListeners() {
        mapView!!.findViewById<FloatingActionButton>(R.id.map_fab_home).setOnClickListener {
            EventUtil.logChangeViewEvent("list")
            context!!.onBackPressed()
        }

        mapView!!.findViewById<CampaignImageView>(R.id.toolbar_filter).setOnClickListener {
            val intent = Intent(activity, FilterActivity::class.java)
            startActivity(intent)
        }

        mapView!!.findViewById<LinearLayout>(R.id.toolbar_back).setOnClickListener {
            context!!.onBackPressed()
        }

        mapView!!.findViewById<TextView>(R.id.toolbar_search_name).setOnClickListener {
            val intent = Intent(activity, SearchNameActivity::class.java)
            //with transition

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val search = mapView!!.findViewById<TextView>(R.id.toolbar_search_name)
                val transitionName = context!!.getString(R.string.transition_filter_search_name)
                val options = ActivityOptions.makeSceneTransitionAnimation(
                        context!!, search, transitionName)
                startActivity(intent, options.toBundle())
            } else {
                startActivity(intent)
            }
        }
        mapView!!.findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Pager positions match restaurantList indices because both are filled in the same
                // order.
                updateSelectedRestaurant(restaurantList[position])
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }

    fun RelativeLayout.LayoutParams.sameBottomWith(v: View) {
        this.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, v.id)
    }

    fun updateMapAdapter() {
        mapView!!.findViewById<ViewPager>(R.id.view_pager).clipToPadding = false
        // The page margin is in pixels.
        mapView!!.findViewById<ViewPager>(R.id.view_pager).pageMargin = 12
        mapView!!.findViewById<ViewPager>(R.id.view_pager).adapter = MapAdapter(context!!, restaurantList)
        if (restaurantList.size > 0) {
            mapView!!.findViewById<ViewPager>(R.id.view_pager).layoutParams.height = pagerHeight
            // The selection is set to the new first item before the swap. That way the "previous
            // selection" branch never touches markers from the old list, which mMap.clear() has
            // already removed.
            selectedRestaurant = restaurantList[0]
            updateSelectedRestaurant(selectedRestaurant!!)
        } else {
            mapView!!.findViewById<ViewPager>(R.id.view_pager).layoutParams.height = 0
        }
    }

    /**
     * Each restaurant has two markers at the same spot, and exactly one of them is visible. This
     * hides the old pair's highlighted marker, shows the new one's, and opens its info window.
     */
    fun updateSelectedRestaurant(r: MapRestaurant) {
        if (selectedRestaurant != null) {
            selectedRestaurant!!.markerSelected!!.isVisible = false
            selectedRestaurant!!.marker!!.isVisible = true
        }
        r.marker!!.isVisible = false
        r.markerSelected!!.isVisible = true
        r.markerSelected.showInfoWindow()
        selectedRestaurant = r
    }

    fun doSearch() {
        val latLngBounds = mMap!!.projection.visibleRegion.latLngBounds
        val top = latLngBounds.northeast
        val bot = latLngBounds.southwest
        search(top, bot)
        mapView!!.findViewById<CampaignTextView>(R.id.map_search_area).visibility = View.GONE
    }

    protected fun search(top: LatLng, bot: LatLng) {
        // If any corner coordinate is exactly 0.0, the bounds are treated as unusable, and neither
        // the request nor the search event is sent.
        if (top.latitude != 0.0 && top.longitude != 0.0 && bot.latitude != 0.0 && bot.longitude != 0.0) {
            getRestaurantList(top, bot)
            val search = Search.formatSearchParamsToSearchEvent()
            EventUtil.logSearchEvent(search, "table")
        }
    }

    fun getRestaurantList(top: LatLng, bot: LatLng) {
        mapView!!.findViewById<CampaignProgressBar>(R.id.map_loading).visibility = View.VISIBLE
        KillerTask({
            Restaurant.getRestaurantMapList(top, bot, context!!)
        }, { result ->
            if (isAdded) {
                mapView!!.findViewById<CampaignProgressBar>(R.id.map_loading).visibility = View.GONE
                // The map and the list are cleared together so that markers, list entries and
                // pager pages stay in step.
                mMap!!.clear()
                restaurantList.clear()

                for (r in result) {
                    val latLng = LatLng(r.latitude!!, r.longitude!!)

                    // The label text style depends on the campaign's primary color, with a default
                    // style for any other color or no campaign.
                    when {
                        User.campaign != null && User.campaign!!.primaryColor == "#D52B1E" -> {
                            iconFactory!!.setTextAppearance(R.style.iconGenTextClaro)
                        }
                        User.campaign != null && User.campaign!!.primaryColor == "#026CB6" -> {
                            iconFactory!!.setTextAppearance(R.style.iconGenTextAzul)
                        }
                        else -> {
                            iconFactory!!.setTextAppearance(R.style.iconGenText)
                        }
                    }

                    // iconFactory is shared, and the selected variant below changes its color and
                    // style. Both are reset before each normal icon.
                    iconFactory!!.setColor(resources.getColor(R.color.white))

                    // The discount comes from the current offer when there is one, otherwise from
                    // the reservation offer. A discount of 30 gives the label "30%".
                    val discount = if (r.now_offer != null) r.now_offer!!.discount else r.reservation_offer!!.discount

                    val marker = mMap!!.addMarker(MarkerOptions()
                            .position(latLng)
                            .title(r.name)
                            .icon(BitmapDescriptorFactory.fromBitmap(iconFactory!!.makeIcon(discount?.toString() + "%")))
                            .anchor(iconFactory!!.anchorU, iconFactory!!.anchorV))

                    iconFactory!!.setColor(CampaignUtil.getPrimaryColor(context!!))
                    iconFactory!!.setTextAppearance(R.style.iconSelectedText)
                    val markerSelected = mMap!!.addMarker(MarkerOptions()
                            .position(latLng)
                            .title(r.name)
                            .icon(BitmapDescriptorFactory.fromBitmap(iconFactory!!.makeIcon(discount?.toString() + "%")))
                            .anchor(iconFactory!!.anchorU, iconFactory!!.anchorV))

                    // The highlighted marker starts hidden and is shown only by
                    // updateSelectedRestaurant.
                    markerSelected.isVisible = false

                    restaurantList.add(MapRestaurant(r, marker, markerSelected))
                }
                updateMapAdapter()
            }
        }, { e ->
            if (isAdded) {
                HttpBase.handleException(e, context!!)
            }
        }).go()
    }

    /**
     * A marker matches a restaurant through either of its two markers. Null is returned when no
     * entry holds it.
     */
    fun getMapRestaurant(marker: Marker): MapRestaurant? {
        for (r in restaurantList) {
            if (r.marker!! == marker || r.markerSelected!! == marker) {
                return r
            }
        }
        return null
    }

    fun campaignCustomization() {
        val button = mapView!!.findViewById<FloatingActionButton>(R.id.map_fab_home)
        button.setImageDrawable(CampaignUtil.getCampaignResource(activity!!, R.drawable.ic_home))
    }
}
