package br.com.rennetec.android.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.model.Notification
import br.com.rennetec.android.utils.CalendarUtil

import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import org.json.JSONObject

/**
 * The layout id passed to ArrayAdapter is 0 because getView inflates notification_item itself.
 */
class NotificationsAdapter(val activity: Activity) : ArrayAdapter<Notification>(activity, 0) {
    val inflater: LayoutInflater = LayoutInflater.from(activity)!!
    lateinit var notificationView: View


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val notification = getItem(position)
        notificationView = inflater.inflate(R.layout.notification_item,parent,false)

        // A title that is null, empty or the literal text "null" hides the title view.
        if(notification.title != null && notification.title != "null" && notification.title != ""){
            notificationView.findViewById<TextView>(R.id.notification_title).text = notification.title
            notificationView.findViewById<TextView>(R.id.notification_title).visibility = View.VISIBLE
        }else{
            notificationView.findViewById<TextView>(R.id.notification_title).visibility = View.GONE
        }


        notificationView.findViewById<TextView>(R.id.notification_message).text = notification.message
        // If fromString returns null, for example when created_at does not match this pattern, the
        // !! below throws.
        val calendar= CalendarUtil.fromString(notification.created_at,"yyyy-MM-dd'T'HH:mm:ss")
        val date=CalendarUtil.toString(calendar!!,"EE, dd MMM")
        // capitalize the first letter of the weekday
        notificationView.findViewById<TextView>(R.id.notification_time).text="${date.take(1).toUpperCase()}${date.substring(1)}"



        if(notification.additional_data != null && notification.additional_data != ""){
            // A non-empty additional_data that is not valid JSON makes JSONObject throw.
            val additional_data = JSONObject(notification.additional_data)
            if(additional_data.has("image")) {
                notificationView.findViewById<ImageView>(R.id.notification_image).visibility = View.VISIBLE
                Picasso.with(activity)
                        .load(additional_data.getString("image"))
                        .transform(RoundedCornersTransformation(15, 0, RoundedCornersTransformation.CornerType.ALL))
                        .into(notificationView.findViewById<ImageView>(R.id.notification_image))
            }
        }



        return notificationView

    }

}
