/*
 * Full-screen pager over the pictures of the Restaurant passed in the "restaurant" extra, filled
 * once a background task returns them. toggle flips barsShown, and the system bars and the back
 * button both follow it.
 */
package br.com.rennetec.android.activities

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.GalleryPagerAdapter
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant

import com.inaka.killertask.KillerTask

// Full screen gallery of a restaurant's pictures; a tap on a picture toggles the system bars
class RestaurantGalleryActivity : BaseActivity() {
    lateinit var restaurant: Restaurant
    var barsShown = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restaurant_gallery)
        restaurant = intent.getSerializableExtra("restaurant") as Restaurant
        findViewById<View>(R.id.restaurant_gallery_back).setOnClickListener { onBackPressed() }
        // Needs the restaurant to carry an id.
        KillerTask({ Restaurant.getPictures(restaurant.id!!, this) },
            { findViewById<ViewPager>(R.id.restaurant_gallery_pager).adapter = GalleryPagerAdapter(this, it?.toList() ?: listOf()) },
            { HttpBase.handleException(it, this) }).go()
    }

    fun toggle() {
        // barsShown starts true, so the first call hides the system bars and the back button, and
        // the next call shows them again.
        barsShown = !barsShown
        window.decorView.systemUiVisibility = if (barsShown) View.SYSTEM_UI_FLAG_VISIBLE
            else View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        findViewById<View>(R.id.restaurant_gallery_back).visibility = if (barsShown) View.VISIBLE else View.GONE
    }

    /**
     * Starts a reservation for the restaurant shown in this gallery.
     */
    fun getReservationNow() = reservationNow(restaurant)
}
