package br.com.rennetec.android.activities

import android.os.Bundle
import android.view.View

import br.com.rennetec.android.model.Restaurant

// Full screen gallery of a restaurant's pictures; a tap on a picture toggles the system bars
class RestaurantGalleryActivity : BaseActivity() {
    lateinit var restaurant: Restaurant
    var barsShown = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restaurant = intent.getSerializableExtra("restaurant") as Restaurant
    }

    fun toggle() {
        barsShown = !barsShown
        window.decorView.systemUiVisibility = if (barsShown) View.SYSTEM_UI_FLAG_VISIBLE
            else View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    fun getReservationNow() = reservationNow(restaurant)
}
