package br.com.rennetec.android.restaurant

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import br.com.rennetec.android.BuildConfig
import br.com.rennetec.android.R
import br.com.rennetec.android.Screen
import br.com.rennetec.android.ServerTest
import br.com.rennetec.android.activities.AccountActivity
import br.com.rennetec.android.activities.ECardActivity
import br.com.rennetec.android.activities.FeedbackActivity
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.activities.RestaurantGalleryActivity
import br.com.rennetec.android.activities.SelectReservationDetailsActivity
import br.com.rennetec.android.activities.UserEditActivity
import br.com.rennetec.android.adapters.GalleryPagerAdapter
import br.com.rennetec.android.adapters.SlotsAdapter
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.model.Reservation
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RestaurantTest : ServerTest() {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test is built and restored after it, because tests change these static
     * search fields.
     */
    val search = Search.date to Search.hours

    @After
    fun signOut() {
        User.logged = false
        User.favorites = arrayOfNulls(0)
        Search.date = search.first
        Search.hours = search.second
    }

    @Test
    fun detailsLoadAndLoggedOutReservationAsksForLogin() {
        val a = open(1)
        val texts = Screen.texts(a)
        // The text is passed as the message, so a failure names the missing line.
        for (t in listOf("Cantina Bella Nonna", "Italiana · Pinheiros · R$ 50 a R$ 70", "Nota 5 · 66% recomendam",
                "Romântico, Para ir com amigos", "30% na reserva: 30% em todo o cardápio (Exceto bebidas, Almoço e jantar)",
                "20% agora: 20% agora (Exceto bebidas, Agora)", "Massas frescas feitas na casa e forno a lenha.",
                "Rua dos Pinheiros, 310", "Ver fotos (2)", "Avaliações (3)", "☆ Favoritar")) assertTrue(t, texts.contains(t))
        click(a, R.id.restaurant_reserve)
        val login = shadowOf(app).nextStartedActivity
        assertEquals(AccountActivity::class.java.name, login.component!!.className)
        // afterLogin tells the account screen to resume the reservation once the user signs in.
        assertEquals("reservation", login.getStringExtra("afterLogin"))
    }

    @Test
    fun favouriteOnAndOff() {
        val a = open(1)
        signIn(a, false)
        click(a, R.id.restaurant_favorite)
        // The favourite is saved in the background, so the label is polled rather than read at
        // once.
        until { a.findViewById<TextView>(R.id.restaurant_favorite).text == "★ Favorito" }
        assertEquals("Cantina Bella Nonna", Restaurant.favoritesDao(a).load(1L).name)
        // The favourite must reach both the local table and the server list.
        assertEquals(1, api("GET", "/apiv5/users/me/favorites").getJSONArray("data").getJSONObject(0).getInt("id"))
        click(a, R.id.restaurant_favorite)
        until { a.findViewById<TextView>(R.id.restaurant_favorite).text == "☆ Favoritar" }
        assertEquals(0L, Restaurant.favoritesDao(a).count())
        assertEquals(0, api("GET", "/apiv5/users/me/favorites").getJSONArray("data").length())
    }

    @Test
    fun galleryShowsThePhotosAndATapTogglesTheBars() {
        click(open(4), R.id.restaurant_photos)
        val g = Screen.next() as RestaurantGalleryActivity
        val pager = g.findViewById<ViewPager>(R.id.restaurant_gallery_pager)
        val photos = pager.adapter as GalleryPagerAdapter
        assertEquals((1..3).map { BuildConfig.STUB_SERVER + "/img/lumiere-$it.jpg" }, (0 until photos.count).map { photos.getItem(it) })
        // Any shown page's image toggles the bars, so the current item only has to exist.
        pager.currentItem = 2
        pager.getChildAt(0).findViewById<View>(R.id.restaurant_gallery_image).performClick()
        assertFalse(g.barsShown)
        assertEquals(View.GONE, g.findViewById<View>(R.id.restaurant_gallery_back).visibility)
    }

    @Test
    fun reviewsComeAPageAtATime() {
        click(open(4), R.id.restaurant_feedbacks)
        val f = Screen.next() as FeedbackActivity
        val list = f.findViewById<ListView>(R.id.feedback_list)
        assertEquals(10, list.adapter.count)
        assertTrue(Screen.texts(f).containsAll(listOf("Maison Lumière", "Elisa", "Noite perfeita.")))
        // Selecting the last of the first 10 reviews loads the next page. The 3 that come back
        // make 13, and a short page marks the last one.
        list.setSelection(9)
        Screen.settle()
        assertEquals(13, list.adapter.count)
        assertEquals("Tiago", f.adapter.getItem(12)!!.name)
        assertTrue(f.lastPage)
    }

    @Test
    fun reservationGoesFromPeopleToConfirmThenAConflictIsRetried() {
        val a = open(1)
        signIn(a, true)
        val first = reserve(a)
        assertEquals(2, first.chairs)
        assertEquals("Cantina Bella Nonna", first.restaurant!!.name)

        // The same choice is made again. The server answers with a conflict, and the dialog offers
        // to retry.
        val again = reserve(a, false)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.reservation_details_dialog_text), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.settle()
        assertEquals(ECardActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        val ecards = api("GET", "/apiv5/users/me/ecards").getJSONObject("data").getJSONArray("ecards")
        // One reservation was canceled for the retry and one confirmed. Sorting makes the check
        // independent of the server's order.
        assertEquals(listOf("confirmed", "canceled"), (0 until ecards.length()).map { ecards.getJSONObject(it).getString("status") }.sorted().reversed())
    }

    @Test
    fun aReminderSetAndFiredPostsItsNotification() {
        // Tomorrow at 19:00 keeps the reminder in the future at any hour the test runs.
        val date = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().apply { add(Calendar.DATE, 1) }.time)
        Search.date = date
        Search.hours = "19:00"
        // Lets the app schedule the exact alarm the reminder needs.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        click(open(1), R.id.restaurant_now)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.settle()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // single fails when no reminder alarm or more than one was set.
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == app.getString(R.string.action_reminder) }
        // Both times are read in the default time zone, so they match wherever the test runs.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm").parse("$date 19:00").time, alarm.triggerAtTime)

        // Firing the alarm should post the notification and also keep it in the local inbox.
        alarms.fireAlarm(alarm)
        Screen.settle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Lembrete", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Chegou a hora! Aproveite 20% de desconto no Cantina Bella Nonna com o Rennetec", posted.extras.getString(Notification.EXTRA_TEXT))
        val inbox = DaoMaster(DaoMaster.DevOpenHelper(app, "inner-db", null).writableDatabase).newSession().notificationsDao.loadAll()
        assertEquals("REMINDER", inbox.single().type)
    }

    fun open(id: Int): RestaurantActivity {
        val intent = Intent(app, RestaurantActivity::class.java).putExtra("restaurant", Restaurant(id))
        // setup runs the activity up to resumed. settle then lets the restaurant load.
        return Robolectric.buildActivity(RestaurantActivity::class.java, intent).setup().get().also { Screen.settle() }
    }

    fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        Screen.settle()
    }

    /** From the restaurant: 2 people, the second date, the second hour, confirm; returns the reservation the e-card shows. */
    fun reserve(a: RestaurantActivity): Reservation {
        val s = reserve(a, true)
        val ecard = shadowOf(s).nextStartedActivity
        assertEquals(ECardActivity::class.java.name, ecard.component!!.className)
        return ecard.getSerializableExtra("reservation") as Reservation
    }

    fun reserve(a: RestaurantActivity, check: Boolean): SelectReservationDetailsActivity {
        click(a, R.id.restaurant_reserve)
        val s = Screen.next() as SelectReservationDetailsActivity
        loaded(s)
        // The stub restaurant offers 8 party sizes.
        assertEquals(8, pager(s, R.id.reservation_details_people).count)
        // One step up from the first size gives 2 people.
        click(s, R.id.reservation_details_people_more)
        loaded(s)
        click(s, R.id.reservation_details_date_more)
        loaded(s)
        // The hours are picked by setting the pager directly, since there is no next button for
        // them.
        s.findViewById<ViewPager>(R.id.reservation_details_hours).currentItem = 1
        val date = pager(s, R.id.reservation_details_date).getItem(1)
        val hour = pager(s, R.id.reservation_details_hours).getItem(1)
        click(s, R.id.reservation_details_confirm)
        if (check) {
            // peek leaves the intent queued for the caller, which takes it with
            // nextStartedActivity.
            val r = shadowOf(s).peekNextStartedActivity().getSerializableExtra("reservation") as Reservation
            assertEquals(listOf(date, hour), listOf(r.date, r.hour))
        }
        return s
    }

    fun pager(s: Activity, id: Int) = s.findViewById<ViewPager>(id).adapter as SlotsAdapter

    // The pickers load after a 500 ms pause; the loader hides once the hours are in (late at night today has few left)
    fun loaded(s: Activity) = until {
        s.findViewById<View>(R.id.reservation_details_button_loader).visibility != View.VISIBLE
                && ((s.findViewById<ViewPager>(R.id.reservation_details_hours).adapter as SlotsAdapter?)?.count ?: 0) > 0
    }

    // Background work that outlasts Screen.settle's quiet spell (a timer, the first opening of the database)
    fun until(done: () -> Boolean) {
        // Gives up after 10 s; the assert fails once that time is passed.
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < end)
            Screen.settle(300)
        }
    }

    /** A new user signed in through the app; a subscriber also has a complete profile, a card and a monthly plan. */
    fun signIn(a: Activity, subscriber: Boolean) {
        api("POST", "/apiv5/users", "email", "ana@example.com", "password", "segredo", "name", "Ana Lima")
        User.login("ana@example.com", "segredo", a)
        if (!subscriber) return
        api("PUT", "/apiv5/users/me", "name", "Ana Lima", "phone", "11987654321", "cpf", "52998224725")
        StubServer.Billing.setPaid(true)
        // The billing flag makes the stub accept the card, so the subscription below is paid.
        val token = api("POST", "/iugu/v1/payment_token", "data[number]", "4111111111111111", "data[verification_value]", "123").getString("id")
        api("POST", "/apiv5/cards", "token", token)
        api("POST", "/apiv5/subscriptions", "period", "monthly")
    }

    fun api(method: String, path: String, vararg form: String): JSONObject {
        // The form holds name and value pairs. An odd count runs past the end of the array.
        val body = FormBody.Builder().apply { for (i in form.indices step 2) add(form[i], form[i + 1]) }.build()
        // OkHttp refuses a body on GET, so GET goes without one.
        val request = Request.Builder().url(BuildConfig.STUB_SERVER + path).method(method, if (method == "GET") null else body)
        // Once signed in, calls carry the user's token, as the app's own requests do.
        if (User.logged) request.header("http_rennetec_authentication_token", User.authtoken!!)
        return JSONObject(OkHttpClient().newCall(request.build()).execute().body().string())
    }
}
