/*
 * Home screen whose three tabs share one container. showRoot clears the back stack and sets a
 * tab's root fragment; commitFragment stacks a named fragment on top of it. The search tab
 * rebuilds its discover, list and map layers from the Search flags. onCreate also shows the
 * first-access tutorial, puts the total saved on the history tab and routes a restaurant passed in
 * the intent. The Facebook callbacks finish a login started from the profile tab.
 */
package br.com.rennetec.android.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.fragments.DiscoverFragment
import br.com.rennetec.android.fragments.HistoryFragment
import br.com.rennetec.android.fragments.LoginFragment
import br.com.rennetec.android.fragments.MapFragment
import br.com.rennetec.android.fragments.ProfileFragment
import br.com.rennetec.android.fragments.RestaurantsFragment
import br.com.rennetec.android.model.HomeList
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.PreferenceUtil

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import java.text.NumberFormat
import java.util.Locale

// Main screen: tabs search (discover, list, map), history and profile (or login)
class HomeActivity : BaseActivity(), FacebookCallback<LoginResult> {
    val cm: CallbackManager = CallbackManager.Factory.create()
    /**
     * The JvmName avoids a JVM signature clash between this property's setter and
     * setHomeListSearch, which have the same name and parameter type.
     */
    @set:JvmName("assignHomeListSearch")
    var homeListSearch: HomeList? = null

    fun setHomeListSearch(homeList: HomeList?) {
        homeListSearch = homeList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<TextView>(R.id.home_tab_search).setOnClickListener {
            EventUtil.logTabbarEvent("search")
            openListorMap()
        }
        findViewById<TextView>(R.id.home_tab_history).setOnClickListener {
            EventUtil.logTabbarEvent("history")
            openEcardHistory()
        }
        findViewById<TextView>(R.id.home_tab_profile).setOnClickListener {
            EventUtil.logTabbarEvent("profile")
            // Checked on each tap, so after a login or logout the tab shows the matching fragment.
            showRoot(if (User.logged) ProfileFragment.newInstance() else LoginFragment.newInstance())
        }
        // Only on a fresh start; after recreation the fragment manager restores the stack.
        if (savedInstanceState == null) openListorMap()
        // First access: the tutorial over the home
        if (savedInstanceState == null && PreferenceUtil.getBooleanPreference(PreferenceUtil.firstAccessPreference, PreferenceUtil.firstAccess, true))
            startActivity(Intent(this, TutorialActivity::class.java))
        updateSaved()

        // Routes from notifications: open the restaurant or its "now" e-card
        val restaurant = intent.getSerializableExtra("restaurant") as Restaurant?
        if (restaurant != null) {
            // Either extra selects the now offer; anything else opens the restaurant page.
            if (intent.getStringExtra("action") == "NOW" || intent.getStringExtra("next_step") == "ecard_now")
                reservationNow(restaurant)
            else
                startActivity(Intent(this, RestaurantActivity::class.java).putExtra("restaurant", restaurant))
        }
    }

    override fun onResume() {
        super.onResume()
        // Filters applied from the discover screen show their results in the list
        if (Search.doSearch && !Search.hasRestaurantsFragment && !Search.isMapVisible) {
            // Cleared before committing, so the next resume does not add the list again.
            Search.doSearch = false
            commitFragment(RestaurantsFragment.newInstance(), "home")
        }
    }

    // Back on the home: the discover lists follow a city changed meanwhile
    override fun onRestart() {
        super.onRestart()
        (supportFragmentManager.findFragmentById(R.id.home_container) as? DiscoverFragment)?.checkCityAndReload()
    }

    fun showRoot(fragment: Fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every stacked entry, so switching tabs
        // leaves no back history. The pop is queued and runs before the replace queued after it.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.home_container, fragment).commit()
    }

    fun commitFragment(fragment: Fragment, tag: String) {
        // The tag names both the fragment and its back-stack entry, so each back press removes one
        // layer.
        supportFragmentManager.beginTransaction().replace(R.id.home_container, fragment, tag).addToBackStack(tag).commit()
    }

    fun replaceFragment(current: Fragment, next: Fragment, tag: String) {
        commitFragment(next, tag)
    }

    fun openMap() {
        commitFragment(MapFragment.newInstance(), "map")
    }

    // Back to the search tab as the user left it: discover, list or map
    fun openListorMap() {
        // The layers are stacked in order: discover as the root, the list on top, the map above
        // that. Back then walks from the map to the list to discover.
        val list = Search.hasRestaurantsFragment
        val map = Search.isMapVisible
        showRoot(DiscoverFragment.newInstance())
        if (list) commitFragment(RestaurantsFragment.newInstance(), "home")
        if (map) openMap()
    }

    fun openEcardHistory() {
        showRoot(HistoryFragment.newInstance())
    }

    fun updateSaved() {
        // Formats in Brazilian currency with comma decimals, e.g. 12.5 as R$ 12,50.
        findViewById<TextView>(R.id.home_tab_history).text = getString(R.string.screens_tab_history,
            NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(User.totalSaved))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Feeds every result to the callback manager, which the Facebook SDK needs to report a
        // login started from this activity.
        cm.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Passes an empty afterLogin and no restaurant, unlike AccountActivity.
     */
    override fun onSuccess(result: LoginResult?) = loginWithFacebook(result, "", null)

    override fun onCancel() = LoginManager.getInstance().logOut()

    override fun onError(error: FacebookException?) = LoginManager.getInstance().logOut()
}
