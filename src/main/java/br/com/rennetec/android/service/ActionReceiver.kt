package br.com.rennetec.android.service

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.AsyncTask
import android.os.Build
import android.widget.RemoteViews

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.MainActivity
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.BadgeUtil
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.PreferenceUtil

import com.inaka.killertask.KillerTask

import java.io.InputStream
import java.net.URL
import java.util.Calendar

import org.json.JSONObject

class ActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent!!.action.equals(context!!.getString(R.string.action_now))) {
            val extras = intent.extras
            var restaurantId: String? = null
            if (extras != null) restaurantId = extras.getString("restaurant_id")
            // A tap on an action_now notification passes -1 to the badge count. The
            // action_notification branch does not.
            BadgeUtil.addBadges(-1)

            var nextStep: String? = extras?.getString("next_step")

            // Unlike the check above, this line requires extras. Every action_now intent built in
            // this class carries restaurant_id and next_step.
            if (extras!!.containsKey("additionalData")) {
                val additionalDataString = extras.getString("additionalData")
                val additionalData = JSONObject(additionalDataString)
                // A next_step inside additionalData overrides the one sent as a plain extra.
                if (additionalData.has("next_step")) nextStep = additionalData.optString("next_step")
                RennetecGcmListenerService.readAdditionalData(additionalData, false)
            }

            User.getUser()

