package br.com.rennetec.android.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

object CalendarUtil {

    /**
     * All formatting and parsing use pt-BR, so day names come out in Portuguese, e.g.
     * "segunda-feira".
     */
    private val locale = Locale("pt", "BR")

    /**
     * A new Calendar on every read, so callers may change it freely.
     */
    val today: Calendar
        get() = Calendar.getInstance()

    fun toString(calendar: Calendar, format: String): String {
        // A new SimpleDateFormat each call, since that class is not thread-safe.
        return SimpleDateFormat(format, locale).format(calendar.time)
    }

    // null when the string is empty or does not match the format
    fun fromString(string: String?, format: String): Calendar? {
        return try {
            val calendar = Calendar.getInstance()
            calendar.time = SimpleDateFormat(format, locale).parse(string)
            calendar
        } catch (e: Exception) {
            null
        }
    }

    // Calendar days from `from` to `to` (today = 0, tomorrow = 1)
    fun calculateDaysDifference(from: Calendar, to: Calendar): Int {
        // Rounded rather than truncated because a daylight-saving day lasts 23 or 25 hours. From
        // 23:00 to 01:00 the next day gives 1.
        return Math.round((startOfDay(to) - startOfDay(from)) / TimeUnit.DAYS.toMillis(1).toDouble()).toInt()
    }

    fun calculateHoursDifference(from: Calendar, to: Calendar): Long {
        // Truncates: 1 h 59 min gives 1. Negative when `to` is before `from`.
        return TimeUnit.MILLISECONDS.toHours(to.timeInMillis - from.timeInMillis)
    }

    // Weekday name of a "yyyy-MM-dd" date
    fun getWeekday(date: String): String {
        // Falls back to the input itself when it does not parse.
        return fromString(date, "yyyy-MM-dd")?.let { toString(it, "EEEE") } ?: date
    }

    private fun startOfDay(calendar: Calendar): Long {
        // Works on a copy, so the caller's calendar keeps its time.
        val day = calendar.clone() as Calendar
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        return day.timeInMillis
    }
}
