package br.com.rennetec.android.ecards

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ListView
import br.com.rennetec.android.R
import br.com.rennetec.android.Screen
import br.com.rennetec.android.ServerTest
import br.com.rennetec.android.activities.ECardActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.fragments.ECardNowFrontFragment
import br.com.rennetec.android.model.EcardHistoric
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.Reservation
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.User
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.LocalDate

fun signedIn(member: Member): HomeActivity {
    Screen.launch()
    val home = Screen.next() as HomeActivity
    User.login(member.email, member.password, home)
    // Drops the intents queued during launch and sign-in, so the next `nextStartedActivity` a test
    // reads is one its own steps started.
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    return home
}

fun click(activity: Activity, id: Int) {
    // Lets the work the click posted finish before the caller asserts on the screen.
    activity.findViewById<View>(id).performClick()
    Screen.settle()
}

fun confirmDialog() {
    // Acts on the most recently shown alert dialog, so the step before must have shown one.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    Screen.settle()
}

/** The rows of the history tab: month titles (String), e-cards and empty-month cells. */
fun historyRows(home: HomeActivity): List<Any> {
    val list = home.findViewById<ListView>(R.id.history_listview)
    // Skips header and footer rows. With 1 header, 12 rows and 1 footer, `count` is 14 and the
    // range is 1 until 13.
    return (list.headerViewsCount until list.count - list.footerViewsCount).map { list.getItemAtPosition(it) }
}

/** The view of the first history row that [pick] chooses, as the list shows it. */
fun historyRow(home: HomeActivity, pick: (EcardHistoric) -> Boolean): Pair<Int, View> {
    val list = home.findViewById<ListView>(R.id.history_listview)
    // Non-e-card rows (titles, empty cells, headers) give null and are passed over. `first` throws
    // if no e-card matches.
    val position = (0 until list.count).first { (list.getItemAtPosition(it) as? EcardHistoric)?.let(pick) == true }
    // A fresh view from the adapter with no recycled view. Clicks on it run the adapter's own
    // listeners.
    return Pair(position, list.adapter.getView(position, null, list))
}

@RunWith(RobolectricTestRunner::class)
class ECardTest : ServerTest() {

    @Test
    fun nowEcardOpensFlipsAndShares() {
        val home = signedIn(Member())
        home.reservationNow(Restaurant.getRestaurant(1, home))
        Screen.settle()
        val ecard = Screen.next() as ECardActivity
        // Read before the tap so the same hint text can be checked as gone afterwards.
        val hint = ecard.getString(R.string.ecard_dialog_share_text)
        assertTrue(Screen.texts(ecard).containsAll(listOf("CANTINA BELLA NONNA", "Rua dos Pinheiros, 310", "20% agora", "ANA SOUZA", "529.982.247-25", hint)))

        // The share hint goes for good once tapped
        (ecard.fragmentManager.findFragmentById(R.id.ecard_container) as ECardNowFrontFragment).tourGuide!!.toolTip.customView.performClick()
        assertFalse(hint in Screen.texts(ecard))

        click(ecard, R.id.ecard_share)
        // Valid only because `signedIn` cleared the queue, so the first intent queued is the
        // share.
        val share = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://share.link.example/1?"))

        click(ecard, R.id.ecard_info)
        assertTrue(Screen.texts(ecard).containsAll(listOf("Cantina Bella Nonna", "Desconto não vale para vinhos.")))
        click(ecard, R.id.ecardback_back)
        assertTrue("CANTINA BELLA NONNA" in Screen.texts(ecard))
        // A second activity from the same intent shows the dismissal was kept beyond the activity
        // instance that saw the tap.
        val again = Robolectric.buildActivity(ECardActivity::class.java, ecard.intent).setup().get()
        assertFalse(hint in Screen.texts(again))
    }

