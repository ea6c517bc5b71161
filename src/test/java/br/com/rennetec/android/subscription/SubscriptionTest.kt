package br.com.rennetec.android.subscription

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import br.com.rennetec.android.R
import br.com.rennetec.android.Screen
import br.com.rennetec.android.ServerTest
import br.com.rennetec.android.activities.AddCreditCardTrialActivity
import br.com.rennetec.android.activities.CreditCardsActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.PaymentActivity
import br.com.rennetec.android.activities.SubscriptionActivity
import br.com.rennetec.android.activities.TrialActivatedActivity
import br.com.rennetec.android.model.CreditCard
import br.com.rennetec.android.model.Iugu
import br.com.rennetec.android.model.Plan
import br.com.rennetec.android.model.Subscription
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.MessageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

/** Plans, payment, cards and the subscription's changes, from the profile's rows as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest : ServerTest() {
    /**
     * Robolectric's view of the app: the queue of activities started since the last read.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private lateinit var home: HomeActivity

    /**
     * Static state outlives each test; clearing it here keeps an earlier test's dialog from being
     * taken as this one's.
     */
    @Before
    fun signUp() {
        MessageUtil.isConsumed = true
        MessageUtil.dialog = null
        ShadowAlertDialog.reset()
        Screen.launch()
        home = Screen.next() as HomeActivity
        User.register("ana@example.com", "secret1", "Ana Souza", home)
        // Emptying the queue means next() later returns only activities the steps below open.
        while (app.nextStartedActivity != null) Unit // what the start opened besides the home
    }

    /** Lets the background calls answer (Screen.settle stops at the first quiet moment) until [done] holds. */
    private fun until(done: () -> Boolean) {
        // 15 s cap in 300 ms rounds; on timeout the assertion fails instead of the test hanging.
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) Screen.settle(300)
        assertTrue(done())
    }

    private fun shows(activity: Activity, vararg texts: String) = until { Screen.texts(activity).containsAll(texts.toList()) }

    private fun next(): Activity {
        // Peeking leaves the intent on the queue for Screen.next to take.
        until { app.peekNextStartedActivity() != null }
        return Screen.next()!!
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        Screen.settle()
    }

    private fun profileRow(id: Int): Activity {
        tap(home, R.id.home_tab_profile)
        tap(home, id)
        return next()
    }

    /** The alert's message, then its OK button. */
    private fun alert(): String {
        // Waits for a dialog to exist before reading it.
        until { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Without this reset the next alert() would return this same dialog at once.
        ShadowAlertDialog.reset()
        return message
    }

    /** My plan: without a subscription, the plans (kept as a controller, to come back to it after adding a card). */
    private fun plans(): ActivityController<PaymentActivity> {
        assertTrue(profileRow(R.id.profile_my_plan) is SubscriptionActivity)
        // SubscriptionActivity forwards to the plans when there is no subscription; Robolectric
        // only records that start.
        until { app.peekNextStartedActivity() != null }
        // Built by hand from the recorded intent so the test holds the controller and can pause
        // and resume this screen later.
        val plans = Robolectric.buildActivity(PaymentActivity::class.java, app.nextStartedActivity).setup()
        shows(plans.get(), "Descontos em todos os restaurantes, renovado todo mês.")
        return plans
    }

    private fun pick(activity: PaymentActivity, name: String) {
        // Only the pager's first page is searched; first() throws when no option there has the
        // header.
        val page = (activity.findViewById<ViewGroup>(R.id.payment_pager)).getChildAt(0) as ViewGroup
        val option = (0 until page.childCount).map { page.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.payment_item_header).text == name }
        option.findViewById<View>(R.id.payment_item_layout).performClick()
        assertTrue(option.isSelected)
    }

    /** Fills the card form and saves it. */
    private fun addCard(form: Activity, number: String) {
        // All five fields are filled before confirming; the expiry is 12/2030.
        for ((id, text) in listOf(R.id.add_card_number to number, R.id.add_card_name to "ANA SOUZA", R.id.add_card_month to "12",
                R.id.add_card_year to "2030", R.id.add_card_cvv to "123")) form.findViewById<EditText>(id).setText(text)
        tap(form, R.id.add_card_confirm)
    }

    private fun cardOnServer(number: String) =
        CreditCard.postCreditCard(Iugu.postCreditCard(Iugu.IuguCard(number, "123", "ANA", "SOUZA", "12", "2030"), home), home)

    @Test
    fun plansAreShownAndOnePicked() {
        val plans = plans().get()
        shows(plans, "Mensal", "Reservas com até 50% de desconto", "Descontos na hora")
        assertFalse(Screen.texts(plans).contains("Avulso")) // a single purchase is offered only for a reservation
        tap(plans, R.id.payment_yearly)
        shows(plans, "Anual", "Doze meses pelo preço de nove.")
        assertFalse(Screen.texts(plans).contains("Descontos em todos os restaurantes, renovado todo mês."))
        pick(plans, "Anual")
        assertEquals("yearly", plans.payment.period)
    }

    @Test
    fun payingIsRefusedWhileBillingIsUnpaid() {
        val plans = plans()
        pick(plans.get(), "Mensal")
        tap(plans.get(), R.id.payment_confirm)
        // no card yet: the card form, whose card the processor declines
        val form = next()
        assertTrue(form is AddCreditCardTrialActivity)
        addCard(form, "4111111111111111")
        // A declined card leaves the form open, with the processor's general error.
        assertEquals(form.getString(R.string.add_card_error_iugu_general_error), alert())
        assertFalse(form.isFinishing)

        // a card kept while billing answered paid; the charge itself is refused
        StubServer.Billing.setPaid(true)
        cardOnServer("4111111111111111")
        StubServer.Billing.setPaid(false)
        // Pause and resume make the plans screen show the card kept in the meantime.
        plans.pause().resume()
        shows(plans.get(), "visa final 1111")
        tap(plans.get(), R.id.payment_confirm)
        assertEquals("Pagamento não aprovado. Confira os dados do cartão ou use outro cartão.", alert())
        assertFalse(plans.get().isFinishing)
        assertFalse(User.hasSubscription)
    }

    @Test
    fun withBillingPaidACardIsAddedAndASubscriptionTaken() {
        StubServer.Billing.setPaid(true)
        val plans = plans()
        pick(plans.get(), "Mensal")
        tap(plans.get(), R.id.payment_confirm)
        val form = next()
        addCard(form, "5555555555554444")
        // The form finishes on success; the plans are resumed only after that.
        until { form.isFinishing }
        plans.pause().resume()
        shows(plans.get(), "mastercard final 4444")
        tap(plans.get(), R.id.payment_confirm)

        val done = next()
        assertTrue(done is TrialActivatedActivity)
        assertTrue(Screen.texts(done).contains(done.getString(R.string.trial_activated_plan)))
        assertTrue(User.hasSubscription)
        val mine = profileRow(R.id.profile_my_plan)
        shows(mine, "Mensal", mine.getString(R.string.subscription_active))
    }

    @Test
    fun aCardNumberThatFailsTheCheckShowsItsError() {
        val form = profileRow(R.id.profile_my_cards)
        addCard(form, "4111111111111112")
        assertEquals(form.getString(R.string.add_card_error_invalid_number), alert())
    }

    @Test
    fun pauseReactivateAndCancelWithAMotive() {
        StubServer.Billing.setPaid(true)
        cardOnServer("4111111111111111")
        Subscription.postSubscription(Plan.Payment(Plan.Payment.ORIGIN_MENU, "monthly", null, null, null, null), home)
        val mine = profileRow(R.id.profile_my_plan)
        // Options are looked up by enum ordinal, so this array must list them in
        // Subscription.Options order.
        val options = mine.resources.getStringArray(R.array.subscription_options)
        fun option(option: Subscription.Options) {
            // Reset first so the wait after a click sees the dialog this click opens, not an older
            // one.
            ShadowAlertDialog.reset()
            val list = mine.findViewById<ViewGroup>(R.id.subscription_options)
            (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == options[option.ordinal] }.performClick()
            Screen.settle()
        }
        shows(mine, mine.getString(R.string.subscription_active))

        option(Subscription.Options.PAUSE)
        until { ShadowAlertDialog.getLatestAlertDialog() != null }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // 2 meses
        shows(mine, mine.getString(R.string.subscription_paused), options[Subscription.Options.REACTIVATE.ordinal])
        // While paused, Pause is no longer offered.
        assertFalse(Screen.texts(mine).contains(options[Subscription.Options.PAUSE.ordinal]))

        option(Subscription.Options.REACTIVATE)
        shows(mine, mine.getString(R.string.subscription_active), options[Subscription.Options.PAUSE.ordinal])

        option(Subscription.Options.CANCEL)
        until { ShadowAlertDialog.getLatestAlertDialog() != null }
        val cancel = ShadowAlertDialog.getLatestAlertDialog()
        // The text goes in before the motive is picked, as the motive is the last step before the
        // canceled state.
        cancel.findViewById<EditText>(R.id.subscription_observations).setText("Mudei de cidade")
        shadowOf(cancel).clickOnItem(3) // Outro motivo
        shows(mine, mine.getString(R.string.subscription_canceled))
        // Once canceled, no option is left to show.
        assertTrue(options.none { Screen.texts(mine).contains(it) })
    }

    @Test
    fun aCardIsMadeTheDefault() {
        StubServer.Billing.setPaid(true)
        cardOnServer("4111111111111111")
        cardOnServer("5555555555554444")
        User.getUserDetails(home)
        val cards = profileRow(R.id.profile_my_cards)
        assertTrue(cards is CreditCardsActivity)
        // The card kept last is the one marked default.
        shows(cards, "visa final 1111", "mastercard final 4444 (padrão)")
        // Tapping the first row moves the default mark to it.
        cards.findViewById<ViewGroup>(R.id.credit_cards_list).getChildAt(0).performClick()
        shows(cards, "visa final 1111 (padrão)", "mastercard final 4444")
    }
}
