package br.com.rennetec.android.activities

import android.os.Bundle

import br.com.rennetec.android.model.Restaurant

// Restaurant details (extras "restaurant", "from")
class RestaurantActivity : BaseActivity() {
    lateinit var restaurant: Restaurant

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restaurant = intent.getSerializableExtra("restaurant") as Restaurant
    }

    fun getReservationNow() = reservationNow(restaurant)
}
