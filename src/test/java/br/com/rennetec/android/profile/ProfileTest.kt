package br.com.rennetec.android.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import br.com.rennetec.android.R
import br.com.rennetec.android.Screen
import br.com.rennetec.android.ServerTest
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.MergeActivity
import br.com.rennetec.android.model.User.Alert
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.Notification
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.BadgeUtil
import br.com.rennetec.android.utils.RennetecSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ProfileTest : ServerTest() {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** The app started, a user signed up, the home's profile tab shown. */
    private fun profile(): HomeActivity {
        // Each test starts from a launch, so the activities it reads are the ones this launch
        // started.
        Screen.launch()
        val home = Screen.next() as HomeActivity
        User.register("ana@example.com", "secret1", "Ana Souza", home)
        // The profile tab is tapped only after registering, so the tab is drawn with the new user.
        click(home, R.id.home_tab_profile)
        return home
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        Screen.settle()
    }

    /** What the last started intent opens: its activity, else its action. */
    private fun opened(): String = app.nextStartedActivity.let { it.component?.className ?: it.action!! }

    private fun open(activity: Activity, id: Int): Activity {
        click(activity, id)
        return Screen.next()!!
    }

    /** Taps (or long-taps) the row whose item [at] picks. */
    private fun row(activity: Activity, list: Int, long: Boolean = false, at: (Any) -> Boolean = { true }) {
        val view = activity.findViewById<ListView>(list)
        // first throws when no row matches, which fails the test instead of tapping a wrong row.
        val position = (0 until view.count).first { at(view.getItemAtPosition(it)) }
        // The position also serves as a child index. That holds only while the list is unscrolled
        // and every row up to it is laid out.
        if (long) view.onItemLongClickListener.onItemLongClick(view, view.getChildAt(position), position, 0)
        else view.performItemClick(view.getChildAt(position), position, 0)
        Screen.settle()
    }

    @Test
    fun profileShowsTheUserAndEachRowOpensItsScreen() {
        val home = profile()
        assertTrue(Screen.texts(home).containsAll(listOf("Ana Souza", "ana@example.com")))
        EcardNow.parseJson(JSONObject("""{"id":5,"activated_at":"2030-01-01T12:00:00","customer":{},"next_step":"done",
            "restaurant":{"id":1,"name":"Cantina","categories":[]},"offer":{"discount":30},
            "slot_time":{"start_time":"2030-01-01T12:00:00","end_time":"2030-01-01T14:00:00"}}""")).saveEcard(home)
        // The e-card was saved after the profile was first drawn, so the tab is tapped again to
        // make the profile show it.
        click(home, R.id.home_tab_profile)

        // Share and feedback start no screen of the app, so their rows are matched by the intent
        // action. The other rows are matched by the activity's simple name.
        val rows = listOf(R.id.profile_user to "WebviewActivity", R.id.profile_my_ecard to "ECardActivity",
            R.id.profile_favorites to "FavoritesActivity", R.id.profile_my_plan to "SubscriptionActivity",
            R.id.profile_my_cards to "AddCreditCardTrialActivity", R.id.profile_notifications to "NotificationsActivity",
            R.id.profile_promocode to "WebviewActivity", R.id.profile_suggest to "SuggestActivity",
            R.id.profile_tutorial to "TutorialActivity", R.id.profile_share to Intent.ACTION_SEND,
            R.id.profile_feedback to Intent.ACTION_CHOOSER)
        for ((id, screen) in rows) {
            click(home, id)
            // Actions do not start with the package, so removePrefix leaves them unchanged.
            assertEquals(screen, opened().removePrefix("br.com.rennetec.android.activities."))
        }
        // The history opens inside the home, not as a new activity, so it is checked by
        // visibility.
        click(home, R.id.profile_my_reserves)
        assertTrue(home.findViewById<View>(R.id.history_listview).isShown)
        click(home, R.id.home_tab_profile)
        click(home, R.id.profile_exit)
        assertFalse(User.logged)
    }

    @Test
    fun aForcedMigrationOpensTheMigrationInsteadOfThePlans() {
        StubServer.Migration.setForced(true)
        try {
            val merge = open(profile(), R.id.profile_my_plan)
            assertTrue(merge is MergeActivity)
            assertTrue(Screen.texts(merge).contains("Seu plano está sendo migrado para o novo app."))
            merge.findViewById<View>(R.id.merge_confirm).performClick()
            assertTrue(merge.isFinishing)
        } finally {
            // Search.forceMigration is static and survives the test, so later tests would keep
            // getting the migration without this reset.
            Search.forceMigration = false
        }
    }

    @Test
    fun aWebPageOpensWithTheAppsParameters() {
        val web = open(profile(), R.id.profile_promocode)
        // The web page is the activity's only content view, so its WebView is the first child.
        val url = shadowOf(web.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl
        // The token sits in the query between the path and the utm parameters. Only the presence
        // of the utm parameters is checked, not their values.
        assertTrue(url.startsWith(RennetecSettings.baseURL + "/perfil/promocodes/novo?auth_token=" + User.authtoken + "&utm_source="))
        assertTrue(listOf("&utm_medium=", "&utm_campaign=", "&utm_version=").all { it in url })
    }

    @Test
    fun favouritesFromTheServerAndTheLocalCopyOffline() {
        val home = profile()
        // Adding the favourite first means the list is filled from the server on its first
        // opening.
        Restaurant.addFavorite(Restaurant(1), home)
        val favorites = open(home, R.id.profile_favorites)
        assertTrue(Screen.texts(favorites).contains("Cantina Bella Nonna"))
        row(favorites, R.id.favorites_list)
        val intent = app.nextStartedActivity
        assertEquals("br.com.rennetec.android.activities.RestaurantActivity", intent.component!!.className)
        assertEquals(1, (intent.getSerializableExtra("restaurant") as Restaurant).id)

        // With the server down, the second opening can show the restaurant only from the copy kept
        // on the device.
        server.stop()
        assertTrue(Screen.texts(open(home, R.id.profile_favorites)).contains("Cantina Bella Nonna"))
    }

    @Test
    fun theInboxListsDeletesAndOpensANotificationAndTheBadgeFollows() {
        val home = profile()
        click(home, R.id.home_tab_profile)
        // A new account starts with one unread notification, the welcome shown in the inbox below.
        assertEquals("1", home.findViewById<TextView>(R.id.profile_notifications_badge).text)
        // a push kept in the local inbox, with a restaurant to open
        Notification.saveNotification(900L, "Lembrete", "Hora do almoço", "REMINDER", "",
            """{"restaurant_id":"1","next_step":"restaurant"}""", "1")
        val inbox = open(home, R.id.profile_notifications)
        assertTrue(Screen.texts(inbox).containsAll(listOf("Bem-vindo!", "Lembrete", "Hora do almoço")))
        // Opening the inbox clears the stored badge count.
        assertEquals(0, BadgeUtil.getCount())

        row(inbox, R.id.notifications_list, long = true) { (it as Notification).title == "Bem-vindo!" }
        assertFalse(Screen.texts(inbox).contains("Bem-vindo!"))
        assertEquals(0, Notification.getNotifications(inbox).size)

        // The one row left is the local push. Its JSON names restaurant 1 and the restaurant step,
        // so the tap opens the home carrying that restaurant.
        row(inbox, R.id.notifications_list)
        val intent = app.nextStartedActivity
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        assertEquals(1, (intent.getSerializableExtra("restaurant") as Restaurant).id)

        // the card's badge is taken off what is shown, never off the stored count
        BadgeUtil.addBadges(2)
        User.alert = Alert("", "", "", "", "add_credit_card", "", "")
        try {
            click(home, R.id.home_tab_profile)
            // Stored 2, the card alert takes 1, so 1 is shown. If the first draw had lowered the
            // stored count, this second draw would show 0.
            click(home, R.id.home_tab_profile)
            assertEquals(2, BadgeUtil.getCount())
            assertEquals("1", home.findViewById<TextView>(R.id.profile_notifications_badge).text)
        } finally {
            // User.alert is static, so it is cleared to keep other tests free of the alert.
            User.alert = null
        }
    }

    @Test
    fun aSuggestionIsSentAndAnEmptyNameRefused() {
        val suggest = open(profile(), R.id.profile_suggest)
        click(suggest, R.id.suggest_send)
        assertEquals(suggest.getString(R.string.profile_suggest_name_required), suggest.findViewById<EditText>(R.id.suggest_name).error)
        // No toast means nothing was sent: the empty name stops the request at the field error.
        assertNull(ShadowToast.getTextOfLatestToast())

        suggest.findViewById<EditText>(R.id.suggest_name).setText("Bistrô da Esquina")
        suggest.findViewById<CheckBox>(R.id.suggest_owner).isChecked = true
        suggest.findViewById<EditText>(R.id.suggest_informations).setText("(11) 5555-0000")
        suggest.findViewById<EditText>(R.id.suggest_address).setText("Rua Augusta, 10")
        click(suggest, R.id.suggest_send)
        assertEquals(suggest.getString(R.string.screens_suggest_sent), ShadowToast.getTextOfLatestToast())
        assertTrue(suggest.isFinishing)
    }

    @Test
    fun theTutorialPagesOnFirstAccessAndFromTheProfile() {
        Screen.launch()
        Screen.next()
        // On first access the launch starts two screens, and the second one is the tutorial.
        val tutorial = Screen.next()!!
        assertTrue(Screen.texts(tutorial).containsAll(listOf("Descubra", tutorial.getString(R.string.tutorial_txt_subtext1), "Próximo")))
        click(tutorial, R.id.tutorial_next)
        assertTrue(Screen.texts(tutorial).contains("Reserve"))
        click(tutorial, R.id.tutorial_next)
        assertTrue(Screen.texts(tutorial).containsAll(listOf("Economize", "Começar")))
        click(tutorial, R.id.tutorial_next)
        assertTrue(tutorial.isFinishing)

        Screen.launch()
        assertTrue(Screen.next() is HomeActivity)
        // The second launch lands on the home and starts nothing more, so the tutorial shows on
        // first access only.
        assertNull(app.nextStartedActivity)
    }
}
