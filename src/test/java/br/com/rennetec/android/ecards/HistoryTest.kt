package br.com.rennetec.android.ecards

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar
import br.com.rennetec.android.R
import br.com.rennetec.android.Screen
import br.com.rennetec.android.ServerTest
import br.com.rennetec.android.activities.AnswerFeedbackActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.adapters.EcardHistoricAdapter
import br.com.rennetec.android.model.EcardHistoric
import br.com.rennetec.android.model.User
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class HistoryTest : ServerTest() {

    /**
     * `GregorianCalendar` months count from 0, hence the `- 1`. A `LocalDate` in month 3 becomes
     * calendar month 2, day 1.
     */
    private fun month(date: LocalDate) = EcardHistoric.extractMonth(GregorianCalendar(date.year, date.monthValue - 1, 1))

    @Test
    fun groupsByMonthAcrossYearsAndPages() {
        val member = Member()
        // Day 20 exists in every month, so `plusMonths` never clamps the day.
        val first = LocalDate.now().withDayOfMonth(20)
        // Ten months ahead (one skipped, one in the next year) fill the first page; the second starts in the month the first ended
        for (k in 2..12) if (k != 7) member.reserve(first.plusMonths(k.toLong()))
        // An eleventh e-card in month 2, earlier in that month than the one on day 20.
        member.reserve(first.plusMonths(2).withDayOfMonth(5))
        val home = signedIn(member)
        click(home, R.id.home_tab_history)
        // The first page holds ten e-cards, so the one on day 5 waits for the second page.
        assertEquals(10, historyRows(home).count { it is EcardHistoric })

        val list = home.findViewById<ListView>(R.id.history_listview)
        // The last row is the footer; clicking it loads the next page.
        list.adapter.getView(list.count - 1, null, list).performClick()
        Screen.settle()
        val rows = historyRows(home)
        // Only the part before " - " is compared, which holds the month name.
        val titles = rows.filterIsInstance<String>().map { it.substringBefore(" - ") }
        // Newest month first. Month 7 keeps its title although it has no e-card, so there are 11
        // titles for months 12 down to 2.
        assertEquals((12 downTo 2).map { month(first.plusMonths(it.toLong())) }, titles)
        assertEquals(11, rows.count { it is EcardHistoric })
        val gap = rows.indexOfFirst { it is String && it.startsWith(month(first.plusMonths(7))) }
        // A month with no e-card is a title followed by an empty cell.
        assertTrue(rows[gap + 1] is EcardHistoricAdapter.EcardHistoricEmptyCell)
    }

    @Test
    fun signedOutSeesTheEmptyPanel() {
        Screen.launch()
        val home = Screen.next() as HomeActivity
        // Set after launch, so the tab is opened as a signed-out user whatever the launch
        // restored.
        User.logged = false
        click(home, R.id.home_tab_history)
        assertTrue(home.findViewById<View>(R.id.history_no_results).isShown)
    }

    @Test
    fun rowCancelsAndFeedbackIsSent() {
        val member = Member()
        member.reserve(LocalDate.now().plusDays(2))
        // OkHttp refuses a POST without a body, so a one-byte body is sent. This gives the member
        // a "now" e-card at restaurant 3.
        member.call("POST", "/apiv5/restaurants/3/nows", RequestBody.create(null, ByteArray(1)))
        val home = signedIn(member)
        click(home, R.id.home_tab_history)
        Screen.settle()
        // Drops anything the history tab started, so `Screen.next` below returns the feedback
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()

        historyRow(home) { it.source == EcardHistoric.SOURCE_RENNETEC }.second.findViewById<View>(R.id.ecard_historic_cancel).performClick()
        confirmDialog()
        // Read back from the list rows after the dialog, so the status is the one the list now
        // holds.
        val reservation = historyRows(home).filterIsInstance<EcardHistoric>().first { it.source == EcardHistoric.SOURCE_RENNETEC }
        assertEquals(EcardHistoric.STATUS_CANCELED, reservation.status)

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        historyRow(home) { it.source == EcardHistoric.SOURCE_NOW }.second.findViewById<View>(R.id.ecard_historic_feedback_yes).performClick()
        val feedback = Screen.next() as AnswerFeedbackActivity
        assertTrue("Você foi ao Boteco do Zé?" in Screen.texts(feedback))
        for (id in listOf(R.id.answer_feedback_atmosphere, R.id.answer_feedback_service, R.id.answer_feedback_food))
            feedback.findViewById<RatingBar>(id).rating = 5f
        // Written with a decimal comma; the server total checked below is 18.5.
        feedback.findViewById<EditText>(R.id.answer_feedback_saved).setText("18,50")
        click(feedback, R.id.answer_feedback_send)
        assertTrue(feedback.isFinishing)
        // Five stars ask for a rating of the app; the member already has a card
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString!!.contains("details?id="))
        assertEquals(18.5, member.call("GET", "/apiv5/users/me/ecards").getJSONObject("data").getDouble("total_saved"), 0.001)
    }
}
