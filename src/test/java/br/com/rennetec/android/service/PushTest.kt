package br.com.rennetec.android.service

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import br.com.rennetec.android.BuildConfig
import br.com.rennetec.android.R
import br.com.rennetec.android.Screen
import br.com.rennetec.android.ServerTest
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.MainActivity
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.fragments.RestaurantsFragment
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.utils.BadgeUtil
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.PreferenceUtil
import br.com.rennetec.android.utils.RennetecSettings
import com.torromex.flowsensesdk.Model.DeviceModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone

/** Pushes through the GCM stand-in, taps on their notifications, deep links, the restaurant alarm and the install referrer. */
@RunWith(RobolectricTestRunner::class)
class PushTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @After
    fun cleanSearch() {
        // Search is global. Deep links set its filters, so they are cleared between tests.
        Search.cleanFilters()
        Search.isMapVisible = false
        Search.hasRestaurantsFragment = false
    }

    /** GCM hands the message to the app's GCM receiver, which starts the listener services; they run as Android would. */
    private fun push(vararg extras: Pair<String, String>) {
        // Sent to the app's own package, so only its receivers get the message.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
        extras.forEach { intent.putExtra(it.first, it.second) }
        app.sendBroadcast(intent)
        // Runs the receiver, which starts the listener services.
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric only records service starts. Each one is run until the queue is empty,
        // including services started by other services.
        while (true) {
            val service = shadowOf(app).nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(service.component!!.className) as Class<Service>, service).create().startCommand(0, 1)
        }
        Screen.settle()
    }

    /** The activities started since the last call, in order. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()

    private fun broadcast(action: Int, vararg extras: Pair<String, String>) {
        val intent = Intent(app, ActionReceiver::class.java).setAction(app.getString(action))
        extras.forEach { intent.putExtra(it.first, it.second) }
        app.sendBroadcast(intent)
        Screen.settle()
    }

    /** Pictures come from the server first: runs the app until the check holds. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // Unlike an assert, this gives up silently after 10 s; the checks that follow report the
        // failure.
        while (!done() && System.currentTimeMillis() < end) Screen.settle()
    }

    /**
     * Reads the app's "inner-db" directly, as the inbox stores it.
     */
    private fun inbox() = DaoMaster(DaoMaster.DevOpenHelper(app, "inner-db", null).writableDatabase).newSession().notificationsDao.loadAll()

    @Test
    fun eachKindOfPushPostsItsNotificationAndLandsInTheInbox() {
        // This kind only stores the nearby restaurant id; it posts no notification.
        push("data" to """{"type":"nearby_offer","restaurant_id":"3"}""")
        assertEquals(3, PreferenceUtil.getNearbyRestaurantId())
        assertEquals(0, notifications.activeNotifications.size)

        // The push id becomes both the notification id and the inbox origin_id.
        push("id" to "41", "message" to """{"title":"Agora","body":"20% no Bella Nonna"}""",
            "data" to """{"restaurant_id":"1","next_step":"ecard_now","attachment-url":"${BuildConfig.STUB_SERVER}/img/bella-nonna-1.jpg"}""")
        push("id" to "42", "message" to """{"title":"Novidade","body":"Veja a lista"}""", "data" to """{"controller":"list"}""")
        // A plain-text message has no title, so the app name is used (see the titles below).
        push("id" to "43", "message" to "Bom apetite")
        // The bundled SDK's own push reaches its service (type 6 stops its notifications), not the app's inbox
        push("is_torromex" to "true", "data" to """{"type":6,"push_uuid":"u1"}""")
        assertFalse(DeviceModel.getInstance(app).isAllowedToShowPush)

        // The attachment picture is fetched from the server first, so posting can lag.
        waitFor { notifications.activeNotifications.size == 3 }
        val posted = notifications.activeNotifications.sortedBy { it.id }
        assertEquals(listOf(41, 42, 43), posted.map { it.id })
        assertEquals(listOf("Agora", "Novidade", app.getString(R.string.app_name)), posted.map { it.notification.extras.getString("android.title") })
        val saved = inbox().sortedBy { it.origin_id }
        assertEquals(listOf(41L, 42L, 43L), saved.map { it.origin_id })
        assertEquals(listOf("1", null, null), saved.map { it.restaurant_id })
        assertEquals(3, BadgeUtil.getCount())

        // Each tap is its own broadcast to ActionReceiver
        val taps = posted.map { shadowOf(it.notification.contentIntent) }
        assertTrue(taps.all { it.savedIntent.component!!.className == ActionReceiver::class.java.name })
        // Distinct request codes keep the three PendingIntents from matching and replacing one
        // another, since extras don't count in that match.
        assertEquals(3, taps.map { it.requestCode }.distinct().size)
        assertEquals(listOf(R.string.action_now, R.string.action_default, R.string.action_default).map { app.getString(it) }, taps.map { it.savedIntent.action })

        // A tap on the "now" push opens its e-card through the splash; on the titled one, the list
        posted[0].notification.contentIntent.send()
        posted[1].notification.contentIntent.send()
        Screen.settle()
        val opened = started()
        assertEquals(listOf(MainActivity::class.java.name, MainActivity::class.java.name), opened.map { it.component!!.className })
        assertEquals(listOf("NOW", "ecard_now", 1), opened[0].let { listOf(it.getStringExtra("action"), it.getStringExtra("next_step"), (it.getSerializableExtra("restaurant") as Restaurant).id) })
        // Two taps take the badge from 3 to 1.
        assertEquals(1, BadgeUtil.getCount())
    }

    @Test
    fun eachActionOfTheReceiverOpensItsScreen() {
        // A reminder alarm posts its notification; its tap opens the "now" e-card of the restaurant
        val restaurant = Restaurant.parseJson(JSONObject("""{"id":2,"name":"Sushi Kaze","now_offer":{"discount":25}}"""))
        app.sendBroadcast(Intent(app, ActionReceiver::class.java).setAction(app.getString(R.string.action_reminder)).putExtra("restaurant", restaurant))
        Screen.settle()
        val reminder = notifications.activeNotifications.single().notification
        // The text is built from the restaurant's name and its now_offer discount, 25.
        assertEquals("Chegou a hora! Aproveite 25% de desconto no Sushi Kaze com o Rennetec", reminder.extras.getString("android.text"))
        assertEquals("REMINDER", inbox().single().type)
        reminder.contentIntent.send()
        Screen.settle()
        val now = started().single()
        assertEquals(MainActivity::class.java.name, now.component!!.className)
        assertEquals("ecard_now", now.getStringExtra("next_step"))
        assertEquals(2, (now.getSerializableExtra("restaurant") as Restaurant).id)

        broadcast(R.string.action_default)
        assertEquals(MainActivity::class.java.name, started().single().component!!.className)

        // From the inbox: the restaurant's e-card opens over the home
        broadcast(R.string.action_notification, "additionalData" to """{"restaurant_id":"1","next_step":"ecard_now"}""")
        val home = started().single()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(listOf("restaurant", "ecard_now"), listOf(home.getStringExtra("action"), home.getStringExtra("next_step")))
        broadcast(R.string.action_notification)
        assertEquals(HomeActivity::class.java.name, started().single().component!!.className)
    }

    @Test
    fun deepLinksApplyTheirSearchAndOpenTheirScreens() {
        broadcast(R.string.action_default, "additionalData" to """{"controller":"map","chairs":"4","city_id":"2","order_by":"nearest",
            "cuisine_id":"1, 2","category_id":"3","date":"2030-01-02","hour":"20:00","neighbourhood_id":"5 ,6","price_range":"50,70","utm_source":"push"}""")
        assertEquals(MainActivity::class.java.name, started().single().component!!.className)
        assertTrue(Search.isMapVisible)
        assertEquals(4, Search.chairs)
        assertEquals(listOf("2", "nearest", "2030-01-02", "20:00"), listOf(Search.city.id, Search.order.id, Search.date, Search.hours))
        assertEquals(listOf("1", "2"), Search.cuisines!!.map { it.id })
        assertEquals(listOf("3"), Search.categories!!.map { it.id })
        assertEquals(listOf("5", "6"), Search.neighbourhoods!!.map { it.id })
        assertEquals(listOf("50", "70"), Search.price!!.map { it.id })
        // A missing utm_medium becomes "", not null.
        assertEquals(listOf("push", ""), listOf(RennetecSettings.utm_source, RennetecSettings.utm_medium))

        fun open(data: String) = broadcast(R.string.action_default, "additionalData" to data).let { started() }
        val names = { list: List<Intent> -> list.map { it.component!!.className.substringAfterLast('.') } }
        assertEquals(listOf("MainActivity", "AccountActivity"), names(open("""{"controller":"favorite"}""")))
        val page = open("""{"controller":"webview","path":"termos"}""")
        assertEquals(listOf("MainActivity", "WebviewActivity"), names(page))
        // The path is appended to baseURL after a '/'.
        assertEquals(RennetecSettings.baseURL + "/termos", page[1].getStringExtra("url"))
        // Index 1: the page opens after MainActivity.
        assertEquals("http://example.com/promo", open("""{"url":"http://example.com/promo"}""")[1].getStringExtra("url"))
        val custom = open("""{"custom":{"a":{"restaurant_id":"3"}}}""").single()
        assertEquals(listOf("restaurant", 3), listOf(custom.getStringExtra("action"), (custom.getSerializableExtra("restaurant") as Restaurant).id))
    }

    @Test
    fun aListLinkOpensTheListOfItsCity() {
        broadcast(R.string.action_default, "additionalData" to """{"controller":"list","city_id":"2"}""")
        Screen.next() // the splash loads the settings, then opens the home
        val home = Screen.next() as HomeActivity
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.home_container) is RestaurantsFragment)
        // The link's city 2 is used; city 1 is never requested.
        assertTrue(server.requests().any { it.contains("rennetec/restaurants?") && it.contains("rennetec_city_id=2") })
        assertFalse(server.requests().any { it.contains("rennetec_city_id=1") })
    }

    @Test
    fun theRestaurantAlarmFiresItsNotificationOnceADay() {
        val zone = TimeZone.getDefault()
        // Noon where the test runs, inside the lunch window
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + "%+d".format(12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))))
        try {
            // Loading a restaurant schedules the hourly restaurant alarm.
            Restaurant.getRestaurant(1, Robolectric.buildActivity(Activity::class.java).setup().get())
            val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            val alarm = { alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == app.getString(R.string.action_restaurant_notification) } }
            assertEquals(AlarmManager.INTERVAL_HOUR, alarm().interval)

            // Seen today: nothing yet
            alarms.fireAlarm(alarm())
            Screen.settle()
            assertEquals(0, notifications.activeNotifications.size)

            // Setting the last date to yesterday lets the next firing post; the firing after it
            // must add nothing, as single() checks.
            val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
            PreferenceUtil.setStringPreference(PreferenceUtil.notificationPreference, PreferenceUtil.lastRestaurantDate, CalendarUtil.toString(yesterday, app.getString(R.string.date_format)))
            alarms.fireAlarm(alarm())
            waitFor { notifications.activeNotifications.isNotEmpty() }
            alarms.fireAlarm(alarm())
            Screen.settle()
            val posted = notifications.activeNotifications.single().notification
            assertEquals("RESTAURANT", inbox().single().type)
            assertEquals("Aproveite 30% de desconto no Cantina Bella Nonna", inbox().single().message)
            assertEquals(app.getString(R.string.action_now), shadowOf(posted.contentIntent).savedIntent.action)
        } finally {
            // The default zone is JVM-wide, so it is always restored.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aReferrerSetsTheUtmValuesOfTheApiCalls() {
        // The referrer is percent-encoded and reaches the API calls unchanged.
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
            .putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=inverno%20vip"))
        shadowOf(Looper.getMainLooper()).idle()
        Screen.launch()
        val settings = server.requests().first { it.contains("/settings") }
        // The message shows the request when the check fails.
        assertTrue(settings, settings.contains("utm_source=google&utm_medium=cpc&utm_campaign=inverno%20vip"))
    }
}
