/*
 * On confirm it builds a card from the form and turns it into a token with a first request. A
 * second request saves that token, and both run in one background task. On success it marks the
 * user as having a card and closes the screen; any failure goes to HttpBase.handleException.
 */
package br.com.rennetec.android.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText

import br.com.rennetec.android.R
import br.com.rennetec.android.model.CreditCard
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Iugu
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.ImageUtil

import com.inaka.killertask.KillerTask

// Adds a credit card (extra "keepActivity"): Iugu turns the card into a token, the backend keeps it as the default card
class AddCreditCardTrialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_credit_card)
        findViewById<View>(R.id.add_card_confirm).background = ImageUtil.getBottomButtom(this)
        findViewById<View>(R.id.add_card_confirm).setOnClickListener {
            // The first word becomes the first name and the rest the last name: "A B C" gives "A"
            // and "B C". A single word gives an empty last name.
            val name = text(R.id.add_card_name).trim()
            val card = Iugu.IuguCard(text(R.id.add_card_number), text(R.id.add_card_cvv), name.substringBefore(" "),
                name.substringAfter(" ", ""), text(R.id.add_card_month), text(R.id.add_card_year))
            KillerTask({ CreditCard.postCreditCard(Iugu.postCreditCard(card, this), this) }, {
                User.hasCreditCard = true
                finish()
            }, { HttpBase.handleException(it, this) }).go()
        }
    }

    /**
     * Raw, untrimmed text of the EditText with that id.
     */
    fun text(id: Int) = findViewById<EditText>(id).text.toString()
}
