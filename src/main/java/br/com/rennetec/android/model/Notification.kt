package br.com.rennetec.android.model

import android.app.Activity
import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.dao.notifications
import br.com.rennetec.android.dao.notificationsDao
import br.com.rennetec.android.utils.BadgeUtil
import br.com.rennetec.android.utils.CalendarUtil
import java.util.Calendar
import org.json.JSONObject

class Notification {

    var next_step : String?
    var id: Long?
    var created_at: String?
    var title: String?
    var message: String?
    var type: String?
    var additional_data: String?
    var restaurant_id: String?

    companion object {
        // The result is the same length as "data" and every slot gets filled.
        fun getNotifications(activity: Activity): Array<Notification?> {
            var builder = HttpApiV5.builder("users/me/notifications")
            var json = HttpBase.getJsonObject(builder.build(), activity)
            var data = json.optJSONArray("data")
            var array = arrayOfNulls<Notification>(data.length())
            for (i in 0..(data.length() - 1)) {
                var item = data.getJSONObject(i)
                array[i] = Notification.parseJson(item)
            }

            return array
        }

        // Sends one repeated "notification_ids[]" query parameter per id. For ids 4 and 9 that
        // gives notification_ids[]=4&notification_ids[]=9.
        fun deleteNotifications(activity: Activity, notificationIds: Array<Long>): Boolean {
            var builder = HttpApiV5.builder("users/me/notifications")
            for (i in 0..(notificationIds.size - 1)) {
                builder.addQueryParameter("notification_ids[]", "" + notificationIds[i])
            }
            var json = HttpBase.deleteJsonObject(builder.build(), activity)
            // optBoolean yields false when "success" is missing.
            return json.optJSONObject("data").optBoolean("success")
        }

        // "body" becomes message, and the whole raw JSON is kept as additional_data. The arguments
        // follow the constructor order, with type before next_step.
        public fun parseJson(json: JSONObject): Notification {
            return Notification(
                json.optLong("id"),
                json.optString("created_at"),
                json.optString("title"),
                json.optString("body"),
                json.optString("type"),
                json.optString("next_step"),
                json.toString(),
                json.optString("restaurant_id")
            )
        }

        // Counts a badge and stamps the current local time.
        public fun saveNotification(
            id: Long?, title: String?, message: String?,
            type: String?, action: String, additional_data: String?, restaurant_id: String?) {
            saveNotification(id, title, message, type, action, additional_data, restaurant_id, true, null)
        }

        public fun saveNotification(
            id: Long?, title: String?, message: String?,
            type: String?, action: String, additional_data: String?, restaurant_id: String?,
            addBadge: Boolean, created_at: String?) {
            // A helper is opened per call and closed after the insert below.
            val helper = DaoMaster.DevOpenHelper(MainApplication.apllicationContext, "inner-db", null)
            val db = helper.writableDatabase
            val daoSession = DaoMaster(db).newSession()
            val dao = daoSession.notificationsDao

            val date = if (created_at != null) {
                created_at
            } else {
                val c = Calendar.getInstance()
                // Has no time zone suffix, so the stamp is device-local time.
                CalendarUtil.toString(c, "yyyy-MM-dd'T'HH:mm:ss")
            }

            val notification = notifications(
                null, id, date, title, message, type, action, additional_data, restaurant_id
            )
            var savedNotification: notifications? = null

            // try to find an old notification with this id (for replacement)
            if (id != null) {
                var notifications = dao.queryBuilder().where(
                    notificationsDao.Properties.Origin_id.eq(id)
                ).list()
                if (notifications.isNotEmpty()) {
                    savedNotification = notifications[0]
                }
            }

            // The badge only grows for an id not seen before, so a replacement does not add to the
            // count.
            if (savedNotification == null) {
                if (addBadge) {
                    BadgeUtil.addBadges(1)
                }
            } else {
               // Deleting the match first leaves a single stored row for this id once the insert
               // below runs.
               dao.delete(savedNotification)
            }

            dao.insertOrReplace(notification)
            helper.close()
        }

        // next_step is not stored, so it always comes back null.
        public fun fromDBNotification(notification: notifications): Notification {
            return Notification(
                notification.id, notification.created_at, notification.title,
                notification.message, notification.type, null, notification.additional_data,
                notification.restaurant_id)
        }
    }

    public constructor(
        id: Long?, created_at: String?, title: String?,
            message: String?, type: String?, next_step: String?,
            additional_data: String?,
            restaurant_id: String?) {

        this.id = id
        this.created_at = created_at
        this.title = title
        this.message = message
        this.type = type
        this.next_step = next_step
        this.additional_data = additional_data
        this.restaurant_id = restaurant_id
    }
}
