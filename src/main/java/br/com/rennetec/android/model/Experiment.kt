/*
 * Holds experiment variants and keeps the last server response in shared preferences. parseJson
 * saves the raw JSON under "experiments" and copies add_credit_card into User.trialExperiment.
 * getExperimentFromJson rebuilds an Experiment from the stored text, so it reflects whatever
 * parseJson saved last. When a key is absent, the variants default to "original", "optional" and
 * "original".
 */
package br.com.rennetec.android.model

import android.content.Context
import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.utils.PreferenceUtil
import org.json.JSONObject
import java.io.Serializable

class Experiment(
    var discover: String?,
    var addCreditCard: String?,
    var recommendationList: String?
) : Serializable {
    companion object {
        fun parseJson(json: JSONObject): Experiment {
            Experiment(
                "original",
                "optional",
                "original"
            )
            val experiment = parseExperiment(json)
            val file = MainApplication.apllicationContext.getSharedPreferences(
                PreferenceUtil.experimentsPreference,
                Context.MODE_PRIVATE
            )
            val editor = file.edit()
            editor.putString("experiments", json.toString())
            // commit writes synchronously and returns a success flag, which is not checked here.
            editor.commit()

            // trialExperiment is overwritten only when the key is present, so an earlier value
            // survives a response that lacks it.
            if (json.has("add_credit_card")) {
                User.trialExperiment = json.optString("add_credit_card")
            }
            return experiment
        }

        private fun parseExperiment(json: JSONObject): Experiment {
            return Experiment(
                json.optString("discover", "original"),
                json.optString("add_credit_card", "optional"),
                json.optString("recommendation_list", "original")
            )
        }

        fun getExperimentFromJson(): Experiment {
            val file = MainApplication.apllicationContext.getSharedPreferences(
                PreferenceUtil.experimentsPreference,
                Context.MODE_PRIVATE
            )
            val json = file.getString("experiments", null)
            // If nothing has been stored yet, this returns the same defaults that parseExperiment
            // uses.
            return if (json != null) {
                parseExperiment(JSONObject(json))
            } else {
                Experiment("original", "optional", "original")
            }
        }
    }
}
