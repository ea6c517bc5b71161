package br.com.rennetec.android.model

import android.app.Activity

import org.json.JSONObject

class Settings(var experiment: Experiment?,
                        var cityId: Int) {

    companion object {
        fun parseJson(json: JSONObject): Settings {
            var experiment: Experiment? = null
            if (json.has("experiments")) {
                experiment = Experiment.parseJson(json.optJSONObject("experiments"))
            }

            if (json.has("user")) {
                User.logged = true
                User.saveUserDetails(json.optJSONObject("user"))
            }

            // A missing city_id falls back to city 1.
            val cityId = json.optInt("city_id", 1)
            // Read before the default is replaced, so a city the user already chose is kept and
            // only an unchosen one follows the server default.
            val cityChosen = Search.isCityChosen()
            Search.cityDefault = Filter(cityId.toString(), "", 0)
            if (!cityChosen) Search.city = Search.cityDefault!!

            // Without the key, the earlier forceMigration value is left as it was.
            if (json.has("force_migration")) {
                Search.forceMigration = json.optBoolean("force_migration", false)
            }

            return Settings(experiment, cityId)
        }

        fun getSettings(activity: Activity): Settings {
            val builder = HttpApiV5.builder("settings")
            val json = HttpBase.getJsonObject(builder.build(), activity).optJSONObject("data")
            return parseJson(json)
        }
    }
}
