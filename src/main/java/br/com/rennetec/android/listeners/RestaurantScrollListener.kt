package br.com.rennetec.android.listeners

import android.widget.AbsListView

import br.com.rennetec.android.fragments.RestaurantsFragment
import br.com.rennetec.android.model.HomeItem
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant

import com.inaka.killertask.KillerTask

import br.com.rennetec.android.swipe.SwipeActionAdapter

class RestaurantScrollListener(val fragment: RestaurantsFragment) : AbsListView.OnScrollListener
{
    val activity = fragment.activity
    var per_page = 20
    var loading = false
    var endList = false

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int){}

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // More rows load once the last visible row is within one screen of the end. For example,
        // 40 rows, 10 visible and first 20 gives 30 >= 30. An empty list never triggers this.
        if((firstVisibleItem + visibleItemCount) >= (totalItemCount - visibleItemCount) && totalItemCount !=0) {
            // The loading flag allows only one request at a time. endList stops requests after a
            // short page.
            if(!loading && !endList) {
                loading = true
                onLoadMore()
            }
        }
    }

    fun loaded(){
        loading = false
    }

    fun listHasEnded(){
        endList = true
        showEndFooter()
    }

    // Back to page 1, so loading can start again after listHasEnded.
    fun resetPages(){
        fragment.page = 1
        per_page = 20
        endList = false
    }

    fun showEndFooter(){
        with(fragment.restaurantAdapter!!){
            // The end footer is added only once. On an empty adapter it is marked as shown without
            // adding a row.
            if (!footer) {
                if (count > 0) {
                    add(br.com.rennetec.android.model.HomeItem(null, HomeItem.Type.FOOTER))
                }
                footer = true
            }
        }
    }

    fun onLoadMore() {
        KillerTask<Array<Restaurant>>({
            activity!!.runOnUiThread({
                fragment.restaurantListView!!.addFooterView(fragment.loadingFooter)
            })
            // The page is advanced before the fetch. The error callback steps it back so the next
            // scroll asks for the same page again.
            fragment.page++
            Restaurant.getRestaurantList(fragment.page, per_page, activity)
        }, { restaurants: Array<Restaurant> ->
            loaded()

            activity!!.runOnUiThread({
                if(fragment.restaurantListView!!.adapter !is SwipeActionAdapter) {
                    fragment.restaurantListView!!.removeFooterView(fragment.loadingFooter)
                }
            })

            with (fragment.restaurantAdapter!!) {
                for (i in 0..(restaurants.size - 1)) {
                    val restaurant = restaurants[i]

                    add(HomeItem(restaurant, HomeItem.Type.RESTAURANT))
                }

                // A page shorter than per_page means nothing is left. For example, 12 of 20 ends
                // the list.
                if (restaurants.size < per_page) {
                    listHasEnded()
                }

                notifyDataSetChanged()
            }
        }, { e: Exception? ->
            loaded()
            fragment.page--
            HttpBase.handleException(e, activity!!)
        }).go()
    }
}
