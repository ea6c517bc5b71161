package br.com.rennetec.android.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.model.EcardHistoric
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.CalendarUtil
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

/**
 * Callback for one page of history. It rebuilds the whole list from the rows already shown plus
 * this page, grouped by month, newest first.
 */
internal class HistoryFragmentShowHistoryPage(val fragment: HistoryFragment, private val currentPage: Int) : Function1<Array<EcardHistoric>, Unit> {
    override fun invoke(result: Array<EcardHistoric>) {
        (fragment.activity as HomeActivity).updateSaved()
        // The loading view is hidden before anything else, so it goes away even when the page is
        // empty.
        fragment.activity!!.runOnUiThread(HistoryFragmentHideHistoryLoading(this))
        // The footer is removed before it is added again, so it is never attached twice. It stays
        // only while more pages remain.
        if (fragment.ecardsRemaining) {
            fragment.view!!.findViewById<ListView>(R.id.history_listview).removeFooterView(fragment.footer)
            fragment.view!!.findViewById<ListView>(R.id.history_listview).addFooterView(fragment.footer)
        } else {
            fragment.view!!.findViewById<ListView>(R.id.history_listview).removeFooterView(fragment.footer)
        }
        if (!result.isEmpty()) {
            // All amounts use pt-BR currency, e.g. 12.5 is shown as "R$ 12,50".
            val formatter = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
            val today = Calendar.getInstance()
            val currentMonth = EcardHistoric.extractMonth(today)
            var eventsMonth = arrayOf<EcardHistoric>().toMutableList()
            var saved = 0.0
            var currentMonthSaved = 0.0
            var ecard: EcardHistoric
            // Regroups the pages loaded so far with this one, so a month split between two pages shows once
            val ecards = (0 until fragment.listAdapter.count).map { fragment.listAdapter.getItem(it) }.filterIsInstance<EcardHistoric>() + result
            fragment.listAdapter.clear()
            // Grouping starts from the current month, so that month is always listed, as an empty
            // "R$ 0,00" month if it has no events.
            fragment.lastMonth = Calendar.getInstance()
            fragment.lastMonthString = currentMonth
            // Groups the results by month, adding empty months for the gaps between them
            for (i in ecards.indices) {
                ecard = ecards[i]
                // An event later than now moves the starting month forward to that event's month.
                if (fragment.lastMonth.before(ecard.eventTime)) {
                    fragment.lastMonth = ecard.eventTime!!.clone() as Calendar
                    fragment.lastMonthString = EcardHistoric.extractMonth(ecard.eventTime!!)
                }
                val eventMonth = EcardHistoric.extractMonth(ecard.eventTime!!)
                if (fragment.lastMonthString != eventMonth) {
                    if (fragment.lastMonthString != "") {
                        if (!eventsMonth.isEmpty()) {
                            fragment.listAdapter.addMonth("%s - %s".format(fragment.lastMonthString, formatter.format(saved)), eventsMonth)
                        } else {
                            fragment.listAdapter.addEmptyMonth("%s - %s".format(fragment.lastMonthString, formatter.format(saved)))
                        }
                    }
                    // Every month between two groups is listed as empty. Example: with a group in
                    // March and the next event in December, February and January are added with R$
                    // 0,00.
                    fragment.lastMonth.add(Calendar.MONTH, -1)
                    fragment.lastMonthString = EcardHistoric.extractMonth(fragment.lastMonth)
                    while (fragment.lastMonthString != eventMonth) {
                        fragment.listAdapter.addEmptyMonth("%s - %s".format(fragment.lastMonthString, formatter.format(0.0)))
                        fragment.lastMonth.add(Calendar.MONTH, -1)
                        fragment.lastMonthString = EcardHistoric.extractMonth(fragment.lastMonth)
                    }
                    saved = 0.0
                    fragment.lastMonthString = eventMonth
                    eventsMonth = arrayOf<EcardHistoric>().toMutableList()
                }
                eventsMonth.add(ecard)
                // Only past events that are consumed or confirmed count toward a month's saving.
                if (ecard.eventTime!!.before(CalendarUtil.today)) {
                    if (ecard.status == EcardHistoric.STATUS_CONSUMED || ecard.status == EcardHistoric.STATUS_CONFIRMED) {
                        saved += ecard.saved
                    }
                }
                // Keeps the running total of the current month for the header.
                if (fragment.lastMonthString == currentMonth) {
                    currentMonthSaved = saved
                }
            }
            // Closes the last group. lastMonthString is cleared afterwards, and the next page sets
            // it again before grouping.
            if (fragment.lastMonthString != "") {
                fragment.listAdapter.addMonth("%s - %s".format(fragment.lastMonthString, formatter.format(saved)), eventsMonth)
                fragment.lastMonthString = ""
            }
            // The monthly figure is written only for the first page.
            if (currentPage == 1) {
                fragment.header!!.findViewById<TextView>(R.id.history_monthly_saved).text = formatter.format(currentMonthSaved)
            }
            val header = fragment.header!!
            header.findViewById<TextView>(R.id.history_monthly_saved).setTextColor(fragment.context!!.resources.getColor(R.color.divider_gray))
            header.findViewById<TextView>(R.id.history_monthly_saved_text).setTextColor(fragment.context!!.resources.getColor(R.color.divider_gray))
            header.findViewById<View>(R.id.history_divider).setBackgroundColor(fragment.context!!.resources.getColor(R.color.divider_gray))
            // The total comes from User.totalSaved, not from the pages summed here.
            header.findViewById<TextView>(R.id.history_total_saved).text = formatter.format(User.totalSaved)
            header.findViewById<TextView>(R.id.history_total_saved).setTextColor(fragment.context!!.resources.getColor(R.color.divider_gray))
            header.findViewById<TextView>(R.id.history_total_saved_text).setTextColor(fragment.context!!.resources.getColor(R.color.divider_gray))
            header.findViewById<TextView>(R.id.history_text).setTextColor(fragment.context!!.resources.getColor(R.color.white))
        } else {
            // An empty page keeps the rows already shown. "No results" appears only when nothing
            // was ever loaded.
            if (fragment.listAdapter.count == 0) {
                fragment.view!!.findViewById<LinearLayout>(R.id.history_no_results).visibility = View.VISIBLE
            }
        }
    }

}
