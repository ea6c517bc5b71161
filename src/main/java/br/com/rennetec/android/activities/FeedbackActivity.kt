/*
 * Paged reviews for the restaurant in the intent. The first page loads at start, and the scroll
 * listener asks for the next one whenever the last row is in view. The loading and lastPage flags
 * gate nextPage, so only one request runs at a time and paging stops once a page comes back short.
 */
package br.com.rennetec.android.activities

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.FeedbackAdapter
import br.com.rennetec.android.model.Feedback
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant

import com.inaka.killertask.KillerTask

// Reviews of a restaurant, a page more each time the list is scrolled to its end
class FeedbackActivity : BaseActivity() {
    lateinit var restaurant: Restaurant
    val adapter by lazy { FeedbackAdapter(this) }
    var page = 0
    var loading = false
    var lastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        restaurant = intent.getSerializableExtra("restaurant") as Restaurant
        findViewById<TextView>(R.id.feedback_title).text = restaurant.name
        findViewById<View>(R.id.feedback_back).setOnClickListener { onBackPressed() }
        val list = findViewById<ListView>(R.id.feedback_list)
        list.adapter = adapter
        list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                // Fires on every scroll callback, including layout of the empty list (0 + 0 >= 0);
                // the loading flag keeps this from sending duplicate requests.
                if (first + visible >= total) nextPage()
            }
        })
        nextPage()
    }

    fun nextPage() {
        if (loading || lastPage) return
        loading = true
        // Pages count from 1, and page holds the last one loaded, so the first request asks for
        // page 1 with PER_PAGE rows.
        KillerTask({ Feedback.getFeedbacks(restaurant.id!!, page + 1, PER_PAGE, this) }, {
            page++
            loading = false
            // A short page ends paging: 7 rows out of 10 means no further request. A full page of
            // 10 always costs one more request.
            lastPage = it.size < PER_PAGE
            adapter.addAll(*it)
        }, { HttpBase.handleException(it, this) }).go() // after an error the list stops asking for pages
    }

    fun getReservationNow() = reservationNow(restaurant)

    companion object {
        const val PER_PAGE = 10
    }
}
