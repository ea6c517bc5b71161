/*
 * Builds the two pages of a ViewPager on PaymentActivity where the user picks a payment period.
 * Page 0 lists the "monthly" plans and page 1 the "yearly" ones, and each page then appends every
 * "simple" plan below them. The current choice lives on the activity, in selectedView and
 * payment.period, so both pages read and write the same selection.
 */
package br.com.rennetec.android.adapters

import android.annotation.SuppressLint
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.PaymentActivity
import br.com.rennetec.android.model.Plan
import br.com.rennetec.android.views.TextView

class PaymentAdapter(internal var activity: PaymentActivity, private val payments: Array<Plan>) : PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    @SuppressLint("InflateParams")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view itself is returned as the page key, which is why isViewFromObject can compare
        // by identity.
        val view = getView(position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

    /**
     * Fixed at two pages because getView only matches "monthly" for position 0 and "yearly" for
     * position 1. Any other position would hold only the simple plans.
     */
    override fun getCount(): Int {
        return 2
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    @SuppressLint("InflateParams") fun getView(position: Int): View {
        val linearLayout = LinearLayout(activity)
        linearLayout.orientation = LinearLayout.VERTICAL
        for (payment in payments) {
            // && binds tighter than ||, so this reads as (page 0 and monthly) or (page 1 and
            // yearly). For example, a yearly plan on page 0 is skipped.
            if ((position==0) && payment.period == "monthly" || (position==1) && payment.period == "yearly") {
                val option = inflater.inflate(R.layout.payment_item, null)
                (option.findViewById(R.id.payment_item_header) as TextView).text = payment.name
                (option.findViewById(R.id.payment_item_subtext) as android.widget.TextView).text = payment.description
                // When benefits is present it must hold at least two entries, since indexes 0 and
                // 1 are read. Otherwise the whole benefits block is hidden.
                if (payment.benefits != null) {
                    (option.findViewById(R.id.payment_item_benefit1) as android.widget.TextView).text = payment.benefits[0]
                    (option.findViewById(R.id.payment_item_benefit2) as android.widget.TextView).text = payment.benefits[1]
                } else {
                    (option.findViewById(R.id.payment_item_benefits) as RelativeLayout).visibility = View.GONE
                }

                (option.findViewById(R.id.payment_item_layout) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
                    // Clears the highlight on the previously tapped row first, then records this
                    // row and its plan's period on the activity, so the tapped option is the only
                    // one this listener leaves highlighted.
                    override fun onClick(view: View) {
                        if (activity.selectedView != null)
                            activity.selectedView!!.isSelected = false
                        activity.selectedView = option
                        activity.payment.period = payment.period
                        option.isSelected = true
                    }
                })
                // Restores the highlight when a page is rebuilt: a row is marked selected when its
                // period equals the period already stored in activity.payment.
                if (activity.payment!!.period != null && payment.period == activity.payment.period) {
                    option.isSelected = true
                    if (activity.selectedView != null) {
                        activity.selectedView = option
                    }
                } else {
                    option.isSelected = false
                }

                linearLayout.addView(option)
            }


        }
        // A second pass appends the simple plans after the period-specific ones, so they appear at
        // the bottom of both pages.
        for (payment in payments) {
            if (payment.period == "simple") {
                val option = inflater.inflate(R.layout.payment_item, null)
                (option.findViewById(R.id.payment_item_header) as TextView).text = payment.name
                (option.findViewById(R.id.payment_item_subtext) as android.widget.TextView).text = payment.description
                if (payment.benefits != null) {
                    (option.findViewById(R.id.payment_item_benefit1) as android.widget.TextView).text = payment.benefits[0]
                    (option.findViewById(R.id.payment_item_benefit2) as android.widget.TextView).text = payment.benefits[1]
                } else {
                    (option.findViewById(R.id.payment_item_benefits) as RelativeLayout).visibility = View.GONE
                }

                (option.findViewById(R.id.payment_item_layout) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (activity.selectedView != null)
                            activity.selectedView!!.isSelected = false
                        activity.selectedView = option
                        activity.payment.period = payment.period
                        option.isSelected = true
                    }
                })
                if (activity.payment!!.period != null && activity.payment.period == "simple") {
                    option.isSelected = true
                    if (activity.selectedView != null) {
                        activity.selectedView = option
                    }
                } else {
                    option.isSelected = false
                }

                linearLayout.addView(option)
            }


        }


        return linearLayout
    }
}