            val intent = Intent(context, MainActivity::class.java)
            // A receiver's context is not an Activity, so NEW_TASK is required to start one.
            // CLEAR_TOP reuses an existing MainActivity and clears what sits above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Without a restaurant id, MainActivity opens with no restaurant, next_step or action
            // extras.
            if (restaurantId != null) {
                // restaurant_id must be a decimal integer string, otherwise parseInt throws. The
                // Restaurant is built from the id alone.
                val restaurant = Restaurant(Integer.parseInt(restaurantId))
                intent.putExtra("restaurant", restaurant)
                intent.putExtra("next_step", nextStep)
                intent.putExtra("action", "NOW")
            }
            context.startActivity(intent)
        } else if (intent.action.equals(context.getString(R.string.action_default))) {
            BadgeUtil.addBadges(-1)
            val extras = intent.extras
            if (extras != null) {
                // When additionalData is present, readAdditionalData takes over and no activity is
                // started here.
                if (extras.containsKey("additionalData")) {
                    val additionalDataString = extras.getString("additionalData")
                    val additionalData = JSONObject(additionalDataString)
                    RennetecGcmListenerService.readAdditionalData(additionalData)
                } else {
                    val intent = Intent(context, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                }
            } else {
                val intent = Intent(context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intent)
            }
        } else if (intent.action.equals(context.getString(R.string.action_notification))) {
            // This action leaves the badge count alone and opens HomeActivity instead of
            // MainActivity.
            val extras = intent.extras
            if (extras != null) {
                if (extras.containsKey("additionalData")) {
                    val additionalDataString = extras.getString("additionalData")
                    val additionalData = JSONObject(additionalDataString)
                    RennetecGcmListenerService.readAdditionalDataFromNotification(additionalData)
                } else {
                    val intent = Intent(context, HomeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                }
            } else {
                val intent = Intent(context, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intent)
            }
        } else if (intent.action.equals(context.getString(R.string.action_reminder))) {
            // The alarm that fires this action must carry a Serializable Restaurant under
            // "restaurant".
            val restaurant = intent.getSerializableExtra("restaurant") as Restaurant

            val desIntent = Intent(context, ActionReceiver::class.java)
            desIntent.action = context.getString(R.string.action_now)
            desIntent.putExtra("restaurant_id", restaurant.id.toString())
            desIntent.putExtra("next_step", "ecard_now")

            // Truncating the millisecond clock to Int gives each reminder its own request code, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier, still-pending
            // reminder. The low 32 bits repeat about every 49.7 days (2^32 ms).
            val pi = PendingIntent.getBroadcast(context, System.currentTimeMillis().toInt(), desIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // reminder_offer is preferred. Otherwise now_offer must be non-null or the !! throws.
            val discount = if (restaurant.reminder_offer != null) restaurant.reminder_offer!!.discount else restaurant.now_offer!!.discount

            val message = "Chegou a hora! Aproveite " + discount + "% de desconto no " + restaurant.name + " com o Rennetec"

            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mBuilder = Notification.Builder(context)
                    .setContentTitle("Lembrete")
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_notification_rennetec)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_app_rennetec))
                    .setSound(notificationSound)
                    .setContentIntent(pi)
                    .setAutoCancel(true)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A time-based id keeps each reminder as a separate notification instead of replacing
            // the previous one.
            notificationManager.notify(Calendar.getInstance().timeInMillis.toInt(), mBuilder.build())

            // The entry is saved with action_now and the restaurant id, mirroring what tapping the
            // posted notification sends.
            br.com.rennetec.android.model.Notification.saveNotification(null, "Lembrete", message, "REMINDER", context.getString(R.string.action_now), null, restaurant.id.toString())

        } else if (intent.action.equals(context.getString(R.string.action_restaurant_notification))) {
            // HOUR_OF_DAY is 0–23 local time and both bounds are inclusive, so 14:59 and 22:59
            // still pass while 15:00 and 23:00 do not.
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // Only notify between 11h-14h or 19h-22h
            if (11 <= hour && hour <= 14 || 19 <= hour && hour <= 22) {
                val preference = PreferenceUtil.getStringPreference(PreferenceUtil.notificationPreference, PreferenceUtil.lastRestaurantDate)

                if (preference != "") {
                    val format = context.getString(R.string.date_format)
                    val date = CalendarUtil.fromString(preference, format)
                    // The stored date must parse with date_format, or the !! throws.
                    val daysDifference = CalendarUtil.calculateDaysDifference(date!!, Calendar.getInstance())

                    // lastRestaurantDate is rewritten only after a notification is posted, so a
                    // positive day difference is what limits this to one notification per day.
                    if (daysDifference > 0) {
                        val preferenceRestaurant = PreferenceUtil.getStringPreference(PreferenceUtil.notificationPreference, PreferenceUtil.lastRestaurant)

                        if (preferenceRestaurant != "") {
                            val restaurant = Restaurant.parseJson(JSONObject(preferenceRestaurant))

                            // setCustomBigContentView needs API 24, so only N and above download
                            // the cover photo for the custom layout. Older versions fall back to
                            // BigTextStyle text.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The first lambda does the network read off the main thread. The
                                // second lambda receives the decoded bitmap and builds the
                                // notification.
                                KillerTask(
                                    { (URL(restaurant.cover_photo).content as InputStream).use { BitmapFactory.decodeStream(it) } },
                                    { remote_picture: Bitmap ->
                                        val desIntent = Intent(context, ActionReceiver::class.java)
                                        desIntent.action = context.getString(R.string.action_now)
                                        desIntent.putExtra("restaurant_id", restaurant.id.toString())
                                        desIntent.putExtra("next_step", "ecard_now")

                                        val pi = PendingIntent.getBroadcast(context, System.currentTimeMillis().toInt(), desIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                                        val remoteView = RemoteViews(context.packageName, R.layout.restaurant_notification)

                                        val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                                        val mBuilder = Notification.Builder(context)
                                                .setSmallIcon(R.drawable.ic_notification_rennetec)
                                                .setSound(notificationSound)
                                                .setContentIntent(pi)
                                                .setAutoCancel(true)
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            // setColor exists only from API 21.
                                            mBuilder.setColor(context.resources.getColor(R.color.colorPrimary))
                                        }

                                        // The reservation offer wins over the now offer. A null
                                        // discount posts nothing and leaves the stored date
                                        // unchanged, so the next hourly check tries again.
                                        val signUpDiscount: Int?
                                        if (restaurant.reservation_offer != null) {
                                            signUpDiscount = restaurant.reservation_offer!!.discount
                                        } else {
                                            val offer = restaurant.now_offer
                                            signUpDiscount = offer?.discount
                                        }

                                        if (signUpDiscount != null) {
                                            remoteView.setImageViewBitmap(R.id.notification_restaurant_img, remote_picture)
                                            remoteView.setTextViewText(R.id.notification_restaurant_title, restaurant.name)
                                            remoteView.setTextViewText(R.id.notification_restaurant_sub_title, restaurant.neighbourhood)
                                            remoteView.setTextViewText(R.id.notification_restaurant_btn_txt, "$signUpDiscount%OFF")
                                            val description = "Aproveite $signUpDiscount% de desconto no " + restaurant.name
                                            remoteView.setTextViewText(R.id.notification_restaurant_text2, description)
                                            mBuilder.setCustomBigContentView(remoteView)


                                            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                            notificationManager.notify(Calendar.getInstance().timeInMillis.toInt(), mBuilder.build())

                                            // The date is written only after the notification is
                                            // posted, so an empty discount or a failed download
                                            // never consumes the day.
                                            PreferenceUtil.setStringPreference(PreferenceUtil.notificationPreference, PreferenceUtil.lastRestaurantDate, CalendarUtil.toString(Calendar.getInstance(), context.resources.getString(R.string.date_format)))
                                            br.com.rennetec.android.model.Notification.saveNotification(null, "Não perca mais tempo!", description, "RESTAURANT", context.getString(R.string.action_now), "{\"restaurant_id\":" + restaurant.id + "}", restaurant.id.toString())
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                            } else {
                                val desIntent = Intent(context, ActionReceiver::class.java)
                                desIntent.action = context.getString(R.string.action_now)
                                desIntent.putExtra("restaurant_id", restaurant.id.toString())
                                desIntent.putExtra("next_step", "ecard_now")

                                val pi = PendingIntent.getBroadcast(context, System.currentTimeMillis().toInt(), desIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                                val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                                val mBuilder = Notification.Builder(context)
                                        .setSmallIcon(R.drawable.ic_notification_rennetec)
                                        .setSound(notificationSound)
                                        .setContentIntent(pi)
                                        .setAutoCancel(true)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mBuilder.setColor(context.resources.getColor(R.color.colorPrimary))
                                }

                                var discount: Int? = null
                                if (restaurant.reservation_offer != null) {
                                    discount = restaurant.reservation_offer!!.discount
                                } else if (restaurant.now_offer != null) {
                                    discount = restaurant.now_offer!!.discount
                                }

                                if (discount != null) {
                                    val description = "Aproveite $discount% de desconto no " + restaurant.name

                                    mBuilder.setContentTitle("Não perca mais tempo!")
                                            .setContentText("Aproveite $discount% de desconto no " + restaurant.name)
                                            .setStyle(Notification.BigTextStyle()
                                                    .bigText(description)
                                                    .setSummaryText("Rennetec"))

                                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                    notificationManager.notify(Calendar.getInstance().timeInMillis.toInt(), mBuilder.build())

                                    PreferenceUtil.setStringPreference(PreferenceUtil.notificationPreference, PreferenceUtil.lastRestaurantDate, CalendarUtil.toString(Calendar.getInstance(), context.resources.getString(R.string.date_format)))
                                    br.com.rennetec.android.model.Notification.saveNotification(null, "Não perca mais tempo!", description, "RESTAURANT", context.getString(R.string.action_now), "{\"restaurant_id\":" + restaurant.id + "}", restaurant.id.toString())
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    companion object {
        /**
         * This fixed request code identifies the hourly alarm's PendingIntent. It must stay the
         * same wherever the alarm is looked up.
         */
        val RESTAURANT_NOTIFICATION_ID = 964722

        // Checks every hour for the restaurant notification: onReceive keeps it to meal hours, once a day
        fun setRestaurantNotification(context: Context) {
            val intent = Intent(context, ActionReceiver::class.java).setAction(context.getString(R.string.action_restaurant_notification))
            // FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, so
            // repeated calls leave the running alarm alone instead of pushing its first trigger
            // another hour back. Both lookups must use the same request code, action and component
            // for this check to match.
            if (PendingIntent.getBroadcast(context, RESTAURANT_NOTIFICATION_ID, intent, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE) != null) return
            val pi = PendingIntent.getBroadcast(context, RESTAURANT_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The first check comes one hour after scheduling. The alarm is inexact, so the system
            // may batch it and drift within the hour.
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pi)
        }
    }
}