    /** The "now" e-card as the app opens it, in an activity the test can turn. */
    fun nowEcard() = signedIn(Member()).let { home ->
        home.reservationNow(Restaurant.getRestaurant(1, home))
        Screen.settle()
        // Built from the started intent rather than taken from `Screen.next`, so the test holds
        // the controller and can call `recreate`.
        Robolectric.buildActivity(ECardActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
            .also { Screen.settle() }
    }

    @Test
    fun nowEcardFrontStaysWhenTurned() {
        val ecard = nowEcard()
        // Recreating the activity runs its save and restore path, as turning the device does.
        ecard.recreate()
        Screen.settle()
        // Restoring must not start another activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue("CANTINA BELLA NONNA" in Screen.texts(ecard.get()))
    }

    @Test
    fun nowEcardBackSurvivesTurning() {
        val ecard = nowEcard()
        // Leaves the back of the card showing before the turn.
        click(ecard.get(), R.id.ecard_info)
        ecard.recreate()
        Screen.settle()
        assertTrue("CANTINA BELLA NONNA" in Screen.texts(ecard.get()))
    }

    /** Signs [member] in and taps their reservation in the history tab, which opens its e-card. */
    fun tapReservationInHistory(member: Member) {
        val home = signedIn(member)
        click(home, R.id.home_tab_history)
        // Picks the reservation, not a "now" e-card.
        val (position, row) = historyRow(home) { it.source == EcardHistoric.SOURCE_RENNETEC }
        // The position is the list's own, headers included, as `historyRow` found it.
        home.findViewById<ListView>(R.id.history_listview).performItemClick(row, position, 0)
        Screen.settle()
    }

    @Test
    fun reservationEcardStaysWhenTurned() {
        val member = Member()
        member.reserve(LocalDate.now().plusDays(3))
        tapReservationInHistory(member)
        // Kept as a controller so the activity can be recreated.
        val ecard = Robolectric.buildActivity(ECardActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        Screen.settle()
        ecard.recreate()
        Screen.settle()
        // Turning the reservation e-card must not open anything new.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun reservationEcardShowsAndIsCancelled() {
        val member = Member()
        member.reserve(LocalDate.now().plusDays(3))
        tapReservationInHistory(member)
        val ecard = Screen.next() as ECardActivity
        assertTrue(Screen.texts(ecard).containsAll(listOf("ANA SOUZA", "529.982.247-25", "2 pessoas", "30% em todo o cardápio")))

        click(ecard, R.id.ecard_info)
        click(ecard, R.id.ecardback_cancel)
        confirmDialog()
        // The flag and the cancelled label are both checked, so neither can change without the
        // other.
        assertTrue(ecard.isCancelled)
        assertTrue(ecard.getString(R.string.ecard_txt_canceled) in Screen.texts(ecard))
        // The member has this one e-card, so index 0 is the reservation just cancelled.
        val ecards = member.call("GET", "/apiv5/users/me/ecards").getJSONObject("data").getJSONArray("ecards")
        assertEquals("canceled", ecards.getJSONObject(0).getString("status"))
    }

    @Test
    fun reservationEcardWithoutAnOfferOpens() {
        val member = Member()
        val json = member.reserve(LocalDate.now().plusDays(3)).getJSONObject("reservation")
        // Removing the key checks that both parsing and the e-card screens cope with a reservation
        // that has no offer.
        json.remove("offer")
        val home = signedIn(member)
        Reservation.parseJson(json).nextStep(home, false)
        val ecard = Screen.next() as ECardActivity
        assertTrue(Screen.texts(ecard).containsAll(listOf("ANA SOUZA", "2 pessoas")))
        click(ecard, R.id.ecard_info)
        assertTrue("Cantina Bella Nonna" in Screen.texts(ecard))
    }

    @Test
    fun nowEcardWithoutAnOfferOpens() {
        val home = signedIn(Member())
        // The JSON has no offer field, for the same check on a "now" e-card.
        EcardNow.parseJson(JSONObject("""{"id":6,"activated_at":"2026-12-24T12:00:00","customer":{"name":"Ana Souza"},
            "restaurant":{"id":2,"name":"Cantina Bella Nonna","cover_photo":"x.jpg","categories":[]},"next_step":"done",
            "slot_time":{"start_time":"2026-12-24T20:00:00","end_time":"2026-12-24T22:00:00","max_chairs":2}}""")).nextStep(home)
        val ecard = Screen.next() as ECardActivity
        assertTrue(Screen.texts(ecard).containsAll(listOf("CANTINA BELLA NONNA", "ANA SOUZA")))
    }

    @Test
    fun savedEcardOpensWithTheServerDown() {
        val home = signedIn(Member())
        home.reservationNow(Restaurant.getRestaurant(1, home))
        Screen.settle()
        // Takes the e-card opened above, so the later `Screen.next` calls return only the ones
        // opened offline.
        Screen.next()
        // With the server stopped and no active network, the two e-cards below can only come from
        // what the app kept when the card was first opened.
        server.stop()
        shadowOf(home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        click(home, R.id.home_tab_profile)
        click(home, R.id.profile_my_ecard)
        assertTrue("CANTINA BELLA NONNA" in Screen.texts(Screen.next()!!))

        click(home, R.id.home_tab_history)
        // Offline, the history tab raises a dialog; its positive button is expected to open the
        // saved e-card.
        confirmDialog()
        assertTrue("CANTINA BELLA NONNA" in Screen.texts(Screen.next()!!))
    }
}
