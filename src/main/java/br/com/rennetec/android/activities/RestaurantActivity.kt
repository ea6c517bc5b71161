package br.com.rennetec.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.EventUtil

import com.inaka.killertask.KillerTask
import com.squareup.picasso.Picasso

// Restaurant details (extras "restaurant", "from"): favourite, gallery, reviews, reservation, "now" e-card or a reminder
class RestaurantActivity : BaseActivity() {
    /**
     * Starts as the copy passed in the extra. It is replaced by the server's full record once
     * loaded.
     */
    lateinit var restaurant: Restaurant

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restaurant)
        // The "restaurant" extra is required; the cast throws without it. Until the details load,
        // the buttons work with this copy.
        restaurant = intent.getSerializableExtra("restaurant") as Restaurant
        findViewById<View>(R.id.restaurant_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.restaurant_favorite).setOnClickListener { toggleFavorite() }
        findViewById<View>(R.id.restaurant_cover).setOnClickListener { open(RestaurantGalleryActivity::class.java) }
        findViewById<View>(R.id.restaurant_photos).setOnClickListener { open(RestaurantGalleryActivity::class.java) }
        findViewById<View>(R.id.restaurant_feedbacks).setOnClickListener { open(FeedbackActivity::class.java) }
        findViewById<View>(R.id.restaurant_reserve).setOnClickListener { reserve() }
        findViewById<View>(R.id.restaurant_now).setOnClickListener { now() }
        // Details are drawn only after the server answers. On failure the screen keeps its layout
        // defaults.
        KillerTask({ Restaurant.getRestaurant(restaurant.id!!, this, true) }, {
            restaurant = it
            show()
            // A missing "from" extra is logged as "".
            EventUtil.logContentViewEvent(it.id.toString(), it.name, "restaurant", intent.getStringExtra("from") ?: "")
        }, { HttpBase.handleException(it, this) }).go()
    }

    fun show() {
        val r = restaurant
        text(R.id.restaurant_name, r.name)
        // Empty parts are dropped, e.g. cuisine "Italiana", neighbourhood "Centro" and no price
        // range give "Italiana · Centro".
        text(R.id.restaurant_info, listOf(r.cuisine, r.neighbourhood, r.getPriceRange()).filter { !it.isNullOrEmpty() }.joinToString(" · "))
        text(R.id.restaurant_rating, getString(R.string.restaurant_rating, r.rating, r.feedback_rate))
        text(R.id.restaurant_categories, r.categories?.joinToString(", "))
        // A null offer yields null, which hides its line (see text).
        text(R.id.restaurant_reservation_offer, r.reservation_offer?.run { getString(R.string.restaurant_offer_reservation, discount, description, restriction, period) })
        text(R.id.restaurant_now_offer, r.now_offer?.run { getString(R.string.restaurant_offer_now, discount, description, restriction, period) })
        text(R.id.restaurant_description, r.description)
        text(R.id.restaurant_address, r.address)
        text(R.id.restaurant_observations, r.observations)
        text(R.id.restaurant_photos, getString(R.string.restaurant_photos, r.list_pictures?.size ?: 0))
        text(R.id.restaurant_feedbacks, getString(R.string.restaurant_feedbacks, r.total_feedback))
        findViewById<View>(R.id.restaurant_reserve).visibility = if (r.reservation_offer != null) View.VISIBLE else View.GONE
        // The "now" button appears for a now offer, or for a reminder offer with an event time.
        findViewById<View>(R.id.restaurant_now).visibility = if (r.now_offer != null || r.reminder_offer?.event_time != null) View.VISIBLE else View.GONE
        if (!r.cover_photo.isNullOrEmpty()) Picasso.with(this).load(r.cover_photo).into(findViewById<ImageView>(R.id.restaurant_cover))
        showFavorite()
    }

    /**
     * A null or empty value hides the view, so absent fields take no room.
     */
    fun text(id: Int, value: String?) {
        val view = findViewById<TextView>(id)
        view.text = value
        view.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun showFavorite() {
        findViewById<TextView>(R.id.restaurant_favorite).setText(if (restaurant.isFavorite()) R.string.restaurant_favorite_on else R.string.restaurant_favorite_off)
    }

    fun toggleFavorite() {
        // A logged-out user goes to the account screen with the restaurant; the favourite is not
        // changed.
        if (!User.logged) {
            startActivity(Intent(this, AccountActivity::class.java).putExtra("restaurant", restaurant))
            return
        }
        // The action is chosen before the request. Afterwards showFavorite reads isFavorite()
        // again, so the label follows what addFavorite or removeFavorite left in restaurant.
        val add = !restaurant.isFavorite()
        EventUtil.logFavoriteEvent(if (add) "add" else "remove", restaurant.name)
        KillerTask({ if (add) Restaurant.addFavorite(restaurant, this) else Restaurant.removeFavorite(restaurant, this) },
            { showFavorite() },
            { HttpBase.handleException(it, this) }).go()
    }

    fun open(screen: Class<*>) {
        startActivity(Intent(this, screen).putExtra("restaurant", restaurant))
    }

    fun reserve() {
        // NO_HISTORY keeps the details screen out of the back stack once it is left. A logged-out
        // user logs in first, with "afterLogin" set to "reservation".
        val i = if (User.logged) Intent(this, SelectReservationDetailsActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            else Intent(this, AccountActivity::class.java).putExtra("afterLogin", "reservation")
        startActivity(i.putExtra("restaurant", restaurant))
    }

    // A "now" e-card; for a future search, or an offer that starts later, a reminder instead
    fun now() {
        if (Search.isFutureSearch()) Restaurant.askForReminder(this, restaurant, true)
        else if (restaurant.now_offer == null) Restaurant.askForReminder(this, restaurant, false)
        else getReservationNow()
    }

    fun getReservationNow() = reservationNow(restaurant)
}
