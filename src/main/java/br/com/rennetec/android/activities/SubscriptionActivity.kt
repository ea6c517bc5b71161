/*
 * Shows the user's subscription and the changes it allows, reloading it from the server each time
 * the screen resumes. When the server's next step is choosing a plan, the screen hands over to
 * PaymentActivity and closes. Otherwise show draws the subscription and keeps it in the
 * subscription field, which edit reads. Each option either opens another screen or runs a server
 * call through update. update redraws the screen from the Subscription that call returns.
 */
package br.com.rennetec.android.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.MotiveAdapter
import br.com.rennetec.android.adapters.PauseAdapter
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Plan
import br.com.rennetec.android.model.Subscription
import br.com.rennetec.android.model.Subscription.Options

import com.inaka.killertask.KillerTask

// The user's plan and what can be changed in it; without a plan, the plans to choose
class SubscriptionActivity : BaseActivity() {
    var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
    }

    /**
     * The load happens on resume rather than on create, so coming back from the plan or card
     * screens shows fresh data.
     */
    override fun onResume() {
        super.onResume()
        KillerTask({ Subscription.getSubscription(this, null, null) }, { data ->
            if (data.next_step == Subscription.ReturnData.RETURN_DATA_PLANS) {
                // The screen finishes so that going back from the payment screen does not return
                // here.
                startActivity(Intent(this, PaymentActivity::class.java).putExtra("payment", menuPayment()))
                finish()
            } else if (data.next_step_data is Subscription) {
                show(data.next_step_data as Subscription)
            }
        }, { HttpBase.handleException(it, this) }).go()
    }

    /**
     * Marks the payment as started from the menu; every other field is null.
     */
    fun menuPayment() = Plan.Payment(Plan.Payment.ORIGIN_MENU, null, null, null, null, null)

    fun show(subscription: Subscription) {
        this.subscription = subscription
        findViewById<TextView>(R.id.subscription_plan).text = subscription.plan
        // Statuses other than the three known ones are shown as the raw server text.
        findViewById<TextView>(R.id.subscription_status).text = when (subscription.renew_status) {
            "active" -> getString(R.string.subscription_active)
            "paused" -> getString(R.string.subscription_paused)
            "canceled" -> getString(R.string.subscription_canceled)
            else -> subscription.renew_status
        }
        findViewById<TextView>(R.id.subscription_expires).text = getString(R.string.subscription_expires, subscription.expires_at)
        // With no next invoice date the invoice line is left empty instead of showing a sentence
        // with blanks.
        findViewById<TextView>(R.id.subscription_invoice).text = if (subscription.next_invoice_date.isNullOrEmpty()) ""
            else getString(R.string.subscription_invoice, subscription.next_invoice_date, subscription.next_invoice_value)

        val options = findViewById<LinearLayout>(R.id.subscription_options)
        // Clears earlier buttons, because show runs again on every resume and after every update
        // and would otherwise stack duplicates.
        options.removeAllViews()
        // Requires edit_options to be present.
        for (option in subscription.edit_options!!) {
            val button = layoutInflater.inflate(R.layout.pause_list_item, options, false) as TextView
            // The label comes from the option's ordinal, so the string array must list labels in
            // the Options declaration order; for example, ordinal 2 takes the third entry.
            button.text = resources.getStringArray(R.array.subscription_options)[option.ordinal]
            button.setOnClickListener { edit(option) }
            options.addView(button)
        }
    }

    fun edit(option: Options) {
        // Needs show to have run first; the id is captured here so every task below uses the same
        // subscription.
        val id = subscription!!.id
        when (option) {
            Options.CHANGE_PLAN -> startActivity(Intent(this, PaymentActivity::class.java).putExtra("payment", menuPayment()))
            Options.CHANGE_CREDIT_CARD -> startActivity(Intent(this, CreditCardsActivity::class.java).putExtra("keepActivity", true))
            // putUnpause already yields a Subscription, while the pause and cancel calls below go
            // through parseJson first.
            Options.REACTIVATE -> update { Subscription.putUnpause(id, this) }
            // Asks the server for the pause cycles first; the index tapped in the dialog picks the
            // same cycle from the cycles array, which is then sent with putPause.
            Options.PAUSE -> KillerTask({ Subscription.getPauseOptions(id, this) }, { cycles ->
                val adapter = PauseAdapter(this)
                adapter.addAll(*cycles)
                AlertDialog.Builder(this).setTitle(R.string.subscription_pause_title).setAdapter(adapter) { _, which ->
                    update { Subscription.parseJson(Subscription.putPause(id, cycles[which], this)) }
                }.show()
            }, { HttpBase.handleException(it, this) }).go()
            // Offers the cancel motives in a dialog with a free-text field above them. Tapping a
            // motive sends the cancellation at once, with the text typed up to that moment.
            Options.CANCEL -> KillerTask({ Subscription.getCancelMotives(id, this) }, { cancelation ->
                val adapter = MotiveAdapter(this)
                adapter.addAll(*cancelation.motives!!)
                val observations = EditText(this)
                observations.id = R.id.subscription_observations
                observations.setHint(R.string.subscription_observations)
                AlertDialog.Builder(this).setTitle(R.string.subscription_cancel_title).setView(observations).setAdapter(adapter) { _, which ->
                    val reason = cancelation.motives!![which].id
                    update {
                        Subscription.parseJson(Subscription.putCancelSubscription(id, this, reason, cancelation.id, true, observations.text.toString()))
                    }
                }.show()
            }, { HttpBase.handleException(it, this) }).go()
        }
    }

    /**
     * Runs task in the background and redraws the screen with its result; errors go to
     * HttpBase.handleException, leaving the screen unchanged.
     */
    fun update(task: () -> Subscription) {
        KillerTask(task, { show(it) }, { HttpBase.handleException(it, this) }).go()
    }
}
