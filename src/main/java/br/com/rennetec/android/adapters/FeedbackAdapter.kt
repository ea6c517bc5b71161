package br.com.rennetec.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.model.Feedback
import br.com.rennetec.android.utils.CalendarUtil

import com.github.siyamed.shapeimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Resource 0 is passed because getView is overridden and inflates feedback_list_item itself.
 */
class FeedbackAdapter(context: Context) : ArrayAdapter<Feedback>(context, 0) {
    val inflater: LayoutInflater
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        // Recycled rows keep their old state, so every branch below must set each view's image,
        // text and visibility.
        val row: View = convertView ?: inflater.inflate(R.layout.feedback_list_item, parent, false)
        row.findViewById<TextView>(R.id.feedback_name).setText(item.name)
        row.findViewById<TextView>(R.id.feedback_text).setText(item.text)

        // Parse the string to a Calendar information
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val actualDate = GregorianCalendar()
        val someDate = Calendar.getInstance()
        // created_at must match "yyyy-MM-dd HH:mm", or parse throws ParseException. It is read in
        // the device's default time zone.
        someDate.setTime(format.parse(item.created_at))

        // Calculate difference between dates. 
        val diff: Int = CalendarUtil.calculateDaysDifference(someDate, actualDate)
        row.findViewById<TextView>(R.id.feedback_date)
            .setText(context.getResources().getString(R.string.feedback_txt_date, diff))
        // A literal "null" string is treated the same as a missing photo.
        if (item.photo != null && item.photo != "null") {
            Picasso.with(context).load(item.photo).into(row.findViewById<View>(R.id.feedback_image) as RoundedImageView)
            row.findViewById<TextView>(R.id.feedback_letter_icon).setVisibility(View.GONE)
            (row.findViewById<View>(R.id.feedback_image) as RoundedImageView).setVisibility(View.VISIBLE)
        } else {
            (row.findViewById<View>(R.id.feedback_image) as RoundedImageView).setImageBitmap(null)
            row.findViewById<TextView>(R.id.feedback_letter_icon).setVisibility(View.VISIBLE)
            (row.findViewById<View>(R.id.feedback_image) as RoundedImageView).setVisibility(View.INVISIBLE)
            // Shows the first character of name instead of a photo, so name must not be empty.
            row.findViewById<TextView>(R.id.feedback_letter_icon).setText(
                item.name.substring(
                    0,
                    1
                )
            )
        }
        // Both branches set a drawable so a recycled row never keeps the previous item's thumb.
        if (item.liked) {
            row.findViewById<ImageView>(R.id.feedback_liked)
                .setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb))
        } else {
            row.findViewById<ImageView>(R.id.feedback_liked)
                .setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_down))
        }
        return row
    }

    init {
        inflater = LayoutInflater.from(context)
    }
}
