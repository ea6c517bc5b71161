package br.com.rennetec.android.listeners

import br.com.rennetec.android.fragments.RestaurantsFragment
import br.com.rennetec.android.model.HomeItem
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.swipe.SwipeActionAdapter

import com.wdullaer.swipeactionadapter.SwipeDirection

/**
 * Only left swipes on restaurant rows have an action. Right swipes never do, and no swiped row is
 * dismissed.
 */
public class RestaurantSwipeActionListener(val fragment: RestaurantsFragment) : SwipeActionAdapter.SwipeActionListener {
    override fun hasActions(position: Int, direction: SwipeDirection?): Boolean {
        if (direction!!.isRight()) {
            return false
        }
        else if (direction.isLeft()) {
            // the adapter's items start at list position 1
            if(position == 0) return false

            // Footer and other non-restaurant rows report no action.
            var type = fragment.restaurantAdapter!!.getItem(position - 1).type
            return when (type) {
                HomeItem.Type.RESTAURANT -> true
                else -> false
            }
        }

        return false
    }

    override fun shouldDismiss(position: Int, direction: SwipeDirection?): Boolean {
        return false
    }

    override fun onSwipe(positions: IntArray?, direction: Array<SwipeDirection>?) {
        for (i in 0..positions!!.size-1) {
            val swipeDirection = direction!![i]
            val position = positions!![i]

            // This uses the same offset as hasActions. The !! relies on hasActions allowing only
            // RESTAURANT rows.
            var restaurant = fragment.restaurantAdapter!!.getItem(position - 1).restaurant!!

            // In a future search a reservation offer wins and a now offer only asks for a
            // reminder. Otherwise a now offer wins.
            if(Search.isFutureSearch()) {
                if(restaurant != null && restaurant.reservation_offer != null) {
                    fragment.doReservation(restaurant)
                }
                else if(restaurant != null && restaurant.now_offer != null){
                    Restaurant.askForReminder(fragment.context!!, restaurant, true)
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
