/*
 * Sends a password-reset request for the typed e-mail and closes the screen once the request
 * reports success.
 */
package br.com.rennetec.android.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import br.com.rennetec.android.R
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.User

import com.inaka.killertask.KillerTask

// Asks for an e-mail to reset the password
class ResetPasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        findViewById<View>(R.id.reset_password_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.reset_password_send).setOnClickListener {
            val email = findViewById<EditText>(R.id.reset_password_email).text.toString()
            // Runs User.resetPassword as a background task; its Boolean result picks the toast,
            // and a thrown error goes to HttpBase.handleException instead of the result callback.
            KillerTask({ User.resetPassword(email, this) }, { sent ->
                Toast.makeText(this, if (sent) R.string.screens_reset_password_sent else R.string.error_general_error, Toast.LENGTH_LONG).show()
                // On false the screen stays open with the error toast, so the user can correct the
                // address and send again.
                if (sent) finish()
            }, { HttpBase.handleException(it, this) }).go()
        }
    }
}
