/*
 * Feedback form for an e-card visit. onCreate fills the question from the FeedbackAnswer extra,
 * wires the yes, no and send buttons, and restores an earlier answer. choose() records the answer
 * on that object and shows or hides the visit details. send() copies the form into the object and
 * posts it in the background. The server reply can open the store page and the add-card screen
 * before this screen closes.
 */
package br.com.rennetec.android.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import br.com.rennetec.android.R
import br.com.rennetec.android.model.FeedbackAnswer
import br.com.rennetec.android.model.HttpBase

import com.inaka.killertask.KillerTask

// Answers the "did you go?" feedback of an e-card (extra "feedback"): if so, what was saved and the grades of the visit
class AnswerFeedbackActivity : BaseActivity() {
    /**
     * The single object the form reads from and that choose() and send() write to; it is what gets
     * posted.
     */
    lateinit var feedback: FeedbackAnswer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_feedback)
        feedback = intent.getSerializableExtra("feedback") as FeedbackAnswer

        findViewById<TextView>(R.id.answer_feedback_question).text = getString(R.string.ecard_feedback_text, feedback.restaurantName)
        findViewById<CheckBox>(R.id.answer_feedback_discount).text = getString(R.string.answer_feedback_discount, feedback.discount)
        // Pre-fills the amount only for a positive default, with two decimals: 12.5 shows as
        // "12.50". The decimal separator follows the default locale, which is why send() turns
        // commas back into dots.
        if (feedback.savedDefault > 0) {
            findViewById<EditText>(R.id.answer_feedback_saved).setText("%.2f".format(feedback.savedDefault))
        }
        findViewById<TextView>(R.id.answer_feedback_yes).setOnClickListener { choose(true) }
        findViewById<TextView>(R.id.answer_feedback_no).setOnClickListener { choose(false) }
        findViewById<TextView>(R.id.answer_feedback_send).setOnClickListener { send() }
        // An earlier answer re-applies the button states and the visibility of the details.
        if (feedback.consumed != null) {
            choose(feedback.consumed!!)
        }
    }

    // Marks the answer; the questions about the visit are asked only if the user went
    fun choose(consumed: Boolean) {
        feedback.consumed = consumed
        for (id in listOf(R.id.answer_feedback_yes, R.id.answer_feedback_no)) {
            // True for the yes button when consumed is true and for the no button when it is
            // false, so exactly one of the two looks selected.
            val selected = (id == R.id.answer_feedback_yes) == consumed
            findViewById<TextView>(id).background = resources.getDrawable(if (selected) R.drawable.btn_ecard_feedback_selected else R.drawable.btn_ecard_feedback)
            findViewById<TextView>(id).setTextColor(resources.getColor(if (selected) R.color.white else R.color.font_color_gray))
        }
        findViewById<View>(R.id.answer_feedback_details).visibility = if (consumed) View.VISIBLE else View.GONE
    }

    fun send() {
        // No answer yet: ask for one and post nothing.
        if (feedback.consumed == null) {
            Toast.makeText(this, getString(R.string.answer_feedback_choose), Toast.LENGTH_SHORT).show()
            return
        }
        // On a "no" answer only consumed changes; grades and amounts keep whatever the object
        // already held.
        if (feedback.consumed!!) {
            val grades = listOf(R.id.answer_feedback_atmosphere, R.id.answer_feedback_service, R.id.answer_feedback_food)
                    .map { findViewById<RatingBar>(it).rating.toInt() }
            // Ratings are cut to Int, so 0.5 counts as 0 and is rejected; all three grades must be
            // at least 1.
            if (grades.any { it < 1 }) {
                Toast.makeText(this, getString(R.string.answer_feedback_grades), Toast.LENGTH_SHORT).show()
                return
            }
            feedback.gradeAtmosphere = grades[0]
            feedback.gradeService = grades[1]
            feedback.gradeFood = grades[2]
            // "12,50" becomes "12.50" and parses as 12.5. Empty or unparsable text falls back to
            // savedDefault.
            feedback.saved = findViewById<EditText>(R.id.answer_feedback_saved).text.toString().replace(',', '.').toDoubleOrNull() ?: feedback.savedDefault
            feedback.discountAutomaticApplied = findViewById<CheckBox>(R.id.answer_feedback_discount).isChecked
            // Blank observations are sent as null.
            feedback.observations = findViewById<EditText>(R.id.answer_feedback_observations).text.toString().trim().ifEmpty { null }
        }
        KillerTask({ feedback.postFeedback(this) }, { answer ->
            Toast.makeText(this, getString(R.string.answer_feedback_thanks), Toast.LENGTH_SHORT).show()
            // Both follow-ups can start, and the screen finishes right after in every case.
            if (answer.shouldRateApp) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
            if (answer.shouldAddCreditCard) {
                startActivity(Intent(this, AddCreditCardTrialActivity::class.java).putExtra("keepActivity", true))
            }
            finish()
        }, { HttpBase.handleException(it, this) }).go()
    }
}
