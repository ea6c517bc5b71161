package br.com.rennetec.android.sdk

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import br.com.rennetec.android.BuildConfig
import br.com.rennetec.android.Screen
import br.com.rennetec.android.ServerTest
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.LocationUtil
import br.com.rennetec.android.utils.PreferenceUtil
import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence
import com.torromex.flowsensesdk.LocationService.LocationScheduler
import com.torromex.flowsensesdk.Model.DeviceModel
import com.torromex.flowsensesdk.Model.EventModel
import com.torromex.flowsensesdk.Model.GeoRegion
import com.torromex.flowsensesdk.Model.LocationModel
import com.torromex.flowsensesdk.PushNotification.CordovaIntent
import com.torromex.flowsensesdk.PushNotification.GcmListenerService_fs
import com.torromex.flowsensesdk.PushNotification.IntermediateActivity
import com.torromex.flowsensesdk.PushNotification.RegistrationIntentService_fs
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class FlowsenseTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Sorted so the comparison ignores storage order; a getter, so every read goes through the
     * freshly reset singletons.
     */
    private val geofences get() = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(app)).geofences.map { it.id }.sorted()
    /**
     * single() fails unless the stub holds exactly one device, so a second registration also fails
     * the test.
     */
    private val device get() = server.flowsense.devices.values.single()

    @Before
    fun newDevice() {
        // the SDK's singletons outlive a test's application: each test starts as a new install
        listOf(DeviceModel::class.java, EventModel::class.java, LocationModel::class.java, LocationScheduler::class.java,
            DBHelper_Geofence::class.java, DBManager_Geofence::class.java).forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
        // The flag is static. It is cleared so that start() proves this test turned it on, not an
        // earlier one.
        LocationUtil.torromexStarted = false
        // Location is granted before start(), which asserts that the SDK started.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
    }

    @After
    fun signOut() {
        // User is process-wide. Clearing it keeps an id or an auth token (see api) from reaching
        // the next test.
        User.id = null
        User.logged = false
    }

    /** Opens the app: the restaurant list asks for the location, which starts the SDK once it is allowed. */
    private fun start() {
        LocationUtil.getLastLocation(Screen.launch(), true)
        assertTrue(LocationUtil.torromexStarted)
    }

    private fun waitFor(what: () -> Boolean) {
        // A 10 s deadline, failing through the assert instead of hanging; each round settles the
        // app for 300 before checking again.
        val end = System.currentTimeMillis() + 10000
        while (!what()) {
            assertTrue(System.currentTimeMillis() < end)
            Screen.settle(300)
        }
    }

    /**
     * Both sides must agree: the stub has the device and the SDK has stored the id it was given.
     */
    private fun registered() = waitFor { server.flowsense.devices.size == 1 && DeviceModel.getInstance(app).torromex_id != null }

    @Test
    fun startRegistersTheDeviceAndItsPushToken() {
        start()
        registered()
        assertEquals(device.getString("torromex_uuid"), DeviceModel.getInstance(app).torromex_id)
        assertEquals("br.com.rennetec.android", device.getString("app_name"))
        assertEquals("c-restaurants", DeviceModel.getInstance(app).campaign_id)
        // Drains the recorded service starts up to the registration one; first() throws if it was
        // never started.
        val registration = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == RegistrationIntentService_fs::class.java.name }
        // Robolectric records started services without running them, so the registration runs
        // here.
        Robolectric.buildService(RegistrationIntentService_fs::class.java, registration).create().startCommand(0, 1)
        waitFor { DeviceModel.getInstance(app).push_token != null }
        assertEquals(device.getString("push_token"), DeviceModel.getInstance(app).push_token)
    }

    @Test
    fun aDeviceWhoseAdTrackingIsNotLimitedRegistersWithAdsEnabled() {
        start()
        registered()
        assertTrue(device.getBoolean("ad_enabled"))
    }

    @Test
    fun geofencesDownloadAndAStayInsideOneChecksInThenLeavingDeparts() {
        start()
        waitFor { geofences == listOf("fs-rest-1", "home") }
        // Minute 1 then minute 2: a fix, then a later one elsewhere, which the test expects to end
        // the stay.
        at(-23.5615, -46.6913, 1)
        waitFor { device.getJSONArray("checkins").length() == 1 && DeviceModel.getInstance(app).isInsideGeofence }
        assertEquals("fs-rest-1", device.getJSONArray("checkins").getJSONObject(0).getString("poi_unique_uuid"))
        assertEquals("fs-rest-1", DeviceModel.getInstance(app).geofenceID)
        at(-23.6, -46.6, 2)
        waitFor { device.getJSONArray("departures").length() == 1 && !DeviceModel.getInstance(app).isInsideGeofence }
    }

    @Test
    fun theUsersIdIsSentAsPartnerUserId() {
        start()
        registered()
        User.id = 12
        User.gcmRegistrationId = "gcm-1"
        User.saveUserOnTorromex(app)
        // The id and the GCM registration id are joined by '#': 12 and "gcm-1" give "12#gcm-1".
        waitFor { device.optString("partner_user_id") == "12#gcm-1" }
    }

    @Test
    fun theEcardEventReachesTheStream() {
        val a = Screen.launch()
        api("POST", "/apiv5/users", "email", "ana@example.com", "password", "segredo", "name", "Ana Lima")
        // Login comes before the PUT because api sends the auth header only while User.logged.
        User.login("ana@example.com", "segredo", a)
        api("PUT", "/apiv5/users/me", "name", "Ana Lima", "phone", "11987654321", "cpf", "52998224725")
        StubServer.Billing.setPaid(true)
        // The inner call runs first: the stub's payment token id becomes the card's token.
        api("POST", "/apiv5/cards", "token", api("POST", "/iugu/v1/payment_token", "data[number]", "4111111111111111", "data[verification_value]", "123").getString("id"))
        api("POST", "/apiv5/subscriptions", "period", "monthly")
        PreferenceUtil.setNearbyRestaurant(1)
        val now = EcardNow.getReservationNow(1, a)
        waitFor { server.firehoseRecords("torromex_events").isNotEmpty() }
        // single() also checks that the e-card sent exactly one event.
        val event = JSONObject(server.firehoseRecords("torromex_events").single())
        assertEquals("Ecard", event.getString("event"))
        assertEquals(now.id, event.getJSONObject("params").getInt("ecard_id"))
        assertEquals(1, event.getJSONObject("params").getInt("restaurant_id"))
    }

    @Test
    fun sdkPushesDoTheirWork() {
        start()
        waitFor { geofences == listOf("fs-rest-1", "home") }
        val db = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(app))
        // A stray geofence that push 1 must remove: the wait expects only the two downloaded ids
        // back.
        db.insertGeofence(GeoRegion("fs-rest-0", 0f, 0f, 1f, 1f, "restaurant"))
        push(1)
        waitFor { geofences == listOf("fs-rest-1", "home") }
        db.insertGeofence(GeoRegion("stale", 0f, 0f, 1f, 1f, "restaurant"))
        push(4)
        waitFor { geofences == listOf("fs-rest-1", "home") }

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // After type 6 a push with a uuid posts nothing; after type 5 the same push posts one
        // notification.
        push(6)
        push(0, "\"push_uuid\":\"p-9\"")
        assertTrue(notifications.allNotifications.isEmpty())
        push(5)
        push(0, "\"push_uuid\":\"p-9\"")
        waitFor { notifications.allNotifications.size == 1 }
        val shown = notifications.allNotifications[0]
        assertEquals("Hoje tem desconto", shown.extras.getString("android.title"))
        // The tap only records IntermediateActivity, so it is built by hand; it then starts the
        // app's launch activity.
        shown.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(IntermediateActivity::class.java.name, tap.component!!.className)
        Robolectric.buildActivity(IntermediateActivity::class.java, tap).setup()
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, shadowOf(app).nextStartedActivity.component)
        shown.deleteIntent.send()
        waitFor { server.firehoseRecords("torromex_events").map { JSONObject(it).getString("event") }.containsAll(listOf("push_arrived", "push_clicked", "push_dismissed")) }

        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // GPS listeners are present after start; push 666 removes them and 667 restores them.
        assertFalse(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
        push(666)
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
        push(667)
        assertFalse(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
    }

    @Test
    fun aTappedPushOpensTheAppWithItsIntentExtras() {
        push(0, "\"push_uuid\":\"p-3\",\"intent_extras\":{\"table\":\"7\"}")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor { notifications.allNotifications.size == 1 }
        notifications.allNotifications[0].contentIntent.send()
        Robolectric.buildActivity(IntermediateActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, opened.component)
        assertEquals("7", opened.getBundleExtra("FSIntentExtras")!!.getString("table"))
    }

    @Test
    fun aCordovaPushOpensTheAppWithItsIntentExtras() {
        // the tap on a push in an app with the Cordova plugin (not in this one) opens CordovaIntent with these options
        val options = Bundle().apply {
            putString("appURI", ""); putString("storeLink", ""); putString("activity", "home"); putString("pushUUID", "p-4")
            putBundle("intentExtras", Bundle().apply { putString("table", "7") })
        }
        Robolectric.buildActivity(CordovaIntent::class.java, Intent(app, CordovaIntent::class.java).putExtra("pushOptions", options)).setup()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, opened.component)
        assertEquals("7", opened.getBundleExtra("FSIntentExtras")!!.getString("table"))
    }

    @Test
    fun aFailedRegistrationAndTheUserIdQueuedMeanwhileAreResent() {
        // Starting offline: registration fails while the user id is queued.
        server.stop()
        User.id = 12
        User.gcmRegistrationId = "gcm-1"
        User.saveUserOnTorromex(app)
        start()
        Screen.settle()
        assertNull(DeviceModel.getInstance(app).torromex_id)
        // Restarted on the port from BuildConfig, so the URL the app already uses reaches the new
        // server.
        server = StubServer.start(URI(BuildConfig.STUB_SERVER).port)
        // start() asserts that the flag turns on, so it is cleared for the second start.
        LocationUtil.torromexStarted = false
        start()
        registered()
        waitFor { device.optString("partner_user_id") == "12#gcm-1" }
    }

    /** A location from the GPS, minutes apart from the last one. */
    private fun at(lat: Double, lon: Double, minute: Int) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; accuracy = 10f
            // Each minute step adds 120000 ms (2 min) to the wall clock and 1.2e11 ns to elapsed
            // time, so both clocks agree: minute 2 is 4 min ahead.
            time = System.currentTimeMillis() + minute * 120000L; elapsedRealtimeNanos = minute * 120000000000L
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }

    /** A push from the SDK's server, as GCM hands it to the SDK's listener. */
    private fun push(type: Int, more: String = "") {
        val data = Bundle().apply {
            putString("is_torromex", "true")
            // Type 1 gives {"type":1}; type 0 with more gives {"type":0,"push_uuid":"p-9"}.
            putString("data", "{\"type\":$type${if (more.isEmpty()) "" else ",$more"}}")
            putString("title", "Hoje tem desconto")
            putString("small_message", "20% no Bella Nonna")
        }
        // Runs the listener service directly with the GCM receive action; no receiver is involved.
        Robolectric.buildService(GcmListenerService_fs::class.java, Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data)).create().startCommand(0, 1)
        Screen.settle(600)
    }

    private fun api(method: String, path: String, vararg form: String): JSONObject {
        // form holds name/value pairs; an odd count throws on form[i + 1].
        val body = FormBody.Builder().apply { for (i in form.indices step 2) add(form[i], form[i + 1]) }.build()
        val request = Request.Builder().url(BuildConfig.STUB_SERVER + path).method(method, body)
        if (User.logged) request.header("http_rennetec_authentication_token", User.authtoken!!)
        // The response must be a JSON object, or JSONObject throws.
        return JSONObject(OkHttpClient().newCall(request.build()).execute().body().string())
    }
}
