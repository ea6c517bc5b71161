package br.com.rennetec.android.activities

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.SlotsAdapter
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.views.CampaignProgressBar

import com.inaka.killertask.KillerTask

// Picks people, date and hour of a reservation, then reserves
class SelectReservationDetailsActivity : BaseActivity() {
    lateinit var restaurant: Restaurant
    lateinit var peopleListener: ReservationPeopleListener
    lateinit var dateListener: ReservationDateListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_reservation_details)
        restaurant = intent.getSerializableExtra("restaurant") as Restaurant
        initListeners()
        // chairs is a count, giving one page per party size: 3 → "1", "2", "3".
        KillerTask({ Restaurant.getChairs(restaurant.id!!, this) }, { chairs ->
            findViewById<ViewPager>(R.id.reservation_details_people).adapter = SlotsAdapter(this, List(chairs) { (it + 1).toString() }, "chairs")
            // onPageSelected is called by hand so the first party size loads its dates. With zero
            // chairs the loader is hidden, and confirm then shows the "no slots" toast.
            if (chairs > 0) peopleListener.onPageSelected(0) else hideLoader()
        }, { failed(it) }).go()
    }

    /**
     * The listeners are attached before any adapter is set, so the later page changes reach them.
     */
    fun initListeners() {
        peopleListener = ReservationPeopleListener(this)
        dateListener = ReservationDateListener(this)
        findViewById<ViewPager>(R.id.reservation_details_people).addOnPageChangeListener(peopleListener)
        findViewById<ViewPager>(R.id.reservation_details_date).addOnPageChangeListener(dateListener)
        findViewById<View>(R.id.reservation_details_confirm).setOnClickListener(ReservationConfirmListener(this))
        step(R.id.reservation_details_people_less, R.id.reservation_details_people, -1)
        step(R.id.reservation_details_people_more, R.id.reservation_details_people, 1)
        step(R.id.reservation_details_date_less, R.id.reservation_details_date, -1)
        step(R.id.reservation_details_date_more, R.id.reservation_details_date, 1)
    }

    fun step(button: Int, pager: Int, by: Int) {
        // The arrows move the pager one page. An out-of-range item is clamped by ViewPager.
        findViewById<View>(button).setOnClickListener { findViewById<ViewPager>(pager).currentItem += by }
    }

    // Called from the listeners' timer thread
    fun getDates(chairs: String) = runOnUiThread {
        // The date load starts on the UI thread, because the callback replaces the pagers'
        // adapters.
        KillerTask({ Restaurant.getDates(restaurant.id!!, chairs, this) }, { dates ->
            findViewById<ViewPager>(R.id.reservation_details_date).adapter = SlotsAdapter(this, dates.toList(), "dates")
            // The hours are emptied so the old date's hours cannot be confirmed while the new ones
            // load.
            findViewById<ViewPager>(R.id.reservation_details_hours).adapter = SlotsAdapter(this, listOf(), "hours")
            // Loads the hours for the first date, or ends the chain when there are no dates.
            if (dates.isNotEmpty()) dateListener.onPageSelected(0) else hideLoader()
        }, { failed(it) }).go()
    }

    fun getHours(chairs: String, date: String) = runOnUiThread {
        KillerTask({ Restaurant.getHours(restaurant.id!!, chairs, date, this) }, { hours ->
            findViewById<ViewPager>(R.id.reservation_details_hours).adapter = SlotsAdapter(this, hours.toList(), "hours")
            // The loader is hidden only here, at the end of the people → dates → hours chain, or
            // on a failure.
            hideLoader()
        }, { failed(it) }).go()
    }

    fun hideLoader() {
        findViewById<CampaignProgressBar>(R.id.reservation_details_button_loader).visibility = View.GONE
    }

    fun failed(e: Exception?) {
        hideLoader()
        HttpBase.handleException(e, this)
    }
}
