/*
 * Checkout for the Plan.Payment in the intent. onResume fetches plans and cards, fills the pager
 * with the plans and puts the default card on the payment, so a card added meanwhile is picked up.
 * pay() requires a period and a card before it posts the subscription. nextStep reacts to the
 * server reply: an error alert, a delayed poll while waiting or queued, or a hand-over to
 * payment.nextStep.
 */
package br.com.rennetec.android.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.PaymentAdapter
import br.com.rennetec.android.model.CreditCard
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Plan
import br.com.rennetec.android.model.Subscription
import br.com.rennetec.android.utils.ImageUtil
import br.com.rennetec.android.utils.MessageUtil

import com.inaka.killertask.KillerTask

// Plan choice and checkout (extra "payment"); PaymentAdapter marks the chosen option
class PaymentActivity : BaseActivity() {
    var selectedView: View? = null
    lateinit var payment: Plan.Payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        payment = intent.getSerializableExtra("payment") as Plan.Payment

        val pager = findViewById<ViewPager>(R.id.payment_pager)
        findViewById<View>(R.id.payment_monthly).setOnClickListener { pager.currentItem = 0 }
        findViewById<View>(R.id.payment_yearly).setOnClickListener { pager.currentItem = 1 }
        findViewById<View>(R.id.payment_card).setOnClickListener { addCard() }
        findViewById<View>(R.id.payment_promocode_apply).setOnClickListener {
            val promocode = findViewById<EditText>(R.id.payment_promocode).text.toString()
            // Only a true result shows a toast; false stays silent, and errors go to
            // handleException.
            KillerTask({ Plan.addPromocode(promocode, this) }, { success ->
                if (success) Toast.makeText(this, R.string.payment_promocode_applied, Toast.LENGTH_SHORT).show()
            }, { HttpBase.handleException(it, this) }).go()
        }
        findViewById<View>(R.id.payment_confirm).setOnClickListener { pay() }
        findViewById<View>(R.id.payment_confirm).background = ImageUtil.getBottomButtom(this)
    }

    // the plans and the default card, again after a card was added
    override fun onResume() {
        super.onResume()
        KillerTask({ Plan.getPaymentMethods(this, payment.reservation, payment.restaurant) }, { data ->
            val plans = data.getJSONArray("plans")
            findViewById<ViewPager>(R.id.payment_pager).adapter = PaymentAdapter(this, Array(plans.length()) { Plan.parseJson(plans.getJSONObject(it)) })
            val cards = data.getJSONArray("credit_cards")
            // Reset before the scan. If no card is flagged default, the payment has no card and
            // pay() sends the user to add one; if several are flagged, the last one wins.
            payment.creditCard = null
            for (i in 0 until cards.length()) {
                if (cards.getJSONObject(i).optBoolean("default")) payment.creditCard = CreditCard.parseJson(cards.getJSONObject(i))
            }
            val card = payment.creditCard
            findViewById<TextView>(R.id.payment_card).text =
                if (card != null) getString(R.string.payment_card, card.flag, card.last_numbers) else getString(R.string.profile_txt_add_card)
        }, { HttpBase.handleException(it, this) }).go()
    }

    fun addCard() {
        startActivity(Intent(this, AddCreditCardTrialActivity::class.java).putExtra("keepActivity", true))
    }

    fun pay() {
        // Checks in order: a period must be chosen, then a card, and only then is the subscription
        // posted.
        if (payment.period == null) {
            Toast.makeText(this, R.string.payment_choose_plan, Toast.LENGTH_SHORT).show()
        } else if (payment.creditCard == null) {
            addCard()
        } else {
            KillerTask({ Subscription.postSubscription(payment, this) }, { nextStep(it) }, { HttpBase.handleException(it, this) }).go()
        }
    }

    fun nextStep(data: Subscription.ReturnData) {
        when (data.next_step) {
            // In this case next_step_data carries the message text.
            Subscription.ReturnData.RETURN_DATA_ERROR -> MessageUtil.alert(this, data.next_step_data as String, MessageUtil.TYPE_ERROR)
            // a single purchase is confirmed later: ask for it again in a moment
            Subscription.ReturnData.RETURN_DATA_WAITING, Subscription.ReturnData.RETURN_DATA_QUEUE -> window.decorView.postDelayed({
                // next_step_data is the id to poll with. Each reply goes through nextStep again,
                // so polling repeats every 1000 ms until a different step comes back.
                KillerTask({ Subscription.getSubscription(this, payment, data.next_step_data as Int) }, { nextStep(it) },
                    { HttpBase.handleException(it, this) }).go() }, 1000)
            else -> {
                // isTrial is set from the step before payment.nextStep decides where to go.
                payment.isTrial = data.next_step == Subscription.ReturnData.RETURN_DATA_TRIAL
                payment.nextStep(this, data)
            }
        }
    }
}
