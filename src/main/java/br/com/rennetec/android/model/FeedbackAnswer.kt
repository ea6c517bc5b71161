/*
 * Holds a user's answer about a source item and sends it as a form post. newFeedback copies the
 * constructor values and the survey fields into a new instance. postFeedback reads those fields,
 * so consumed must be set before calling it; when consumed is true, discountAutomaticApplied and
 * gradeAtmosphere must also be set.
 */
package br.com.rennetec.android.model

import android.app.Activity

import java.io.Serializable

import okhttp3.FormBody

class FeedbackAnswer(
        val source: String,
        val sourceId: Int,
        val restaurantName: String,
        var savedDefault: Double,
        var discount: Int
) : Serializable {

    /**
     * Stays null until the user answers; postFeedback force-unwraps it.
     */
    var consumed: Boolean? = null
    var saved: Double? = null
    var discountAutomaticApplied: Boolean? = null
    var gradeAtmosphere: Int? = null
    var gradeService: Int? = null
    var gradeFood: Int? = null
    var observations: String? = null


    fun newFeedback(): FeedbackAnswer
    {
        val feedback = FeedbackAnswer(source, sourceId, restaurantName, savedDefault, discount)
        feedback.saved = saved
        feedback.consumed = consumed
        feedback.discountAutomaticApplied = discountAutomaticApplied
        feedback.gradeAtmosphere = gradeAtmosphere
        feedback.gradeService = gradeService
        feedback.gradeFood = gradeFood
        feedback.observations = observations
        return feedback
    }

    fun postFeedback(activity: Activity) : Return
    {
        val builder = FormBody.Builder()
        // When consumed is false, only consumed=false is sent and the other answers are ignored.
        if (this.consumed!!) {
            builder.add("consumed", "true")
                    .add("saved", this.saved.toString())
                    .add("discount_automatic_applied", if (this.discountAutomaticApplied!!) "true" else "false")
                    .add("grade_atmosphere", this.gradeAtmosphere!!.toString())
                    .add("grade_service", (this.gradeService ?: this.gradeAtmosphere!!).toString())
                    .add("grade_food", (this.gradeFood ?: this.gradeAtmosphere!!).toString())

            if (this.observations != null) {
                builder.add("observations", this.observations!!)
            }
        }
        else {
            builder.add("consumed", "false")
        }
        // source and sourceId become path segments, giving users/me/<source>/<sourceId>/feedbacks.
        val url = br.com.rennetec.android.model.HttpApiV5.builder("users/me/$source/$sourceId/feedbacks").build()
        val json = HttpBase.postJsonObject(url, builder.build(), activity)
        val jsonData = json.optJSONObject("data")
        // optBoolean yields false for a missing flag, so the caller gets no prompt unless the
        // server sets it.
        return Return(jsonData.optBoolean("should_rate_app"), jsonData.optBoolean("should_add_credit_card"))
    }


    class Return(
            val shouldRateApp: Boolean,
            val shouldAddCreditCard: Boolean
    ) : Serializable
}
