package br.com.rennetec.android.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log

import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.AccountActivity
import br.com.rennetec.android.activities.FavoritesActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.MainActivity
import br.com.rennetec.android.activities.WebviewActivity
import br.com.rennetec.android.model.Activities
import br.com.rennetec.android.model.Filter
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.RennetecSettings
import br.com.rennetec.android.utils.PreferenceUtil

import com.crashlytics.android.Crashlytics
import com.google.android.gms.gcm.GcmListenerService
import com.inaka.killertask.KillerTask

import java.net.URL
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class RennetecGcmListenerService : GcmListenerService() {

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     * For Set of keys use data.keySet().
     */
    override fun onMessageReceived(from: String?, data: Bundle?) {
        // data must not be null; the !! throws before anything is logged.
        val message = data!!.getString("message")
        Log.i(TAG, "From: " + from)
        Log.i(TAG, "Message: " + message)

        if(data.containsKey("data")){
            // "data" must hold a JSON object string; otherwise JSONObject throws and no
            // notification is shown.
            val dataString: String = data.getString("data")
            val json: JSONObject = JSONObject(dataString)

            if(json.has("type") && json.optString("type") == "nearby_offer") {
                if (json.has("restaurant_id")) {
                    val restaurantId = json.optString("restaurant_id")
                    try {
                        // A non-numeric restaurant_id is only reported to Crashlytics, and the
                        // nearby restaurant is left unchanged. The notification itself still goes
                        // ahead below.
                        val idReturn = Integer.parseInt(restaurantId)
                        PreferenceUtil.setNearbyRestaurant(idReturn)
                    } catch (e: Exception) {
                        Crashlytics.logException(e)
                    }
                }
            }
        }

        // A message with both "message" and a "data" object holding restaurant_id is handled here
        // and returns early, so the generic path below never runs for it. A JSON message goes to
        // the picture notification; plain text gets a text notification; an empty message shows
        // nothing.
        if(data!=null && data.containsKey("data") && data.containsKey("message")){
            val dataString: String = data.getString("data")
            val dataJson: JSONObject = JSONObject(dataString)
            if(dataJson!=null && dataJson.has("restaurant_id")){
                try {
                    // Parsing only checks whether the message is JSON
                    val messageString:String = data.getString("message")
                    val messageJson: JSONObject = JSONObject(messageString)
                    sendNowNotification(data)
                } catch (e: JSONException) {
                    val messageString = data.getString("message")
                    if(messageString!=null && messageString != ""){
                        sendStringNotification(messageString, data)
                    }
                }
                return
            }
        }

        // Reached only when the message carries no restaurant_id in "data". A JSON message is
        // shown with its own title and body; any other non-empty text uses the app name as title.
        if(data.containsKey("message")) {
            try {
                val messageString:String = data.getString("message")
                val messageJson: JSONObject = JSONObject(messageString)
                sendNotification(data)
            } catch (e: JSONException) {
                val messageString = data.getString("message")
                if(messageString!=null && messageString != ""){
                    sendStringNotification(messageString, data)
                }
            }
        }
    }

    private fun sendStringNotification(message: String, data: Bundle) {
        val intent = Intent(this, ActionReceiver::class.java)
        intent.setAction(resources.getString(R.string.action_default))
        val additonalData = getAdditionalData(data)
        if(additonalData!=null)
            intent.putExtra("additionalData", additonalData)
        // The request code comes from the clock so each notification gets its own PendingIntent.
        // Extras are not part of PendingIntent matching, so a repeated code with the same action
        // would let FLAG_UPDATE_CURRENT overwrite the additionalData of notifications already
        // shown. toInt keeps only the low 32 bits, so the code can be negative; it only has to
        // differ between messages.
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val title = resources.getString(R.string.app_name)
        val body = message
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder: Notification.Builder  = Notification.Builder(applicationContext)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification_rennetec)
                .setLargeIcon(BitmapFactory.decodeResource(resources,
                        R.drawable.ic_app_rennetec))
                .setContentText(body)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
        // setColor exists only from API 21, so older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(resources.getColor(R.color.colorPrimary))
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        var id:Long? = null
        //Notification Id
        if(data.containsKey("id"))
            // "id" must be numeric text, or toLong throws. toInt keeps the low 32 bits, so
            // 4294967297 becomes notification id 1. A later message with the same id replaces the
            // notification already shown.
            id = data.getString("id").toLong()
        if(id!=null) {
            val notificationId = id.toInt()
            notificationManager.notify(notificationId, builder.build())
        }
        else{
            // Without an "id", the clock supplies a notification id, so messages do not replace
            // each other. The id saved below stays null in that case.
            val notificationId = Calendar.getInstance().getTimeInMillis().toInt()
            notificationManager.notify(notificationId, builder.build())
        }

        val category = resources.getString(R.string.action_default)
        // The category is the same action string the tap intent carries, so the saved entry and
        // the broadcast agree.
        br.com.rennetec.android.model.Notification.saveNotification(id,title,body,null, category,additonalData,null)
    }

    private fun sendNotification(data: Bundle) {

        val intent = Intent(this, ActionReceiver::class.java)
        intent.setAction(resources.getString(R.string.action_default))
        val additonalData = getAdditionalData(data)
        if(additonalData!=null){ intent.putExtra("additionalData", additonalData) }
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val message = data.getString("message")
        // Any key missing from the message JSON reads as "", so the notification can have an empty
        // title or body.
        val messageJson: JSONObject = JSONObject(message)
        val title = messageJson.optString("title")
        val subtitle = messageJson.optString("subtitle")
        val body = messageJson.optString("body")
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder: Notification.Builder  = Notification.Builder(this.getApplicationContext())
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification_rennetec)
                .setLargeIcon(BitmapFactory.decodeResource(resources,
                        R.drawable.ic_app_rennetec))
                .setContentText(body)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(resources.getColor(R.color.colorPrimary))
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        var id:Long? = null
        if(data.containsKey("id"))
            id = data.getString("id").toLong()

        if(id!=null) {
            val notificationId = id.toInt()
            notificationManager.notify(notificationId, builder.build())
        }
        else{
            val notificationId = Calendar.getInstance().getTimeInMillis().toInt()
            notificationManager.notify(notificationId, builder.build())
        }

        val category = resources.getString(R.string.action_default)
        br.com.rennetec.android.model.Notification.saveNotification(id,title,body,null,category,additonalData,null)
    }

    private fun sendNowNotification(bundle: Bundle?) {
        if(bundle!=null && bundle.containsKey("data") && bundle.containsKey("message")){
            val dataJson: JSONObject = JSONObject(bundle.getString("data"))
            val url = dataJson.optString("attachment-url")
            val restaurantId = dataJson.optString("restaurant_id")
            val nextStep = dataJson.optString("next_step")

            val messageJson: JSONObject = JSONObject(bundle.getString("message"))
            val title = messageJson.optString("title")
            val subtitle = messageJson.optString("subtitle")
            val body = messageJson.optString("body")

            // The first lambda downloads the attachment off the main thread on the thread pool.
            // The second lambda shows the picture expanded when the download succeeds. The third
            // lambda shows the same text without the picture when it fails. A missing
            // "attachment-url" becomes "", and URL("") throws MalformedURLException, so that case
            // always takes the third lambda.
            KillerTask(
                    { URL(url).openStream().use { BitmapFactory.decodeStream(it) } },
                    {remotePicture: Bitmap ->
                        val intent = Intent(this, ActionReceiver::class.java)
                        intent.setAction(resources.getString(R.string.action_now))
                        val additonalData = getAdditionalData(bundle)
                        if(additonalData!=null)
                            intent.putExtra("additionalData", additonalData)
                        intent.putExtra("restaurant_id", restaurantId)
                        intent.putExtra("next_step", nextStep)
                        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        val bigPictureStyle = Notification.BigPictureStyle().bigPicture(remotePicture)
                        bigPictureStyle.setBigContentTitle(title)
                        bigPictureStyle.setSummaryText(body)

                        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                        val builder = Notification.Builder(this.getApplicationContext())
                                .setContentTitle(title)
                                .setSmallIcon(R.drawable.ic_notification_rennetec)
                                .setContentIntent(pendingIntent)
                                .setStyle(bigPictureStyle)
                                .setLargeIcon(BitmapFactory.decodeResource(resources,
                                        R.drawable.ic_app_rennetec))
                                .setContentText(body)
                                .setSound(defaultSoundUri)
                                .setAutoCancel(true)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setColor(resources.getColor(R.color.colorPrimary))
                        }

                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


                        var id:Long? = null
                        if(bundle.containsKey("id"))
                            id = bundle.getString("id").toLong()

                        if(id!=null) {
                            val notificationId = id.toInt()
                            notificationManager.notify(notificationId, builder.build())
                        }
                        else{
                            val notificationId = Calendar.getInstance().getTimeInMillis().toInt()
                            notificationManager.notify(notificationId, builder.build())
                        }
                        var category = resources.getString(R.string.action_now)
                        // Unlike the other two notification kinds, entries from this path are
                        // saved with their restaurant id.
                        br.com.rennetec.android.model.Notification.saveNotification(id,title,body,null, category,additonalData,restaurantId)
                    },
                    { exception: Exception? ->
                        val intent = Intent(this, ActionReceiver::class.java)
                        intent.setAction(resources.getString(R.string.action_now))
                        val additonalData = getAdditionalData(bundle)
                        if(additonalData!=null)
                            intent.putExtra("additionalData", additonalData)
                        intent.putExtra("restaurant_id", restaurantId)
                        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                        val builder = Notification.Builder(this.getApplicationContext())
                                .setContentTitle(title)
                                .setSmallIcon(R.drawable.ic_notification_rennetec)
                                .setContentIntent(pendingIntent)
                                .setLargeIcon(BitmapFactory.decodeResource(resources,
                                        R.drawable.ic_app_rennetec))
                                .setContentText(body)
                                .setSound(defaultSoundUri)
                                .setAutoCancel(true)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setColor(resources.getColor(R.color.colorPrimary))
                        }

                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        var id:Long? = null
                        if(bundle.containsKey("id"))
                            id = bundle.getString("id").toLong()
                        if(id!=null) {
                            val notificationId = id.toInt()
                            notificationManager.notify(notificationId, builder.build())
                        }
                        else{
                            val notificationId = Calendar.getInstance().getTimeInMillis().toInt()
                            notificationManager.notify(notificationId, builder.build())
                        }
                        var category = resources.getString(R.string.action_now)
                        br.com.rennetec.android.model.Notification.saveNotification(id,title,body,null, category,additonalData,restaurantId)
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }


    /**
     * Returns "data" re-serialized through JSONObject, or null when the key is absent. A "data"
     * value that is not a JSON object throws JSONException here.
     */
    fun getAdditionalData(bundle: Bundle): String? {
        var json: JSONObject
        if (bundle.containsKey("data")) {
            json = JSONObject(bundle.getString("data"))
            Log.i(TAG, "Additional data: " + json)
            return json.toString()
        }
        return null
    }

    companion object {

        private val TAG = "RennetecGcmService"

        /**
         * Order matters: UTM values and Search fields are updated before any activity is started.
         * With gotoActivity false, only the settings change and no screen opens.
         */
        fun readAdditionalData(json: JSONObject, gotoActivity: Boolean) {
            //UTM
            if (json.has("utm_medium") or json.has("utm_source") or json.has("utm_content") or json.has("utm_campaign")) {
                RennetecSettings.updateUtm(json)
            }

            //Change default search params (chairs, cuisine, price)
            changeSearchParams(json)


            if(gotoActivity){
                //Call activity
                goToActivity(json)
            }
        }

        fun readAdditionalData(json: JSONObject) {
            readAdditionalData(json, true)
        }

        fun readAdditionalDataFromNotification(json: JSONObject, gotoActivity: Boolean) {
            //UTM
            if (json.has("utm_medium") or json.has("utm_source") or json.has("utm_content") or json.has("utm_campaign")) {
                RennetecSettings.updateUtm(json)
            }

            //Change default search params (chairs, cuisine, price)
            changeSearchParams(json)


            if(gotoActivity){
                //Call activity
                goToActivityFromNotification(json)
            }
        }

        fun readAdditionalDataFromNotification(json: JSONObject) {
            readAdditionalDataFromNotification(json, true)
        }

        /**
         * Each key that is present overwrites its Search field; absent keys leave the earlier
         * value in place. A non-numeric "chairs" throws NumberFormatException to the caller.
         */
        fun changeSearchParams(json: JSONObject) {
            if (json.has("chairs")) {
                val chairs = json.optString("chairs")
                val chairsReturn = Integer.parseInt(chairs)
                Search.chairs = chairsReturn
            }

            if (json.has("city_id")) {
                val city = json.optString("city_id")
                Search.city = Filter(city, "", 0)
            }

            if (json.has("order_by")){
                val orderBy = json.optString("order_by")
                // Any other order_by value is ignored, and the current order is kept.
                if(orderBy=="newest" || orderBy=="nearest" || orderBy=="ranking" || orderBy=="recommended")
                Search.order = Filter(orderBy, orderBy, 0)
            }

            if (json.has("cuisine_id")) {
                val cuisinesId = json.optString("cuisine_id")
                val cuisines:ArrayList<Filter> = ArrayList<Filter>()
                // Spaces are stripped before splitting on commas, so "1, 2,3" gives ids "1", "2"
                // and "3". An empty value still yields one Filter whose id is "".
                val cuisinesArray: Array<String> = cuisinesId.replace(" ", "").split(",").toTypedArray()
                for(cuisine in cuisinesArray){
                    cuisines.add(Filter(cuisine, "", 0))
                }
                Search.cuisines = cuisines.toTypedArray()
            }

            if (json.has("category_id")) {
                val categorysId = json.optString("category_id")
                val categorys:ArrayList<Filter> = ArrayList<Filter>()
                val categorysArray: Array<String> = categorysId.replace(" ", "").split(",").toTypedArray()
                for(category in categorysArray){
                    categorys.add(Filter(category, "", 0))
                }
                Search.categories = categorys.toTypedArray()
            }

            if (json.has("date")) {
                val date = json.optString("date")
                Search.date = date
            }

            if (json.has("hour")) {
                val hour = json.optString("hour")
                Search.hours = hour
            }

            if (json.has("neighbourhood_id")) {
                val neighbourhoodsId = json.optString("neighbourhood_id")
                val neighbourhoods:ArrayList<Filter> = ArrayList<Filter>()
                // This list strips every whitespace character, not only spaces, so tabs and line
                // breaks are removed too.
                val neighbourhoodsArray: Array<String> = neighbourhoodsId.replace(Regex("\\s"), "").split(",").toTypedArray()
                for(neighbourhood in neighbourhoodsArray){
                    neighbourhoods.add(Filter(neighbourhood, "", 0))
                }
                Search.neighbourhoods = neighbourhoods.toTypedArray()
            }

            if (json.has("price_range")) {
                val priceRange = json.optString("price_range")
                val prices:ArrayList<Filter> = ArrayList<Filter>()
                val priceArray: Array<String> = priceRange.replace(" ", "").split(",").toTypedArray()
                for(price in priceArray){
                    prices.add(Filter(price, "", 0))
                }
                Search.price = prices.toTypedArray()
            }
        }

        /**
         * Keys are tried in a fixed order: restaurant_id, then controller, then url, then custom.
         * Only the first one present decides the screen, and with none of them the main screen
         * opens.
         */
        fun goToActivity(json: JSONObject) {
            val context = MainApplication.getApllicationContext()

            try {
                if (json.has("restaurant_id")){
                    //Go To Restaurant
                    val restaurantId = json.optString("restaurant_id")
                    val mainIntent = Intent(context, MainActivity::class.java)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    if (restaurantId != null) {
                        val idReturn = Integer.valueOf(restaurantId)
                        mainIntent.putExtra("restaurant",Restaurant(idReturn))
                        mainIntent.putExtra("action","restaurant")
                    }
                    context!!.startActivity(mainIntent)

                } else if (json.has("controller")){
                    val controller = json.optString("controller")
                    // valueOf throws IllegalArgumentException for a name that is not an Activities
                    // constant. The catch below then opens the main screen.
                    val activity  = Activities.valueOf(controller)
                    when (activity) {
                        Activities.map -> {
                            Search.isMapVisible = true
                            val mainIntent = Intent(context, MainActivity::class.java)
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(mainIntent)
                        }
                        Activities.list -> {
                            Search.hasRestaurantsFragment = true
                            val mainIntent = Intent(context, MainActivity::class.java)
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(mainIntent)
                        }
                        Activities.favorite -> {
                            if(User.logged) {
                                val mainIntent = Intent(context, MainActivity::class.java)
                                val intent = Intent(context, FavoritesActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // getActivities puts the main screen under the target, so Back
                                // returns to the main screen. Every branch shares one fixed
                                // request code. FLAG_ONE_SHOT lets the pending intent fire only
                                // once, for the send() right after it.
                                PendingIntent.getActivities(context, 10390,
                                        arrayOf(mainIntent,intent),
                                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE).send()
                            }
                            else{
                                val mainIntent = Intent(context, MainActivity::class.java)
                                val loginIntent = Intent(context, AccountActivity::class.java)
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                PendingIntent.getActivities(context, 10390,
                                        arrayOf(mainIntent,loginIntent),
                                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE).send()
                            }
                        }
                        Activities.webview -> {
                            if(json.has("path")){
                                val path = json.optString("path")

                                val mainIntent = Intent(context, MainActivity::class.java)
                                val intent = Intent(context, WebviewActivity::class.java)
                                intent.putExtra("title",context.getResources().getString(R.string.app_name))
                                // The path is appended to baseURL after a single slash, so it
                                // should not start with "/".
                                intent.putExtra("url",RennetecSettings.baseURL + "/" + path)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                PendingIntent.getActivities(context, 10390,
                                        arrayOf(mainIntent,intent),
                                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE).send()
                            }
                            else{
                                val mainIntent = Intent(context, MainActivity::class.java)
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(mainIntent)
                            }
                        }
                        else -> {
                            val mainIntent = Intent(context, MainActivity::class.java)
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(mainIntent)
                        }
                    }

                } else if (json.has("url")){
                    //Go To Webview
                    val urlString = json.optString("url")
                    val mainIntent = Intent(context, MainActivity::class.java)
                    val intent = Intent(context, WebviewActivity::class.java)
                    intent.putExtra("title",context.getResources().getString(R.string.app_name))
                    intent.putExtra("url",urlString)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    PendingIntent.getActivities(context, 10390,
                            arrayOf(mainIntent,intent),
                            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE).send()
                } else if (json.has("custom")){
                    //Custom data
                    val dataJson: JSONObject = json.optJSONObject("custom")
                    // The inner "a" object is routed through this same method. When "a" is absent,
                    // no screen is opened at all.
                    if(dataJson.has("a")){
                        val result: JSONObject = dataJson.optJSONObject("a")
                        goToActivity(result)
                    }
                } else {
                    val context = MainApplication.getApllicationContext()
                    val mainIntent = Intent(context, MainActivity::class.java)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(mainIntent)
                }

            }catch(e:Exception){
                Crashlytics.logException(e)

                val context = MainApplication.getApllicationContext()
                val mainIntent = Intent(context, MainActivity::class.java)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(mainIntent)
            }
        }

        /**
         * Mirrors goToActivity but opens HomeActivity instead of MainActivity. This version has no
         * "custom" branch, so a "custom" payload lands on the home screen.
         */
        fun goToActivityFromNotification(json: JSONObject) {
            val context = MainApplication.getApllicationContext()

            try {
                // optString turns a JSON null into the text "null", so that text is rejected here
                // as well.
                if (json.has("restaurant_id") && json.optString("restaurant_id") != null && json.optString("restaurant_id") != "null"){
                    //Go To Restaurant
                    val restaurantId = json.optString("restaurant_id")
                    val mainIntent = Intent(context, HomeActivity::class.java)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    // The restaurant is attached only when next_step is also present. Without
                    // next_step, the home screen opens with no restaurant selected.
                    if (restaurantId != null && restaurantId != "null" && json.has("next_step")) {
                        // A non-numeric id throws NumberFormatException, and the catch opens the
                        // home screen instead.
                        val idReturn = Integer.valueOf(restaurantId)
                        mainIntent.putExtra("restaurant",Restaurant(idReturn))
                        mainIntent.putExtra("action","restaurant")
                        mainIntent.putExtra("next_step", json.optString("next_step"))
                    }
                    context!!.startActivity(mainIntent)

                } else if (json.has("controller")){
                    val controller = json.optString("controller")
                    val activity  = Activities.valueOf(controller)
                    when (activity) {
                        Activities.map -> {
                            Search.isMapVisible = true
                            val mainIntent = Intent(context, HomeActivity::class.java)
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(mainIntent)
                        }
                        Activities.list -> {
                            Search.hasRestaurantsFragment = true
                            val mainIntent = Intent(context, HomeActivity::class.java)
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(mainIntent)
                        }
                        Activities.favorite -> {
                            if(User.logged) {
                                val mainIntent = Intent(context, HomeActivity::class.java)
                                val intent = Intent(context, FavoritesActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                PendingIntent.getActivities(context, 10390,
                                        arrayOf(mainIntent,intent),
                                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE).send()
                            }
                            else{
                                val mainIntent = Intent(context, HomeActivity::class.java)
                                val loginIntent = Intent(context, AccountActivity::class.java)
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                PendingIntent.getActivities(context, 10390,
                                        arrayOf(mainIntent,loginIntent),
                                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE).send()
                            }
                        }
                        Activities.webview -> {
                            if(json.has("path")){
                                val path = json.optString("path")

                                val mainIntent = Intent(context, HomeActivity::class.java)
                                val intent = Intent(context, WebviewActivity::class.java)
                                intent.putExtra("title",context.getResources().getString(R.string.app_name))
                                intent.putExtra("url",RennetecSettings.baseURL + "/" + path)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                PendingIntent.getActivities(context, 10390,
                                        arrayOf(mainIntent,intent),
                                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE).send()
                            }
                            else{
                                val mainIntent = Intent(context, HomeActivity::class.java)
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(mainIntent)
                            }
                        }
                        else -> {
                            val mainIntent = Intent(context, HomeActivity::class.java)
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(mainIntent)
                        }
                    }

                } else if (json.has("url")){
                    //Go To Webview
                    val urlString = json.optString("url")
                    val mainIntent = Intent(context, HomeActivity::class.java)
                    val intent = Intent(context, WebviewActivity::class.java)
                    intent.putExtra("title",context.getResources().getString(R.string.app_name))
                    intent.putExtra("url",urlString)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    PendingIntent.getActivities(context, 10390,
                            arrayOf(mainIntent,intent),
                            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE).send()
                } else {
                    val context = MainApplication.getApllicationContext()
                    val mainIntent = Intent(context, HomeActivity::class.java)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(mainIntent)
                }

            }catch(e:Exception){
                // As in goToActivity, a failure is reported, and the home screen still opens.
                Crashlytics.logException(e)

                val context = MainApplication.getApllicationContext()
                val mainIntent = Intent(context, HomeActivity::class.java)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(mainIntent)
            }
        }
    }
}
