/*
 * Confirmation screen whose title depends on the "isTrial" extra and whose only button closes it.
 */
package br.com.rennetec.android.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView

import br.com.rennetec.android.R

// Confirms the trial or plan (extras "isTrial", "payment")
class TrialActivatedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trial_activated)
        // A missing extra reads as false, which shows the plan title.
        val isTrial = intent.getBooleanExtra("isTrial", false)
        findViewById<TextView>(R.id.trial_activated_title).setText(if (isTrial) R.string.trial_activated_trial else R.string.trial_activated_plan)
        findViewById<View>(R.id.trial_activated_continue).setOnClickListener { finish() }
    }
}
