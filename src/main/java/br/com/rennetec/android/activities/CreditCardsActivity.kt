/*
 * Lists the user's saved cards and refreshes them in onResume, which also runs on return from the
 * add-card screen. loadCards fetches the cards in the background and rebuilds every row. Tapping a
 * row sends that card as the new default and then reloads, so the labels show the server's new
 * default.
 */
package br.com.rennetec.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.model.CreditCard
import br.com.rennetec.android.model.HttpBase

import com.inaka.killertask.KillerTask

// The user's credit cards (extra "keepActivity"): a tap makes one the default
class CreditCardsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_cards)
        findViewById<View>(R.id.credit_cards_add).setOnClickListener {
            startActivity(Intent(this, AddCreditCardTrialActivity::class.java).putExtra("keepActivity", true))
        }
    }

    override fun onResume() {
        super.onResume()
        loadCards()
    }

    fun loadCards() {
        KillerTask({ CreditCard.getCreditCards(this) }, { cards ->
            val list = findViewById<LinearLayout>(R.id.credit_cards_list)
            // Clears the old rows first, so a reload does not duplicate them.
            list.removeAllViews()
            for (card in cards) {
                val row = layoutInflater.inflate(R.layout.pause_list_item, list, false) as TextView
                // The default card uses a different string; both strings take the card flag and
                // its last numbers.
                row.text = getString(if (card.default) R.string.credit_cards_default else R.string.payment_card, card.flag, card.last_numbers)
                row.setOnClickListener {
                    KillerTask({ CreditCard.putDefaultCard(card.id, this) }, { loadCards() }, { HttpBase.handleException(it, this) }).go()
                }
                list.addView(row)
            }
        }, { HttpBase.handleException(it, this) }).go()
    }
}
