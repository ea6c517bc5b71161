/*
 * Form for suggesting a restaurant. The name, address, owner check box and free text are sent with
 * Restaurant.suggestRestaurant as a background task, and the screen closes with a confirmation
 * toast once the call completes.
 */
package br.com.rennetec.android.activities

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast

import br.com.rennetec.android.R
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant

import com.inaka.killertask.KillerTask

// Suggests a restaurant for the app
class SuggestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggest)
        findViewById<View>(R.id.suggest_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.suggest_send).setOnClickListener {
            val name = findViewById<EditText>(R.id.suggest_name).text.toString()
            val address = findViewById<EditText>(R.id.suggest_address).text.toString()
            val owner = findViewById<CheckBox>(R.id.suggest_owner).isChecked
            val informations = findViewById<EditText>(R.id.suggest_informations).text.toString()
            // A blank name, including one of only spaces, marks the field with an error and sends
            // nothing.
            if (name.isBlank())
                findViewById<EditText>(R.id.suggest_name).error = getString(R.string.profile_suggest_name_required)
            else
                KillerTask({ Restaurant.suggestRestaurant(this, name, address, null, null, owner, informations) }, {
                    // The call's result is not checked; any normal completion counts as sent,
                    // while a thrown error goes to handleException and keeps the form open.
                    Toast.makeText(this, R.string.screens_suggest_sent, Toast.LENGTH_LONG).show()
                    finish()
                }, { HttpBase.handleException(it, this) }).go()
        }
    }
}
