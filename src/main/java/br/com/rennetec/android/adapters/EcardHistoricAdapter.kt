package br.com.rennetec.android.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.rennetec.android.R
import br.com.rennetec.android.fragments.HistoryFragment
import br.com.rennetec.android.model.EcardHistoric
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.views.CampaignTextView
import com.inaka.killertask.KillerTask
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds mixed rows: a String month header, then that month's EcardHistoric items, or one
 * EcardHistoricEmptyCell when the month has none.
 */
class EcardHistoricAdapter(val context: Activity, val fragment: HistoryFragment) : ArrayAdapter<Any>(context, 0) {
    /**
     * Captured once when the adapter is created, so "upcoming" is judged against that moment, not
     * against when a row is drawn.
     */
    val today: Calendar = Calendar.getInstance()

    /**
     * Each row type uses its own layout, so convertView is never reused. An item of any other type
     * leaves convertView as passed, and the final !! throws if it is null.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val item = getItem(position)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (item is EcardHistoric) {
            convertView = inflater.inflate(R.layout.ecard_historic_item, null)
            inflateEcardHistoric(convertView!!, item)
        } else if (item is EcardHistoricEmptyCell) {
            convertView = inflater.inflate(R.layout.ecard_historic_item, null)
            (convertView!!.findViewById<View>(R.id.ecard_historic_restaurant_name) as TextView).text = context.resources.getString(R.string.ecard_historic_txt_empty_month)
            (convertView.findViewById<View>(R.id.ecard_historic_line) as TextView).setBackgroundColor(context.resources.getColor(R.color.font_color_gray))
            (convertView.findViewById<View>(R.id.ecard_historic_circle) as ImageView).setImageDrawable(context.resources.getDrawable(R.drawable.ic_circle))
            (convertView.findViewById<View>(R.id.ecard_historic_saved_amount) as TextView).visibility = View.INVISIBLE
            (convertView.findViewById<View>(R.id.ecard_historic_event_time) as TextView).visibility = View.INVISIBLE
            (convertView.findViewById<View>(R.id.ecard_historic_status) as TextView).visibility = View.INVISIBLE
            (convertView.findViewById<View>(R.id.ecard_historic_feedback) as LinearLayout).visibility = View.INVISIBLE
        } else if (item is String) {
            convertView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.ecard_historic_group, null)
            (convertView!!.findViewById<View>(R.id.ecard_history_group_title) as TextView).text = item
        }

        return convertView!!
    }

    fun inflateEcardHistoric(newView: View, item: EcardHistoric) {
        // Saved amounts use Brazilian currency format, e.g. 12.5 becomes "R$ 12,50".
        val formatter = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
        (newView.findViewById<View>(R.id.ecard_historic_restaurant_name) as TextView).text = item.restaurantName
        val diners = context.resources.getQuantityString(R.plurals.search_txt_params_chairs, item.chairs, item.chairs)
        item.getSourceString(context)
        // eventTime must be non-null here and again below, or the !! throws.
        var eventTime = CalendarUtil.toString(item.eventTime!!, "EE, dd MMM") + " - " + diners
        // Capitalize the first letter of the formatted date
        eventTime = eventTime.substring(0, 1).toUpperCase() + eventTime.substring(1)

        (newView.findViewById<View>(R.id.ecard_historic_event_time) as TextView).text = eventTime

        // Only confirmed reservations still in the future get the highlighted, cancellable look.
        // Everything else, including past confirmed ones, falls to the history styling.
        if (item.eventTime!!.after(today) && item.status == EcardHistoric.STATUS_CONFIRMED) {
            (newView.findViewById<View>(R.id.ecard_historic_line) as TextView).setBackgroundColor(CampaignUtil.getPrimaryColor(context))
            (newView.findViewById<View>(R.id.ecard_historic_circle) as ImageView).setImageDrawable(CampaignUtil.getCampaignResource(context, R.drawable.ic_circle_white))
            (newView.findViewById<View>(R.id.ecard_historic_restaurant_name) as TextView).setTextColor(CampaignUtil.getPrimaryColor(context))
            (newView.findViewById<View>(R.id.ecard_historic_saved_amount) as TextView).visibility = View.GONE
            (newView.findViewById<View>(R.id.ecard_historic_feedback) as LinearLayout).visibility = View.GONE

            // Only reservations from SOURCE_RENNETEC offer a cancel action. Other sources only
            // show the time.
            if (item.source == EcardHistoric.SOURCE_RENNETEC) {
                (newView.findViewById<View>(R.id.ecard_historic_status) as TextView).text = context.resources.getString(R.string.ecard_historic_txt_rennetec_show_at, CalendarUtil.toString(item.eventTime!!, "HH:mm"))

                (newView.findViewById<View>(R.id.ecard_historic_cancel) as CampaignTextView).visibility = View.VISIBLE

                (newView.findViewById<View>(R.id.ecard_historic_cancel) as CampaignTextView).setOnClickListener {
                    val dialog = AlertDialog.Builder(context)
                    dialog.setMessage(context.resources.getString(R.string.ecard_historic_txt_cancel_dialog_text, item.restaurantName))
                    dialog.setNegativeButton(context.resources.getString(R.string.ecard_feedback_no)) { dialogInterface, i -> }

                    // Cancelling runs only on the positive button. The negative button just
                    // dismisses.
                    dialog.setPositiveButton(context.resources.getString(R.string.ecard_feedback_yes)) { dialogInterface, i -> cancelReservation(item, context, newView) }
                    dialog.show()
                }
            } else {
                (newView.findViewById<View>(R.id.ecard_historic_status) as TextView).text = context.resources.getString(R.string.ecard_historic_txt_now_show_at, CalendarUtil.toString(item.eventTime!!, "HH:mm"))
                (newView.findViewById<View>(R.id.ecard_historic_cancel) as CampaignTextView).visibility = View.GONE
            }


        } else {
            (newView.findViewById<View>(R.id.ecard_historic_line) as TextView).setBackgroundColor(context.resources.getColor(R.color.font_color_gray))
            (newView.findViewById<View>(R.id.ecard_historic_circle) as ImageView).setImageDrawable(context.resources.getDrawable(R.drawable.ic_circle))
            (newView.findViewById<View>(R.id.ecard_historic_restaurant_name) as TextView).setTextColor(context.resources.getColor(R.color.font_color_black))

            (newView.findViewById<View>(R.id.ecard_historic_status) as TextView).text = item.getStatusString(context)
            (newView.findViewById<View>(R.id.ecard_historic_saved_amount) as TextView).visibility = View.VISIBLE
            (newView.findViewById<View>(R.id.ecard_historic_saved_amount) as TextView).text = formatter.format(item.saved!!)
            (newView.findViewById<View>(R.id.ecard_historic_cancel) as CampaignTextView).visibility = View.GONE

            // feedbackAnswered must be non-null for confirmed items, or the !! throws.
            if (item.status == EcardHistoric.STATUS_CONFIRMED && !item.feedbackAnswered!!) {
                (newView.findViewById<View>(R.id.ecard_historic_feedback) as LinearLayout).visibility = View.VISIBLE
                (newView.findViewById<View>(R.id.ecard_historic_status) as TextView).text = context.resources.getString(R.string.ecard_historic_txt_feedback_question)

                // mutate() keeps the stroke change from reaching other drawables that share this
                // resource's constant state.
                val shape = context.resources.getDrawable(R.drawable.filter_order_background).mutate() as GradientDrawable
                shape.setStroke(2, CampaignUtil.getPrimaryColor(context))
                (newView.findViewById<View>(R.id.ecard_historic_feedback_yes) as CampaignTextView).background = shape
                (newView.findViewById<View>(R.id.ecard_historic_feedback_no) as CampaignTextView).background = shape.constantState!!.newDrawable()

                (newView.findViewById<View>(R.id.ecard_historic_feedback_yes) as CampaignTextView).setOnClickListener { item.openFeedback(context, true) }
                (newView.findViewById<View>(R.id.ecard_historic_feedback_no) as CampaignTextView).setOnClickListener { item.openFeedback(context, false) }
            } else {
                (newView.findViewById<View>(R.id.ecard_historic_feedback) as LinearLayout).visibility = View.GONE
            }

            // Placed after the saved amount is set so that not-consumed and canceled rows always
            // show a gray zero instead of item.saved.
            if (item.status == EcardHistoric.STATUS_NOT_CONSUMED || item.status == EcardHistoric.STATUS_CANCELED) {
                (newView.findViewById<View>(R.id.ecard_historic_saved_amount) as TextView).visibility = View.VISIBLE
                (newView.findViewById<View>(R.id.ecard_historic_saved_amount) as TextView).text = formatter.format(0.0)
                (newView.findViewById<View>(R.id.ecard_historic_saved_amount) as TextView).setTextColor(context.resources.getColor(R.color.font_color_gray))
            }
        }
    }

    /**
     * The header is added before its items, so the month title precedes its rows in list order.
     */
    fun addMonth(month: String, ecards: List<EcardHistoric>) {
        this.add(month)

        for (ecard in ecards) {
            this.add(ecard)
        }

        notifyDataSetChanged()
    }

    /**
     * The header is followed by one placeholder row, which getView renders as the "empty month"
     * message.
     */
    fun addEmptyMonth(month: String) {
        this.add(month)
        this.add(EcardHistoricEmptyCell())
        notifyDataSetChanged()
    }

    fun cancelReservation(item: EcardHistoric, activity: Activity, view: View) {
        // The returned ecard re-binds the same row view in place, so the list does not need a
        // refresh after a cancel.
        KillerTask<EcardHistoric>({
            fragment.showLoading(true)
            item.cancel(activity)
        }, { ecard ->
            inflateEcardHistoric(view, ecard)
            fragment.showLoading(false)
        }, { e ->
            fragment.showLoading(false)
            // On failure the row is left as it was, and the loading indicator is hidden before the
            // error is handled.
            HttpBase.handleException(e, context)
        }).go()
    }

    // Placeholder row for a month without reservations
    class EcardHistoricEmptyCell
}
