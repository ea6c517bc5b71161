package br.com.rennetec.android.model

import java.io.Serializable
import java.util.Calendar

import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.R
import br.com.rennetec.android.utils.CalendarUtil

import org.json.JSONObject

class SlotTime(
        val start_time: Calendar?,
        val end_time: Calendar?,
        val max_chairs: Int) : Serializable {

    // Start and end time joined by the ecard_txt_slots_time text
    val slotTimeFormated: String
        get() {
            // Both times must be non-null; a null start or end time throws here.
            var formated = ""
            formated += start_time!!.get(Calendar.HOUR_OF_DAY)
            // Minutes are padded to two digits but hours are not, so a slot from 9:05 to 14:00
            // reads "9:05 <text> 14:00".
            formated += if (start_time.get(Calendar.MINUTE) != 0) ":" + start_time.get(Calendar.MINUTE).toString().padStart(2, '0') else ":00"
            formated += " " + MainApplication.context!!.getString(R.string.ecard_txt_slots_time)
            formated += " " + end_time!!.get(Calendar.HOUR_OF_DAY)
            formated += if (end_time.get(Calendar.MINUTE) != 0) ":" + end_time.get(Calendar.MINUTE).toString().padStart(2, '0') else ":00"

            return formated
        }

    companion object {
        /**
         * A missing max_chairs becomes 0, and both times must match the pattern without a zone.
         */
        fun parseJson(json: JSONObject): SlotTime {
            return SlotTime(
                    CalendarUtil.fromString(json.optString("start_time"), "yyyy-MM-dd'T'HH:mm:ss"),
                    CalendarUtil.fromString(json.optString("end_time"), "yyyy-MM-dd'T'HH:mm:ss"),
                    json.optInt("max_chairs"))
        }
    }
}
