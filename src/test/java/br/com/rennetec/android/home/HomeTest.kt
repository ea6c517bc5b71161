package br.com.rennetec.android.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import br.com.rennetec.android.R
import br.com.rennetec.android.Screen
import br.com.rennetec.android.ServerTest
import br.com.rennetec.android.activities.FilterActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.MainActivity
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.activities.SearchNameActivity
import br.com.rennetec.android.adapters.FilterAdapter
import br.com.rennetec.android.fragments.DiscoverFragment
import br.com.rennetec.android.fragments.RestaurantsFragment
import br.com.rennetec.android.model.Filter
import br.com.rennetec.android.model.HomeItem
import br.com.rennetec.android.model.HomeList
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HomeTest : ServerTest() {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun defaultSearch() {
        // `Search` holds its state in static fields, so each test starts from the same defaults
        // whatever the previous one left.
        Search.cleanFilters()
        Search.hasRestaurantsFragment = false
        Search.isMapVisible = false
        Search.doSearch = false
        Search.doMapSearch = false
    }

    /**
     * The home screen loads its lists asynchronously, so it settles before being returned.
     */
    fun home(): ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup().also { Screen.settle() }

    /**
     * Drains every queued intent; the sequence ends at the first null. Calling it also empties the
     * queue for the next check.
     */
    fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Depth-first over shown views only, matching the whole text exactly. Hidden subtrees are
     * never searched.
     */
    fun find(v: View, text: String): View? = if (!v.isShown) null else if (v is TextView && v.text.toString() == text) v
        else if (v is ViewGroup) (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull() else null

    fun tap(a: Activity, text: String) {
        var v = find(a.window.decorView, text) ?: throw AssertionError("no \"$text\" in " + Screen.texts(a))
        // Climbs to the nearest ancestor with a click listener. If none has one, the cast fails at
        // the root.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        Screen.settle()
    }

    fun list(home: HomeActivity) = (home.supportFragmentManager.findFragmentById(R.id.home_container) as RestaurantsFragment).restaurantAdapter!!

    /**
     * Rows without a restaurant, such as the footer, are left out.
     */
    fun names(home: HomeActivity) = (0 until list(home).count).mapNotNull { list(home).getItem(it).restaurant?.name }

    /**
     * Robolectric only records started intents, so the named activity is built here from the
     * intent.
     */
    fun open(intent: Intent): Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        .setup().get().also { Screen.settle() }

    @Test
    fun mainOpensTheDiscoverListsAndTheRestaurantItWasGiven() {
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("restaurant", Restaurant(3)).putExtra("action", "restaurant")).setup()
        Screen.settle()
        val home = Screen.next() as HomeActivity
        // `single` also proves the restaurant screen was opened exactly once.
        val restaurant = started().single { it.component!!.className == RestaurantActivity::class.java.name }
        assertEquals(3, (restaurant.getSerializableExtra("restaurant") as Restaurant).id)

        val discover = home.findViewById<ListView>(R.id.discover_list).adapter
        val items = (0 until discover.count).map { discover.getItem(it) }
        assertEquals(listOf("Os mais bem avaliados", "Desconto agora", "Para o almoço", "Cozinha brasileira", "Até R$ 50"),
            items.filterIsInstance<HomeList>().map { it.title })
        val header = items.indexOfFirst { it is HomeList.VerticalHeader }
        assertEquals("Todos os restaurantes", (items[header] as HomeList.VerticalHeader).homeList.title)
        // A vertical list is laid out as its header, two restaurants, then its footer.
        assertTrue(items[header + 1] is Restaurant && items[header + 2] is Restaurant && items[header + 3] is HomeList.VerticalFooter)
        assertTrue(Screen.texts(home).contains("Os mais bem avaliados"))

        // a restaurant row opens its restaurant
        val row = discover.getView(header + 1, null, home.findViewById(R.id.discover_list)) as ViewGroup
        row.getChildAt(row.childCount - 1).performClick()
        // `started()` above emptied the queue, so only this click's intent is left.
        val opened = started().single()
        assertEquals((items[header + 1] as Restaurant).id, (opened.getSerializableExtra("restaurant") as Restaurant).id)
    }

    @Test
    fun quickFilterOpensTheMatchingList() {
        val home = home().get()
        tap(home, "Italiana")
        assertEquals(listOf("Cantina Bella Nonna"), names(home))
        assertEquals(HomeItem.Type.FOOTER, list(home).getItem(list(home).count - 1).type)
        // 5 is the cuisine id the server receives for the quick filter tapped above.
        assertTrue(server.requests().any { it.contains("rennetec/restaurants?") && it.contains("cuisine_id[]=5") })
        val texts = Screen.texts(home)
        assertTrue(texts.contains("Cantina Bella Nonna"))
        assertTrue(texts.contains("1"))
    }

    /** A restaurant with neither a reservation nor a "now" offer. */
    fun withoutOffers() = Restaurant.parseJson(JSONObject("""{"id":13,"name":"Bar Novo","neighbourhood":"Pinheiros"}"""))

    @Test
    fun aHomeRowWithoutOffersShowsNoDiscount() {
        val home = home().get()
        (home.supportFragmentManager.findFragmentById(R.id.home_container) as DiscoverFragment).adapter!!.add(withoutOffers())
        val discover = home.findViewById<ListView>(R.id.discover_list)
        val row = discover.adapter.getView(discover.adapter.count - 1, null, discover)
        // `INVISIBLE`, not `GONE`: the discount view keeps its space in the row.
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.list_restaurant_discount).visibility)
    }

    @Test
    fun aListRowWithoutOffersShowsNoDiscount() {
        val home = home().get()
        tap(home, "Italiana")
        // Put at the top so position 0 is the row without offers.
        list(home).insert(HomeItem(withoutOffers(), HomeItem.Type.RESTAURANT), 0)
        val row = list(home).getView(0, null, home.findViewById(R.id.restaurant_list_view))
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.list_restaurant_discount).visibility)
    }

    @Test
    fun seeAllPagesThroughTheList() {
        val home = home().get()
        seeAll(home)
        // scrolling to the end loads the next page, until a short one
        scrollToEnd(home)
        // One request of 50 gives the full set to compare the paged list against.
        val all = Restaurant.getRestaurantList(1, 50, home).map { it.name }
        assertEquals(all.sorted(), names(home).sorted())
        assertEquals(HomeItem.Type.FOOTER, list(home).getItem(list(home).count - 1).type)
        // The list pages two restaurants at a time, so a second page was requested.
        assertTrue(server.requests().any { it.contains("page=2&per_page=2") })
    }

    @Test
    fun pagesThatFailedToLoadAreAskedForAgain() {
        val home = home().get()
        val network = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = network.activeNetworkInfo
        // Offline, the pages asked for by scrolling fail.
        shadowOf(network).setActiveNetworkInfo(null)
        seeAll(home)
        scrollToEnd(home)
        shadowOf(network).setActiveNetworkInfo(online)
        // Back online, scrolling again must fetch the pages that failed.
        scrollToEnd(home)
        assertEquals(Restaurant.getRestaurantList(1, 50, home).map { it.name }.sorted(), names(home).sorted())
    }

    fun seeAll(home: HomeActivity) {
        val discover = home.findViewById<ListView>(R.id.discover_list).adapter
        val footer = (0 until discover.count).first { discover.getItem(it) is HomeList.VerticalFooter }
        discover.getView(footer, null, home.findViewById(R.id.discover_list)).findViewById<View>(R.id.homelist_vertical_footer_button).performClick()
        Screen.settle()
    }

    fun scrollToEnd(home: HomeActivity) {
        val rows = home.findViewById<ListView>(R.id.restaurant_list_view)
        // Each round can load one more page. The 100 ms idle runs what scrolling posted before
        // settling.
        repeat(3) {
            rows.setSelection(rows.count - 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Screen.settle()
        }
    }

    fun applyFilter(controller: ActivityController<HomeActivity>, cuisine: String) {
        controller.get().findViewById<View>(R.id.toolbar_filter).performClick()
        val filter = open(started().first()) as FilterActivity
        tap(filter, cuisine)
        filter.findViewById<View>(R.id.filter_apply).performClick()
        // The home screen reads the filter when it resumes, so pause and resume stand in for
        // returning from the filter screen.
        controller.pause().resume()
        Screen.settle()
    }

    @Test
    fun aNewSearchAfterTheFooterShowsTheNewResults() {
        val controller = home()
        val home = controller.get()
        seeAll(home)
        scrollToEnd(home) // the footer row is on the screen
        applyFilter(controller, "Italiana")
        scrollToEnd(home)
        // The last list request must carry the new filter rather than paging the old search.
        assertTrue(server.requests().last { it.contains("rennetec/restaurants?") }.contains("cuisine_id[]=5"))
        assertTrue(Screen.texts(home).contains(names(home).last()))
    }

    @Test
    fun pullToRefreshAsksForTheFirstPageAgain() {
        val home = home().get()
        tap(home, "Jantar")
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.home_refresh)
        assertFalse(refresh.isRefreshing)
        val firstPages = { server.requests().count { it.contains("rennetec/restaurants?") && it.contains("page=1&") } }
        val before = firstPages()
        // A drag from y 10 to 400, down, move and up, is a pull far enough to refresh.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f))
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        Screen.settle()
        // Exactly one more first-page request, so refreshing neither skips the request nor repeats
        // it.
        assertEquals(before + 1, firstPages())
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun backFromAFilteredMapTheListShowsEachRestaurantOnce() {
        val controller = home()
        val home = controller.get()
        tap(home, "Jantar")
        home.findViewById<View>(R.id.home_fab_map).performClick()
        Screen.settle()
        applyFilter(controller, "Italiana")
        home.onBackPressed()
        Screen.settle()
        // Each restaurant appears once after coming back from the filtered map.
        assertEquals(listOf("Cantina Bella Nonna"), names(home))
    }

    @Test
    fun aFilterAppliedOnAHomeListShowsOnlyTheMatchingRestaurants() {
        val controller = home()
        val home = controller.get()
        val discover = home.findViewById<ListView>(R.id.discover_list).adapter
        val cheap = (0 until discover.count).first { (discover.getItem(it) as? HomeList)?.title == "Até R$ 50" }
        discover.getView(cheap, null, home.findViewById(R.id.discover_list)).findViewById<View>(R.id.homelist_header).performClick()
        Screen.settle()
        assertEquals((discover.getItem(cheap) as HomeList).restaurants!!.map { it!!.name }, names(home))
        applyFilter(controller, "Brasileira")
        assertEquals(listOf("Boteco do Zé"), names(home))
        // Applying a filter leaves the home list it started from, so its title is no longer on
        // screen.
        assertFalse(Screen.texts(home).contains("Até R$ 50"))
    }

    @Test
    fun filterChangesTheResults() {
        val controller = home()
        val home = controller.get()
        tap(home, "Italiana")
        home.findViewById<View>(R.id.toolbar_filter).performClick()
        val filter = open(started().first()) as FilterActivity
        for (t in listOf("Ordenar por", "Pessoas", "Horário", "Cozinha", "Categoria", "Preço", "Cidade", "Bairro"))
            assertTrue(t, Screen.texts(filter).contains(t))
        // The quick filter already selected this cuisine, so the tap turns it off.
        tap(filter, "Italiana") // off again
        tap(filter, "Ver mais") // the whole list of cuisines, with counts
        assertTrue(Screen.texts(filter).contains("Brasileira (1)"))
        val cuisines = filter.findViewById<ListView>(R.id.select_filter_list)
        val brasileira = (0 until cuisines.adapter.count).first { (cuisines.adapter.getItem(it) as Filter).name == "Brasileira" }
        cuisines.performItemClick(cuisines.adapter.getView(brasileira, null, cuisines), brasileira, 0)
        filter.findViewById<View>(R.id.filterlist_apply).performClick()
        Screen.settle()
        assertEquals(listOf("Brasileira"), filter.filterSearch.cuisines!!.map { it.name })
        filter.findViewById<View>(R.id.filter_apply).performClick()
        assertTrue(filter.isFinishing)
        controller.pause().resume()
        Screen.settle()
        assertEquals(listOf("Boteco do Zé"), names(home))
    }

    @Test
    fun fastScrollToALetterLandsOnItsFirstFilter() {
        home().get().findViewById<View>(R.id.toolbar_filter).performClick()
        val filter = open(started().first()) as FilterActivity
        filter.openFilter("category")
        Screen.settle()
        val categories = filter.findViewById<ListView>(R.id.select_filter_list).adapter as FilterAdapter
        val first = (0 until categories.count).first { categories.getItem(it).name.startsWith("A") }
        // The section for "A" must lead to the first filter starting with "A".
        assertEquals(first, categories.getPositionForSection(categories.sections.indexOf("A")))
    }

    @Test
    fun aFilterListThatFailsToLoadStopsItsSpinner() {
        val home = home().get()
        home.findViewById<View>(R.id.toolbar_filter).performClick()
        val filter = open(started().first()) as FilterActivity
        // Set before "Ver mais", so loading the full list fails.
        shadowOf(filter.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        tap(filter, "Ver mais")
        assertEquals(View.GONE, filter.findViewById<View>(R.id.filter_loading).visibility)
    }

    @Test
    fun dateAndHourPickersSearchThatTime() {
        val controller = home()
        tap(controller.get(), "Data e hora")
        val filter = open(started().first()) as FilterActivity
        tap(filter, "4 pessoas")
        tap(filter, app.getString(R.string.search_data_tomorrow))
        tap(filter, app.getString(R.string.search_txt_dinner))
        filter.findViewById<View>(R.id.filter_apply).performClick()
        controller.pause().resume()
        Screen.settle()
        val tomorrow = LocalDate.now().plusDays(1).toString()
        assertEquals(listOf(4, tomorrow, "dinner"), listOf(Search.chairs, Search.date, Search.hours))
        // The query parameters are matched in this exact order.
        assertTrue(server.requests().any { it.contains("chairs=4&rennetec_city_id=1&date=$tomorrow&hour=dinner") })
        assertEquals(Restaurant.getRestaurantList(1, 50, controller.get()).map { it.name }, names(controller.get()))
    }

    @Test
    fun emptyResultShowsTheEmptyState() {
        val home = home().get()
        tap(home, "Pizza")
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.restaurants_empty).visibility)
        assertTrue(Screen.texts(home).contains(app.getString(R.string.home_txt_no_results, Search.formatSearchParams(home))))
        home.findViewById<View>(R.id.restaurants_empty_buttom).performClick()
        assertEquals(FilterActivity::class.java.name, started().first().component!!.className)
    }

    @Test
    fun mapShowsMarkersAndSearchesTheArea() {
        val home = home().get()
        home.findViewById<View>(R.id.discover_fab).performClick()
        Screen.settle()
        var map: GoogleMap? = null
        home.findViewById<MapView>(R.id.map).getMapAsync { map = it }
        Screen.settle()
        // Moving the camera is what brings up the "Buscar nesta área" button.
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-23.575, -46.675), 12f))
        Screen.settle()
        tap(home, "Buscar nesta área")
        // Titles are made distinct before they are compared with the server's list.
        val titles = map!!.markers.map { it.title }.distinct()
        assertEquals(Restaurant.getRestaurantList(1, 50, home).map { it.name }.sorted(), titles.sorted())
        val pager = home.findViewById<ViewPager>(R.id.view_pager)
        // the first card is selected; a marker selects its card
        val last = map!!.markers.last()
        // `markers[1]` is expected visible and the last marker hidden, while the first card is
        // selected.
        assertTrue(map!!.markers[1].isVisible && !last.isVisible)
        map!!.onMarkerClickListener.onMarkerClick(last)
        assertEquals(titles.last(), Screen.texts(home).first { it in titles })
        assertTrue(last.isVisible && !map!!.markers[1].isVisible)
        // The last marker selects the last card in the pager.
        assertEquals(titles.size - 1, pager.currentItem)
        // back to the list
        home.findViewById<View>(R.id.map_fab_home).performClick()
        Screen.settle()
        assertTrue(home.findViewById<View>(R.id.discover_list).isShown)
    }

    @Test
    fun searchByNameFindsARestaurant() {
        val home = home().get()
        // Empties the queue so `single` below sees only the search screen.
        started()
        home.findViewById<View>(R.id.toolbar_search_name).performClick()
        val search = open(started().single()) as SearchNameActivity
        search.findViewById<EditText>(R.id.search_name_text).setText("sushi")
        Screen.settle()
        assertTrue(Screen.texts(search).contains("SUSHI KAZE"))
        val list = search.findViewById<ListView>(R.id.search_name_list)
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        // The first search result is restaurant 2.
        assertEquals(2, (started().single().getSerializableExtra("restaurant") as Restaurant).id)
    }
}
