package br.com.rennetec.android.listeners

import br.com.rennetec.android.fragments.DiscoverFragment
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.swipe.DiscoverSwipeActionAdapter

import com.wdullaer.swipeactionadapter.SwipeDirection

/**
 * Only left swipes on Restaurant items have an action. Right swipes never do, and no swiped row is
 * dismissed.
 */
public class DiscoverSwipeActionListener(val fragment: DiscoverFragment) : DiscoverSwipeActionAdapter.SwipeActionListener {

    override fun hasActions(position: Int, direction: SwipeDirection?): Boolean {
        if (direction!!.isRight()) {
            return false
        } else if (direction.isLeft()) {
            // Rows that are not Restaurant fall through and report no action.
            var item = fragment.adapter!!.getItem(position)
            if (item is Restaurant) return true
        }

        return false
    }

    override fun shouldDismiss(position: Int, direction: SwipeDirection?): Boolean {
        return false
    }

    override fun onSwipe(positions: IntArray?, direction: Array<out SwipeDirection>?) {
        for (i in 0..positions!!.size-1) {
            val swipeDirection = direction!![i]
            val position = positions!![i]

            // The unchecked cast relies on hasActions allowing swipes only on Restaurant items.
            var restaurant = fragment.adapter!!.getItem(position) as Restaurant

            // In a future search a reservation offer wins and a now offer only asks for a
            // reminder. Otherwise a now offer wins over a reservation offer.
            if(Search.isFutureSearch()) {
                if(restaurant != null && restaurant.reservation_offer != null) {
                    fragment.doReservation(restaurant)
                }
                else if(restaurant != null && restaurant.now_offer != null){
                    Restaurant.askForReminder(fragment.activity, restaurant, true)
                }
            }
            else {
                if (restaurant.now_offer != null)
                    fragment.getReservationNow(restaurant)
                else if (restaurant.reservation_offer != null)
                    fragment.doReservation(restaurant)
            }
        }
    }
}
