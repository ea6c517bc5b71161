package br.com.rennetec.android.activities

import android.support.v4.view.ViewPager
import android.view.View

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.SlotsAdapter
import br.com.rennetec.android.views.CampaignImageView
import br.com.rennetec.android.views.CampaignProgressBar

import java.util.Timer
import java.util.TimerTask

/**
 * Updates the date arrows for the page shown, then loads that date's hours after a pause. The
 * loader stays visible until the hours arrive.
 */
class ReservationDateListener(private val activity: SelectReservationDetailsActivity) : ViewPager.OnPageChangeListener {
    var timer = Timer()
    /**
     * Milliseconds between the last page change and the hours request.
     */
    val delay: Long = 500

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        activity.findViewById<CampaignProgressBar>(R.id.reservation_details_button_loader).visibility = View.VISIBLE
        // A cancelled Timer cannot schedule again, so a new one is created below.
        timer.cancel()
        // Hides the back arrow on the first page and the forward arrow on the last.
        if (position == 0) activity.findViewById<CampaignImageView>(R.id.reservation_details_date_less).visibility = View.GONE
        else activity.findViewById<CampaignImageView>(R.id.reservation_details_date_less).visibility = View.VISIBLE
        if (position == activity.findViewById<ViewPager>(R.id.reservation_details_date).adapter.count - 1) activity.findViewById<CampaignImageView>(R.id.reservation_details_date_more).visibility = View.GONE
        else activity.findViewById<CampaignImageView>(R.id.reservation_details_date_more).visibility = View.VISIBLE
        // Loading the hours is delayed so that quick page swipes only trigger one request
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's thread; getHours moves the work to the UI thread. The people
                // value is read when the timer fires, the date from the captured position.
                activity.getHours(
                        (activity.findViewById<ViewPager>(R.id.reservation_details_people).adapter as SlotsAdapter).getItem(activity.findViewById<ViewPager>(R.id.reservation_details_people).currentItem),
                        (activity.findViewById<ViewPager>(R.id.reservation_details_date).adapter as SlotsAdapter).getItem(position))
            }
        }, delay)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
