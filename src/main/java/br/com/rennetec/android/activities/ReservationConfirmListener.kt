package br.com.rennetec.android.activities

import android.view.View
import android.support.v4.view.ViewPager
import android.widget.Toast

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.SlotsAdapter
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Reservation
import br.com.rennetec.android.views.CampaignProgressBar

import com.inaka.killertask.KillerTask

/**
 * The confirm button reserves with whatever the three pagers show. The loader is shown first, and
 * every path below hides it again.
 */
class ReservationConfirmListener(private val activity: SelectReservationDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.findViewById<CampaignProgressBar>(R.id.reservation_details_button_loader).visibility = View.VISIBLE

        var people: String? = null
        var date: String? = null
        var hour: String? = null

        // A pager with no adapter, or with no items, leaves its value null. Otherwise the value is
        // the page currently shown.
        if (activity.findViewById<ViewPager>(R.id.reservation_details_people).adapter != null
                && (activity.findViewById<ViewPager>(R.id.reservation_details_people).adapter as SlotsAdapter).count != 0)
                people = (activity.findViewById<ViewPager>(R.id.reservation_details_people).adapter as SlotsAdapter).getItem(activity.findViewById<ViewPager>(R.id.reservation_details_people).currentItem)
        if (activity.findViewById<ViewPager>(R.id.reservation_details_date).adapter != null
                && (activity.findViewById<ViewPager>(R.id.reservation_details_date).adapter as SlotsAdapter).count != 0)
                date = (activity.findViewById<ViewPager>(R.id.reservation_details_date).adapter as SlotsAdapter).getItem(activity.findViewById<ViewPager>(R.id.reservation_details_date).currentItem)
        if (activity.findViewById<ViewPager>(R.id.reservation_details_hours).adapter != null
                && (activity.findViewById<ViewPager>(R.id.reservation_details_hours).adapter as SlotsAdapter).count != 0)
                hour = (activity.findViewById<ViewPager>(R.id.reservation_details_hours).adapter as SlotsAdapter).getItem(activity.findViewById<ViewPager>(R.id.reservation_details_hours).currentItem)

        // All three values are needed. If any is missing, the user gets the "no slots" toast
        // instead of a request.
        if (people != null && date != null && hour != null) {
            KillerTask(
                    { Reservation.doReservation(activity.restaurant.id!!, date!!, hour!!, people!!, activity) },
                    {
                        activity.findViewById<CampaignProgressBar>(R.id.reservation_details_button_loader).visibility = View.GONE
                        // nextStep carries the reservation result on to the next screen.
                        it.nextStep(activity)
                    },
                    {
                        activity.findViewById<CampaignProgressBar>(R.id.reservation_details_button_loader).visibility = View.GONE
                        HttpBase.handleException(it, activity)
                    }
            ).go()
        } else {
            activity.findViewById<CampaignProgressBar>(R.id.reservation_details_button_loader).visibility = View.GONE
            Toast.makeText(activity, activity.getString(R.string.reservation_details_error_no_slots), Toast.LENGTH_LONG).show()
        }
    }
}
