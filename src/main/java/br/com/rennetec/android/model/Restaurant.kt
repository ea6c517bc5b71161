package br.com.rennetec.android.model

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.FeedbackActivity
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.activities.RestaurantGalleryActivity
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.dao.favorites
import br.com.rennetec.android.service.ActionReceiver
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.PreferenceUtil

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable
import java.util.Arrays
import java.util.Calendar

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

class Restaurant (
        var id: Int?,
        val name: String,
        val cuisine: String,
        val neighbourhood: String?,
        val latitude: Double?,
        val longitude: Double?,
        val cover_photo: String?,
        var benefit: Boolean?,
        val rating: Int?,
        val address: String?,
        val site: String?,
        val ticket: Int?,
        val logomark: String?,
        var list_pictures: Array<String>?,
        val description: String?,
        val has_reservation: Boolean,
        val has_now: Boolean,
        var distance: String?,
        var favorite: Boolean?,
        val feedback_rate: Int?,
        val total_feedback: Int?,
        val feedbacks:  Array<Feedback>?,
        val reservation_offer: Offer?,
        val now_offer: Offer?,
        val observations: String?,
        val discountFavorite: Int?,
        var categories : Array<String>?,
        val reminder_offer: Offer?,
        val uuid: String?) : Serializable, Comparable<Restaurant> {

    /**
     * Placeholder carrying only an id. Coordinates are 0.0, both has_* flags are false, and
     * everything else is null.
     */
    constructor(id: Int) : this(id, "", "", null, 0.0,
            0.0, null, null, null, null, null, null,
            null, null, null, false, false, null, null,
            null, null, null, null, null, null, null, null, null, null)

    /**
     * Placeholder carrying only a name. It has no id, so favourite and reminder calls that
     * dereference id would throw.
     */
    constructor(name: String) : this(null, name, "", null, 0.0,
            0.0, null, null, null, null, null, null,
            null, null, null, false, false, null, null,
            null, null, null, null, null, null, null, null, null, null)


    /**
     * Sort key is the larger of the reservation and now discounts, with a missing offer counting
     * as 0. The result is negated so that higher discounts sort first. Example: reservation 20 and
     * now 30 gives 30, which sorts before another restaurant whose best is 25.
     */
    override fun compareTo(other: Restaurant): Int {
        var this_discount = this.reservation_offer?.discount ?: 0
        if (this.now_offer != null && this.now_offer.discount > this_discount) {
            this_discount = this.now_offer.discount
        }

        var other_discount = other.reservation_offer?.discount ?: 0
        if (other.now_offer != null && other.now_offer.discount > other_discount) {
            other_discount = other.now_offer.discount
        }
        // Int.compareTo returns only -1, 0 or 1, so negating it cannot overflow.
        return -this_discount.compareTo(other_discount)
    }

    fun getPriceRange() : String {

        val context = MainApplication.getApllicationContext()

        // Throws when ticket is null, e.g. for restaurants built by fromFavorite or the id/name
        // constructors. From parseJson a missing ticket is 0, which lands in the first band.
        val ticket = this.ticket!!

        // Bounds are inclusive: 25 gives the first band, 26 to 50 the second, 51 to 70 the third,
        // 71 to 100 the fourth, and 101 or more the last.
        if (ticket <= 25) return context.resources.getString(R.string.restaurant_txt_price_range_25)
        if (ticket <= 50) return context.resources.getString(R.string.restaurant_txt_price_range_50)
        if (ticket <= 70) return context.resources.getString(R.string.restaurant_txt_price_range_70)
        if (ticket <= 100) return context.resources.getString(R.string.restaurant_txt_price_range_100)
        return context.resources.getString(R.string.restaurant_txt_price_range_greater_100)
    }

    /**
     * benefit defaults to false. event_time is set only when the server sends it.
     */
    class Offer(val discount : Int,
                val description : String,
                val restriction : String,
                val period : String,
                val benefit : Boolean = false,
                val event_time : Calendar?) : Serializable

    companion object {

        fun getRestaurant(id : Int, activity : Activity) : Restaurant
        {
            return getRestaurant(id, activity, false)
        }

        fun getRestaurant(id : Int, activity : Activity, withDate : Boolean) : Restaurant
        {
            val builder = HttpApiV5.builder("restaurants/" + id)
            if (withDate) {
                // Date and hour are sent only for a future search; otherwise the server picks its
                // own slot. An empty Search.date is left out.
                if (Search.isFutureSearch()) {

                    if (Search.date != "") builder.addQueryParameter("date", Search.date.toString())

                    builder.addQueryParameter(
                            "hour",
                            if (Search.hours == "-") "11:00"
                    else if (Search.hours == "lunch") "11:00"
                    else if (Search.hours == "dinner") "19:00"
                    else Search.hours
                    )
                }
            }

            val url = builder.build()

            val json = HttpBase.getJsonObject(url, activity).optJSONObject("data")

            // Only the id variant stores the raw "data" JSON and today's date (in
            // R.string.date_format) before scheduling the restaurant notification. The response
            // must carry a "data" object.
            PreferenceUtil.setStringPreference(PreferenceUtil.notificationPreference, PreferenceUtil.lastRestaurant, json.toString())
            PreferenceUtil.setStringPreference(PreferenceUtil.notificationPreference, PreferenceUtil.lastRestaurantDate, CalendarUtil.toString(Calendar.getInstance(), activity.resources.getString(R.string.date_format)))
            ActionReceiver.setRestaurantNotification(activity)

            return parseJson(json)
        }

        fun getRestaurant(name : String, activity : Activity) : Restaurant
        {
            return getRestaurant(name, activity, false)
        }

        fun getRestaurant(name : String, activity : Activity, withDate : Boolean) : Restaurant
        {
            val builder = HttpApiV5.builder("restaurants/" + name)
            if (withDate) {
                if (Search.isFutureSearch()) {

                    if (Search.date != "") builder.addQueryParameter("date", Search.date.toString())

                    builder.addQueryParameter(
                            "hour",
                            if (Search.hours == "-") "11:00"
                            else if (Search.hours == "lunch") "11:00"
                            else if (Search.hours == "dinner") "19:00"
                            else Search.hours
                    )
                }
            }


            val url = builder.build()

            val json = HttpBase.getJsonObject(url, activity).optJSONObject("data")

            return parseJson(json)
        }

        fun getChairs(id: Int, activity: Activity) : Int
        {
            val builder = HttpLdRV5.builder("rennetec/restaurants/" + id + "/slots")
            val url = builder.build()


            val json = HttpBase.getJsonObject(url, activity)

            // A missing "max_chairs_per_reservation" yields 0.
            return json.optInt("max_chairs_per_reservation")

        }



        fun getDates(id: Int, chairs: String, activity: Activity) : Array<String>
        {
            val builder = HttpLdRV5.builder("rennetec/restaurants/" + id + "/slots")
            builder.addQueryParameter("chairs", chairs)
            builder.addQueryParameter("return", "dates")


            val url = builder.build()

            val json = HttpBase.getJsonObject(url, activity)

            val dates = json.optJSONArray("dates")

            return Array(dates.length(), {
                dates.getString(it)
            })

        }

        fun getHours(id: Int, chairs: String, date: String, activity: Activity) : Array<String>
        {
            val builder = HttpLdRV5.builder("rennetec/restaurants/" + id + "/slots")
            builder.addQueryParameter("chairs", chairs)
            builder.addQueryParameter("date", date)
            builder.addQueryParameter("return", "hours")


            val url = builder.build()

            val json = HttpBase.getJsonObject(url, activity)

            val hours = json.optJSONArray("hours")

            return Array(hours.length(), {
                hours.getString(it)
            })

        }

        fun addFavorite(r : Restaurant, activity: Activity) : Boolean
        {
            val builder = HttpApiV4.builder("users/me/restaurants/" + r.id + "/favorites")
            val url = builder.build()

            val parameters = ByteArray(1)
            parameters[0] = 0

            val body = RequestBody.create(null, parameters)
            val json = HttpBase.postJsonObject(url, body, activity)

            val status = json.optString("status")

            // The server must answer status "added"; otherwise the status becomes the exception
            // message. In that case neither User.favorites nor the local table has been touched.
            if (status != "added") throw Exception(status)

            // Order: server first, then the in-memory list, then the local table, so local state
            // only follows a confirmed change.
            User.favorites = User.favorites.toMutableList().apply {
                add(r.id!!)
            }.toTypedArray()
            val dao = favoritesDao(activity)
            dao.insertOrReplace(favorites(r.id!!.toLong(), r.name, r.cuisine, r.neighbourhood, r.latitude, r.longitude,
                    r.discountFavorite, r.cover_photo, r.categories?.joinToString(",") ?: ""))
            // favoritesDao opens a new database connection on every call, so each caller closes
            // it.
            dao.database.close()

            return true
        }

        fun removeFavorite(r : Restaurant, activity: Activity) : Boolean
        {
            val builder = HttpApiV4.builder("users/me/restaurants/" + r.id + "/favorites")
            val url = builder.build()

            val json = HttpBase.deleteJsonObject(url, activity)

            val status = json.optString("status")

            // The server must answer "deleted"; otherwise this throws before any local change.
            if (status != "deleted") throw Exception(status)

            User.favorites =  User.favorites.toMutableList().apply {
                // On a MutableList of Int this removes the value, not an index, and only its first
                // occurrence.
                remove(r.id!!)
            }.toTypedArray()
            val dao = favoritesDao(activity)
            dao.deleteByKey(r.id!!.toLong())
            dao.database.close()

            return true
        }
        // The local favourites table (read when offline)
        fun favoritesDao(context: Context) = DaoMaster(DaoMaster.DevOpenHelper(context, "inner-db", null).writableDatabase).newSession().favoritesDao

        fun getFavorites(activity: Activity) : Array<Restaurant>
        {
            val builder = HttpApiV5.builder("users/me/favorites")

            val url = builder.build()

            val json = HttpBase.getJsonObject(url, activity)

            val restaurants = json.optJSONArray("data")

            return Array(restaurants.length(), {
                parseJson(restaurants.getJSONObject(it))
            })
        }




        fun getRestaurants(name: String, activity: Activity): Array<Restaurant>{
            val builder = createSearchNameBuilder(name)

            val url = builder.build()

            val json = HttpBase.getJsonObject(url, activity)

            val restaurants = json.optJSONArray("restaurants")

            return Array(restaurants.length(), {
                parseJson(restaurants.getJSONObject(it))
            })
        }
        fun getRestaurantList(activity: Activity): Array<Restaurant>{
            // Default paging is page 1 with 20 per page.
            return getRestaurantList(1, 20, activity)
        }

        fun getRestaurantList(page: Int, per_page: Int, activity: Activity): Array<Restaurant>{

            val builder = createSearchBuilder(page, per_page)

            val url = builder.build()

            val json = HttpBase.getJsonObject(url, activity)

            if (json.has("user_tags"))
            {
                Log.d("user_tags", json.optString("user_tags"))
                Array(json.optJSONArray("user_tags").length(), {json.optJSONArray("user_tags").optString(it)})
            }

            val restaurants = json.optJSONArray("restaurants")

            val return_array = Array(restaurants.length(), {
                parseJson(restaurants.getJSONObject(it))
            })

            //Realiza a ordenação por desconto, quanto maior o desconto maior  a relevancia
            if (Search.isDefaultOrder(Search.order))  Arrays.sort(return_array)

            return return_array

        }

        fun getRestaurantMapList(topRight: LatLng, bottomLeft: LatLng, activity: Activity) : Array<Restaurant>
        {
            val builder = createSearchMapBuilder(topRight, bottomLeft)

            val url = builder.build()

            val json = HttpBase.getJsonObject(url, activity)

            val restaurants = json.optJSONArray("restaurants")

            val return_array = Array(restaurants.length(), {
                parseJson(restaurants.getJSONObject(it))
            })

            //Realiza a ordenação por desconto, quanto maior o desconto maior  a relevancia
            if (Search.isDefaultOrder(Search.order))  Arrays.sort(return_array)

            return return_array
        }

        fun createSearchBuilder(page: Int, per_page: Int) : HttpUrl.Builder
        {
            val builder = HttpLdRV5.builder("rennetec/restaurants")


            // A name search ignores every other filter, but paging and the source filter are still
            // applied below.
            if (Search.name != null)
            {
                builder.addQueryParameter("name", Search.name!!)
            }
            else {
                builder.addQueryParameter("chairs", Search.chairs.toString())
                if (Search.city != null) builder.addQueryParameter("rennetec_city_id", Search.city!!.id.toString())
                if (Search.date != "") builder.addQueryParameter("date", Search.date.toString())
                builder.addQueryParameter("hour", Search.hours.toString())

                // Array filters repeat the key once per id, e.g. two cuisines give
                // cuisine_id[]=1&cuisine_id[]=2.
                Search.cuisines?.forEach { builder.addQueryParameter("cuisine_id[]", it.id.toString()) }
                Search.categories?.forEach { builder.addQueryParameter("category_id[]", it.id.toString()) }
                Search.neighbourhoods?.forEach { builder.addQueryParameter("neighbourhood_id[]", it.id.toString()) }
                Search.price?.forEach { builder.addQueryParameter("price_range[]", it.id.toString()) }

                if (Search.order != null)builder.addQueryParameter("order", Search.order!!.id)
            }

            builder.addQueryParameter("page", page.toString())
            builder.addQueryParameter("per_page", per_page.toString())

            // Both sources selected, or neither, sends no sources[] filter. Exactly one sends only
            // that one, e.g. sourceRennetec only gives sources[]=rennetec.
            if (!(Search.sourceRennetec && Search.sourceNow)) {
                if (Search.sourceRennetec) builder.addQueryParameter("sources[]", "rennetec")
                else if (Search.sourceNow) builder.addQueryParameter("sources[]", "now")
            }

            return builder
        }

        fun createSearchNameBuilder(name: String) : HttpUrl.Builder
        {
            val builder = HttpLdRV5.builder("rennetec/restaurants")


            builder.addQueryParameter("name", name)

            return builder
        }

        fun createSearchMapBuilder(topRight: LatLng, bottomLeft: LatLng) : HttpUrl.Builder
        {
            val builder = HttpLdRV5.builder("rennetec/restaurants")


            builder.addQueryParameter("chairs", Search.chairs.toString())
            if (Search.city != null) builder.addQueryParameter("rennetec_city_id", Search.city!!.id.toString())
            if (Search.date != "") builder.addQueryParameter("date", Search.date.toString())
            builder.addQueryParameter("hour", Search.hours.toString())

            Search.cuisines?.forEach { builder.addQueryParameter("cuisine_id[]", it.id.toString()) }
            Search.categories?.forEach { builder.addQueryParameter("category_id[]", it.id.toString()) }
            Search.neighbourhoods?.forEach { builder.addQueryParameter("neighbourhood_id[]", it.id.toString()) }
            Search.price?.forEach { builder.addQueryParameter("price_range[]", it.id.toString()) }

            if (Search.order != null)builder.addQueryParameter("order", Search.order!!.id)

            //Cantos superior esquerdo e inferior direito montados a partir dos cantos da região visível
            builder.addQueryParameter("top_left_lat", topRight.latitude.toString())
            builder.addQueryParameter("top_left_lon", bottomLeft.longitude.toString())
            builder.addQueryParameter("bottom_right_lat", bottomLeft.latitude.toString())
            builder.addQueryParameter("bottom_right_lon", topRight.longitude.toString())

            if (!(Search.sourceRennetec && Search.sourceNow)) {
                if (Search.sourceRennetec) builder.addQueryParameter("sources[]", "rennetec")
                else if (Search.sourceNow) builder.addQueryParameter("sources[]", "now")
            }

            return builder
        }

        fun getPictures(id : Int, activity : Activity) : Array<String>? {
            val builder = HttpApiV5.builder("restaurants/" + id + "/photos")

            val url = builder.build()

            val json = HttpBase.getJsonObject(url, activity)

            return parsePictures(json)
        }

        fun parseOffer(json : JSONObject) : Offer
        {
            return Offer(
                    json.optInt("discount"),
                    json.optString("description"),
                    json.optString("restriction"),
                    json.optString("period"),
                    json.optBoolean("has_benefit"),
                    if (json.has("event_time")) CalendarUtil.fromString(json.optString("event_time"), "yyyy-MM-dd'T'HH:mm:ss") else null
            )
        }

        fun parsePictures(json : JSONObject) : Array<String>? {

            // No "data" array means null rather than an empty array.
            val arrayPictures = json.optJSONArray("data") ?: return null

            return Array(arrayPictures.length()) {
                arrayPictures.getString(it)
            }
        }


        /**
         * optString and optInt return "" and 0 for missing keys, so the nullable scalar fields are
         * never null here. Missing coordinates become NaN through optDouble. Only the arrays and
         * offers can be null.
         */
        fun parseJson(json: JSONObject) : Restaurant {

            val picture = json.optJSONArray("list_pictures")
            val pictures = if (picture != null) {
                Array(picture.length()) {
                    picture.getString(it)
                }
            }
            else null

            val feedback = json.optJSONArray("feedbacks")

            val feedbacks = if (feedback != null) {
                Array(feedback.length()) {
                    Feedback.parseJson(feedback.getJSONObject(it))
                }
            } else null

            var reservation_offer = json.optJSONObject("reservation_offer") ?.let {
                parseOffer(it)
            }

            var now_offer = json.optJSONObject("now_offer") ?.let {
                parseOffer(it)
            }



            // The reminder offer is read from the "reminder_now_offer" key, not "reminder_offer".
            val reminder_offer = json.optJSONObject("reminder_now_offer") ?.let {
                parseOffer(it)
            }

            // A "sources" object overrides both offers with discount-only Offers. These have empty
            // texts and a null event_time, so the detailed fields parsed above are lost for that
            // source.
            if (json.has("sources")){
                val sources = json.optJSONObject("sources")

                if (sources.has("rennetec")) {
                    val rennetec = sources.optJSONObject("rennetec")
                    reservation_offer = Offer(rennetec.optInt("discount"),"","","", rennetec.optBoolean("benefit"),null)
                }

                if (sources.has("now")){
                    val now = sources.optJSONObject("now")
                    now_offer = Offer(now.optInt("discount"),"","","", now.optBoolean("benefit"),null)
                }
            }

            val categories_array : JSONArray? = json.optJSONArray("categories")

            val categories = if (categories_array != null) {
                Array(categories_array.length()) {
                    categories_array.getString(it)
                }
            }
            else null

            return Restaurant(
                    json.optInt("id"),
                    json.optString("name"),
                    json.optString("cuisine"),
                    json.optString("neighbourhood"),
                    json.optDouble("latitude"),
                    json.optDouble("longitude"),
                    json.optString("cover_photo"),
                    json.optBoolean("benefit"),
                    json.optInt("rating"),
                    json.optString("address"),
                    json.optString("site"),
                    json.optInt("ticket"),
                    json.optString("logomark"),
                    pictures,
                    json.optString("description"),
                    json.optBoolean("has_reservation"),
                    json.optBoolean("has_now"),
                    json.optString("distance"),
                    false,
                    json.optInt("feedback_rate"),
                    json.optInt("total_feedbacks"),
                    feedbacks,
                    reservation_offer,
                    now_offer,
                    json.optString("observations"),
                    json.optInt("discount"),
                    categories,
                    reminder_offer,
                    json.optString("uuid"))
        }

        fun fromFavorite(favorites: favorites) : Restaurant {
            // Categories are stored comma-joined by addFavorite. Examples: "a,b" gives ["a","b"],
            // "a" gives ["a"], and "" gives null. A category name that itself contains a comma is
            // split apart.
            var categories : Array<String>? = if (favorites.categories.contains(",")) {
                favorites.categories.split(",").toTypedArray()
            } else {
                if (favorites.categories == "") {
                    null
                } else {
                    arrayOf(favorites.categories)
                }
            }

            // Only the fields kept in the local favourites table are restored, so coordinates,
            // ticket and offers are null here.
            return Restaurant(
                    favorites.id.toInt(),
                    favorites.name,
                    favorites.cuisine,
                    favorites.neighbourhood,
                    null,
                    null,
                    favorites.image,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    false,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,null,null,
                    favorites.discount,
                    categories,
                    null,null
                    )
        }


        fun askForReminder(context: Activity, restaurant: Restaurant, useSearchDate: Boolean): Unit {
            val alertDialog = AlertDialog.Builder(context)

            alertDialog.setIcon(
                    context.resources.getDrawable(
                            R.drawable.ic_app_rennetec
                    )
            )

            alertDialog.setTitle(context.resources.getString(R.string.reminder_alert_title))


            val hour: String
            val date: String
            val dayOfWeek: String


            // Same source rule as createReminder, so the dialog shows the same time the alarm will
            // use. "search_next", or useSearchDate false, requires reminder_offer.event_time.
            if (useSearchDate && Search.hours != "search_next") {
                // Hour mapping shared with getRestaurant and createReminder: "-" and "lunch" give
                // 11:00, "dinner" gives 19:00, and anything else is passed through as an HH:mm
                // value. Keep all four copies in sync.
                hour = if (Search.hours == "-") "11:00"
                else if (Search.hours == "lunch") "11:00"
                else if (Search.hours == "dinner") "19:00"
                else Search.hours

                date = CalendarUtil.toString(CalendarUtil.fromString(Search.date, "yyyy-MM-dd")!!, "dd/MM")
                dayOfWeek = CalendarUtil.toString(CalendarUtil.fromString(Search.date, "yyyy-MM-dd")!!, "EEEE")

            }
            else {

                hour = CalendarUtil.toString(restaurant.reminder_offer!!.event_time!!, "HH:mm")
                date = CalendarUtil.toString(restaurant.reminder_offer!!.event_time!!, "dd/MM")
                dayOfWeek = CalendarUtil.toString(restaurant.reminder_offer!!.event_time!!, "EEEE")
            }



            // On the restaurant detail screens, a restaurant without a now offer gets the no-offer
            // wording. Every other screen always uses the standard message.
            if (context is RestaurantActivity || context is RestaurantGalleryActivity || context is FeedbackActivity)
            {
                if (restaurant.now_offer == null)
                {
                    alertDialog.setMessage(context.resources.getString(R.string.reminder_alert_message_no_offer, dayOfWeek, date, hour))
                }
                else {
                    alertDialog.setMessage(context.resources.getString(R.string.reminder_alert_message, dayOfWeek, date, hour))
                }
            }
            else {
                alertDialog.setMessage(context.resources.getString(R.string.reminder_alert_message, dayOfWeek, date, hour))
            }






            alertDialog.setPositiveButton(
                    context.resources.getString(R.string.reminder_alert_positive_button),
                    CreateReminderListener(context, restaurant, useSearchDate)
            )

            // The use-discount-now button exists only on the detail screens and only when a now
            // offer is present.
            if (context is RestaurantActivity || context is RestaurantGalleryActivity || context is FeedbackActivity) {
                if (restaurant.now_offer != null) {
                    alertDialog.setNegativeButton(
                            context.resources.getString(R.string.reminder_alert_neutral_button),
                            UseDiscountNowListener(context, restaurant)
                    )
                }
            }
            alertDialog.setNeutralButton(
                    context.resources.getString(R.string.reminder_alert_negative_button),
                    DeclineReminderListener(restaurant)
            )






            val alerta = alertDialog.create()


            alerta.setOnShowListener(ReminderButtonsColorListener(alerta, context))
            alerta.show()

            return
        }

        fun createReminder(context: Context, restaurant: Restaurant, useSearchDate: Boolean) {

            //Cria a data de quando o Alerme irá se disparar
            val reminderDate = (
                    if (useSearchDate && Search.hours != "search_next") {
                        var hour = if (Search.hours == "-") "11:00" else if (Search.hours == "lunch") "11:00" else if (Search.hours == "dinner") "19:00" else Search.hours
                        CalendarUtil.fromString(Search.date + " " + hour, "yyyy-MM-dd HH:mm")!!
                    } else {
                        restaurant.reminder_offer!!.event_time!!
                    }
                    )
            //Cria a informação que será enviada no disparo do alerme
            val intent = Intent(context, ActionReceiver::class.java)
            intent.action = context.resources.getString(R.string.action_reminder)
            // The whole Restaurant travels as a Serializable extra, so every nested type (Offer,
            // Feedback, Calendar) must stay Serializable.
            intent.putExtra("restaurant", restaurant)

            //Cria o PendingIntent
            val pendingIntent = PendingIntent.getBroadcast(context, restaurant.id!!, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            //Cria o disparo do Alerme
            val time = reminderDate.timeInMillis


            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // From Marshmallow, setExactAndAllowWhileIdle is needed so the alarm still fires in
            // Doze. From KitKat, plain set() is inexact, so setExact is used instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
            }
            else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent)
            }
            else {
                manager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent)
            }

            val alertDialog = AlertDialog.Builder(context)


            alertDialog.setIcon(
                    context.resources.getDrawable(
                            R.drawable.ic_app_rennetec
                    )
            )

            //Título
            alertDialog.setTitle(context.resources.getString(R.string.reminder_alert_title))
            alertDialog.setMessage(context.resources.getString(R.string.reminder_alert_corfirmed))
            alertDialog.setPositiveButton(
                    context.resources.getString(R.string.reminder_alert_corfirmed_button),
                    ReminderCreatedOkListener
            )


            val alerta = alertDialog.create()
            alerta.setOnShowListener(ReminderCreatedColorListener(alerta, context))
            alerta.show()


        }

        fun suggestRestaurant(activity: Activity, name: String, address: String?, latitude: Double?, longitude: Double?, owner : Boolean, informations: String?) : Boolean {

            val builder = HttpApiV5.builder("restaurant/recommendation")
            val url = builder.build()

            val body = FormBody.Builder()
                    .add("name", name)
                    .add("owner", owner.toString())
                    .add("informations", informations ?: "")


            if (address != null) {
                body.add("address", address)
            }
            // Coordinates are sent only as a pair; a lone latitude or longitude is dropped.
            if (latitude != null && longitude != null) {
                body.add("latitude", latitude.toString())
                body.add("longitude", longitude.toString())
            }




            val json = HttpBase.postJsonObject(url, body.build(), activity)

            val status = json.optString("status")

            return true
        }




    }

    /**
     * Reflects the in-memory list only, which addFavorite and removeFavorite keep in step with the
     * server.
     */
    fun isFavorite() = User.favorites.contains(this.id)
}
