package br.com.rennetec.android.model

import android.content.Context
import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.R
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.RennetecSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

object Search {

    val searchPreferences = "RennetecSearchPreferences"
    val orderPreference = "OrderPreference"
    val orderNamePreference = "OrderNamePreference"

    var firstSearch: Boolean = false
    var isMapVisible: Boolean = false
    var sourceRennetec: Boolean = false
    var sourceNow: Boolean = false
    var name: String? = null
    var chairs: Int = 1
    /**
     * The default date is today's "yyyy-MM-dd" value, fixed when Search is first loaded.
     */
    var date = generateDatesPair(GregorianCalendar()).second
    var hours: String = "search_next"
    var city = Filter("1", "São Paulo", 0)
    var cityDefault: Filter? = null
    var order : Filter
    var cuisines: Array<Filter>? = null
    var categories: Array<Filter>? = null
    var neighbourhoods: Array<Filter>? = null
    var price: Array<Filter>? = null
    var forceMigration : Boolean = false
    var hasRestaurantsFragment: Boolean = false
    var doMapSearch = false
    var doSearch: Boolean = false

    /**
     * This runs on the first access to Search, so MainApplication.apllicationContext must already
     * be set. Reading the order also writes it back to preferences.
     */
    init {
        order = getOrderInPreference()
        firstSearch = true
    }

    fun formatSearchParamsToSearchEvent(): String {
        // An empty date, or an hour of "-" meaning anytime, yields an empty event string.
        return if (date != null && date != "" && hours != null && hours != "" && hours != "-") {
            "$chairs, ${CalendarUtil.getWeekday(date)}, ${formatHours(hours)}"
        } else {
            ""
        }
    }

    fun formatSearchParams(context: Context): String {
        var filter = ""
        var divider = ""

        // A date and an hour are joined with ", ". The whole filter is then placed in the list
        // header after the order name.
        if (date != null && date != "") {
            filter = filter + divider + context!!.resources.getString(R.string.search_txt_params_date, formatDate(date))
            divider = ", "
        }

        if (hours != null && hours != "" && hours != "-") {
            filter = filter + divider + context!!.resources.getString(R.string.search_txt_params_hour, formatHours(hours))
        }

        return context!!.resources.getString(R.string.home_txt_list_header, order.name, filter)

    }

    fun formatChairs(chairs: Int) : String {
        return MainApplication.apllicationContext.resources.getQuantityString(R.plurals.search_txt_params_chairs, chairs, chairs)
    }

    fun formatDateHour(date: String, hour: String): String{
        var filter = ""
        var divider = ""

        val ctx = MainApplication.apllicationContext

        if (date != null && date != "") {
            filter = filter + divider + ctx.resources.getString(R.string.search_txt_params_date, formatDate(date))
            divider = ", "
        }

        if (hour != null && hour != "" && hour!= "-") {
            filter = filter + divider + ctx.resources.getString(R.string.search_txt_params_hour, formatHours(hour))
        }

        return filter
    }

    fun populateChairs(): Map<String, String> {
        var populated = mutableMapOf(Pair("", ""))
        populated.clear()

        // This builds 20 entries, for 1 to 20 people. Keys are labels such as "2 " plus the people
        // string, and values are the plain count.
        val chairs = Array(20, {i -> Pair(generateChaisPair(i+1), (i+1).toString()) })

        populated.putAll(chairs)

        return populated
    }

    fun populateDates(numDays: Int): List<SearchDate> {
        val list = arrayListOf<SearchDate>()

        val thisDates = arrayListOf<SearchDate>()

        val lastDay = GregorianCalendar()

        // A negative numDays runs the list to the last day of next month instead of a fixed count
        // of days.
        if(numDays < 0){
            lastDay.add(Calendar.MONTH, 1)
            lastDay.set(Calendar.DAY_OF_MONTH, lastDay.getActualMaximum(Calendar.DAY_OF_MONTH))
        }else{
            lastDay.add(Calendar.DAY_OF_YEAR, numDays)
        }

        var day = GregorianCalendar()

        // Today is offered only until RennetecSettings.LIMIT_HOUR:LIMIT_MINUTES. limitTime keeps
        // the current seconds and milliseconds, so the cutoff falls within that minute.
        if(!exceededLimitForTodayReservations()){
            thisDates.add(generateSearchDate(day))
        }
        // lastDay was created a moment before day, so the loop stops after adding the day numDays
        // ahead. With numDays 3, this gives today plus three days, 4 entries, or 3 once past the
        // limit time.
        while (day.before(lastDay)) {
            day.add(Calendar.DAY_OF_YEAR, 1)
            thisDates.add(generateSearchDate(day))
        }

        list.addAll(thisDates)

        return list
    }


    fun populateHours(date: String): Map<String, String> {

        var populated = mutableMapOf(Pair("", ""))
        populated.clear()

        val sdfDate = SimpleDateFormat("yyyy-MM-dd")
        var today: GregorianCalendar = GregorianCalendar()

        val hours = arrayListOf<kotlin.Pair<String, String>>()

        hours.add(kotlin.Pair(formatHours("-"), "-"))

        // date must be in "yyyy-MM-dd" form to match today. Any other day gets every half hour
        // from 0:00 to 23:30, without zero padding, plus lunch and dinner.
        if (sdfDate.format(today.time) != date){
            hours.add(kotlin.Pair(formatHours("lunch"), "lunch"))
            hours.add(kotlin.Pair(formatHours("dinner"), "dinner"))
            for (i in 0..23) {
                hours.add(kotlin.Pair("$i:00", "$i:00"))
                hours.add(kotlin.Pair("$i:30", "$i:30"))
            }
        } else {
            hours.add(kotlin.Pair(formatHours("search_next"), "search_next"))
            var hour: Int = today.get(GregorianCalendar.HOUR_OF_DAY)
            // Lunch is offered today only before 15h and dinner only before 19h, judged on the
            // unshifted hour.
            if (hour < 15) {
                hours.add(kotlin.Pair(formatHours("lunch"), "lunch"))
            }
            if (hour < 19) {
                hours.add(kotlin.Pair(formatHours("dinner"), "dinner"))
            }

            //Working with 30 minuts of antecpedence limit
            today.add(Calendar.MINUTE, 30)

            hour = today.get(GregorianCalendar.HOUR_OF_DAY)

            // past midnight no hour of today is left
            if (sdfDate.format(today.time) == date) {
                if (today.get(GregorianCalendar.MINUTE) < 30) {
                    hours.add(kotlin.Pair("$hour:30", "$hour:30"))
                }
                for (i in (hour+ 1)..23) {
                    hours.add(kotlin.Pair("$i:00", "$i:00"))
                    hours.add(kotlin.Pair("$i:30", "$i:30"))
                }
            }

        }

        // Keys are display labels and values are the codes kept in hours. mutableMapOf is
        // insertion-ordered, so the menu order matches the list.
        populated.putAll(hours)

        return populated

    }

    private fun exceededLimitForTodayReservations() : Boolean{
        val today = Calendar.getInstance()

        val limitTime = GregorianCalendar()
        limitTime.set(GregorianCalendar.HOUR_OF_DAY, RennetecSettings.LIMIT_HOUR)
        limitTime.set(GregorianCalendar.MINUTE, RennetecSettings.LIMIT_MINUTES)

        return today.after(limitTime)
    }

    private fun formatHours(hour: String, upperCase: Boolean = false): String {

        val ctx = MainApplication.apllicationContext

        // "-" and "all" both mean anytime. Any other value is shown as given, followed by the
        // hours suffix.
        val formatedHour: String = when (hour) {
            "-", "all" -> {
                ctx.getString(R.string.search_txt_anytime)
            }
            "search_next" -> {
                ctx.getString(R.string.search_txt_search_next)
            }
            "lunch" -> {
                ctx.getString(R.string.search_txt_lunch)
            }
            "dinner" -> {
                ctx.getString(R.string.search_txt_dinner)
            }
            else -> {
                hour + " " + ctx.getString(R.string.search_txt_hours)
            }
        }
        return if (upperCase) {
            formatedHour.toUpperCase()
        } else {
            formatedHour
        }
    }

    private fun generateChaisPair(i: Int): String {
        val ctx = MainApplication.apllicationContext
        return if (i == 1) {
            "$i " + ctx.resources.getString(R.string.search_data_person)
        } else {
            "$i " + ctx.resources.getString(R.string.search_data_people)
        }
    }

    /**
     * first is the label, today, tomorrow or "EE, dd/MM" in pt-BR. second is the "yyyy-MM-dd"
     * value kept in date.
     */
    fun generateDatesPair(date: GregorianCalendar): Pair<String, String> {
        val ctx = MainApplication.apllicationContext

        val sdfToday = GregorianCalendar()

        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val sdfDisplay = SimpleDateFormat("EE, dd/MM", Locale("pt", "BR"))

        val value = sdf.format(date.getTime())

        val daysDiff = CalendarUtil.calculateDaysDifference(sdfToday, date)

        if (daysDiff == 0) {
            return Pair(ctx.resources.getString(R.string.search_data_today), value)
        } else if (daysDiff == 1) {
            return Pair(ctx.resources.getString(R.string.search_data_tomorrow), value)
        } else {
            return Pair(sdfDisplay.format(date.time), value)
        }
    }

    /**
     * For days after tomorrow, the title is the pt-BR weekday abbreviation. The subtitle is always
     * "dd/MM".
     */
    fun generateSearchDate(date: GregorianCalendar): SearchDate {
        val ctx = MainApplication.apllicationContext

        val sdfToday = GregorianCalendar()

        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val sdfDisplay = SimpleDateFormat("dd/MM")
        val sdfWeekDisplay = SimpleDateFormat("EEE", Locale("pt", "BR"))

        val value = sdf.format(date.getTime())

        val daysDiff = CalendarUtil.calculateDaysDifference(sdfToday, date)

        if (daysDiff == 0) {
            val display = ctx.resources.getString(R.string.search_data_today)
            val subtitle = sdfDisplay.format(date.time)
            return SearchDate(display, subtitle, value)
        } else if (daysDiff == 1) {
            val display = ctx.resources.getString(R.string.search_data_tomorrow)
            val subtitle = sdfDisplay.format(date.time)
            return SearchDate(display, subtitle, value)
        } else {
            return SearchDate(sdfWeekDisplay.format(date.time), sdfDisplay.format(date.time),value)
        }
    }

    @JvmOverloads
    fun formatDate(dateString: String, returnWeekday: Boolean = false): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var today: GregorianCalendar = GregorianCalendar()

        val date = GregorianCalendar.getInstance()
        date.setTime(sdf.parse(dateString))

        // The stored year is replaced by the current one. The overload below then moves an
        // already-past month and day to next year.
        date.set(Calendar.YEAR, today.get(Calendar.YEAR))

        return formatDate(date, returnWeekday)
    }

    fun formatDate(calendar: Calendar, returnWeekday: Boolean): String {
        val sdfDay = SimpleDateFormat("EE, dd/MM", Locale("pt", "BR"))
        val sdfWeek = SimpleDateFormat("EEEE", Locale("pt", "BR"))

        val toDay = GregorianCalendar()

        val ctx = MainApplication.apllicationContext

        // This overload mutates the calendar passed in when it adds the year.
        if (CalendarUtil.calculateDaysDifference(toDay, calendar) < 0) {
            calendar.add(Calendar.YEAR, 1)
        }

        val daysDiff = CalendarUtil.calculateDaysDifference(toDay, calendar)

        if (daysDiff == 0) {
            return ctx.resources.getString(R.string.search_data_today)
        } else if (daysDiff == 1) {
            return ctx.resources.getString(R.string.search_data_tomorrow)
        } else {
            if (returnWeekday) {
                return sdfWeek.format(calendar.time)
            } else {
                return sdfDay.format(calendar.time)
            }
        }
    }

    fun formatFilter(filters: Array<Filter>): String {
        var filtersText = ""
        var divider = ""

        for (i in filters.indices) {
            val filter = filters[i]
            filtersText = filtersText + divider + filter.name
            divider = ", "
        }

        return filtersText
    }

    class FilterResume(val showFilter: Boolean, val filterQtd: Int, val filterText: String) {

    }

    fun cleanFilters() {
        val ctx = MainApplication.apllicationContext

        if (cityDefault != null){
            city = cityDefault!!
        } else {
            city = Filter("1", "São Paulo", 0)
        }

        cuisines = null
        categories = null
        neighbourhoods = null
        price = null
        sourceRennetec = false
        sourceNow = false
        chairs = 1
        date = generateDatesPair(GregorianCalendar()).second
        hours = "search_next"
        // The order is reset in memory only. The saved preference keeps the last saveOrder value,
        // and the next process start reads that.
        order = Filter("recommended", ctx.resources.getString(R.string.filter_txt_order_recomended), 0)
    }

    /**
     * Same reset as cleanFilters, but the chosen city is kept.
     */
    fun cleanFiltersWithoutCity() {
        val ctx = MainApplication.apllicationContext

        cuisines = null
        categories = null
        neighbourhoods = null
        price = null
        sourceRennetec = false
        sourceNow = false
        chairs = 1
        date = generateDatesPair(GregorianCalendar()).second
        hours = "search_next"
        order = Filter("recommended", ctx.resources.getString(R.string.filter_txt_order_recomended), 0)
    }

    fun cleanFilter(filter: String) {
        // Unknown keys do nothing. Date, hours, chairs and order are never touched here.
        when(filter) {
            "city_id" -> {
                city = cityDefault ?: Filter("1", "São Paulo", 0)
            }
            "cuisine" -> {
                cuisines = null
            }
            "category" -> {
                categories = null
            }
            "neighbourhood" -> {
                neighbourhoods = null
            }
            "price_range" -> {
                price = null
            }
        }
    }

    // A city other than the default one: chosen in the filters or by a link
    fun isCityChosen() = if (cityDefault == null) city != Filter("1", "São Paulo", 0) else city != cityDefault

    /**
     * There is one badge per non-default item, from 0 to 8. A date other than today, or an hour
     * other than "search_next", adds one.
     */
    fun getSearchBadges() : Int {
        var badges = 0

        if (isCityChosen()) badges++
        if (cuisines?.isNotEmpty() == true) badges++
        if (categories?.isNotEmpty() == true) badges++
        if (neighbourhoods?.isNotEmpty() == true) badges++
        if (price?.isNotEmpty() == true) badges++
        if (!isDefaultDateHour(date, hours)) badges++
        if (!isDefaultOrder(order)) badges++
        if (chairs != 1) badges++

        return badges
    }

    /**
     * Only the four list filters are summarised here. City, date, hours, chairs and order are left
     * out.
     */
    fun formatFiltersResume(): FilterResume {
        val ctx = MainApplication.apllicationContext

        var filterQtd = 0
        var filterLabel = ""
        var divider = ""

        if (cuisines?.isNotEmpty() == true) {
            filterQtd++
            filterLabel = filterLabel + divider + ctx.resources.getString(R.string.filterlist_txt_cuisine)
            divider = ", "
        }

        if (categories?.isNotEmpty() == true) {
            filterQtd++
            filterLabel = filterLabel + divider + ctx.resources.getString(R.string.filterlist_txt_category)
            divider = ", "
        }

        if (neighbourhoods?.isNotEmpty() == true) {
            filterQtd++
            filterLabel = filterLabel + divider + ctx.resources.getString(R.string.filterlist_txt_neighbourhood)
            divider = ", "
        }

        if (price?.isNotEmpty() == true) {
            filterQtd++
            filterLabel = filterLabel + divider + ctx.resources.getString(R.string.filterlist_txt_price)
        }

        return FilterResume(filterQtd > 0, filterQtd, filterLabel)
    }

    fun saveOrder(order: Filter) {
        // The third field is always reset to 0 for the stored order.
        this.order = Filter(order.id, order.name, 0)
        val preferences = MainApplication.apllicationContext.getSharedPreferences(searchPreferences, Context.MODE_PRIVATE)
        // commit writes synchronously on the calling thread.
        preferences.edit()
                .putString(orderPreference, order.id)
                .putString(orderNamePreference, order.name)
                .commit()
    }

    fun getOrderInPreference(): Filter {
        val ctx = MainApplication.apllicationContext
        val preferences = ctx.getSharedPreferences(searchPreferences, Context.MODE_PRIVATE)
        // The stored name is the one saved earlier. It is not looked up again from the id.
        val orderId = preferences.getString(orderPreference, "recommended")
        val orderName = preferences.getString(orderNamePreference, ctx.resources.getString(R.string.filter_txt_order_recomended))

        val order = Filter(orderId, orderName, 0)
        saveOrder(order)

        return order
    }

    /**
     * Unknown ids fall back to the recommended order.
     */
    fun getOrderFromId(string: String): Filter {
        when (string) {
            "recommended" -> {
                return Filter("recommended", MainApplication.apllicationContext.resources.getString(R.string.filter_txt_order_recomended), 0)
            }
            "ranking" -> {
                return Filter("ranking", MainApplication.apllicationContext.resources.getString(R.string.filter_txt_order_ranking), 0)
            }
            "newest" -> {
                return Filter("newest", MainApplication.apllicationContext.resources.getString(R.string.filter_txt_order_newest), 0)
            }
            "benefit" -> {
                return Filter("benefit", MainApplication.apllicationContext.resources.getString(R.string.filter_txt_order_benefit), 0)
            }
            "visited" -> {
                return Filter("visited", MainApplication.apllicationContext.resources.getString(R.string.filter_txt_order_visited), 0)
            }
            "nearest" -> {
                return Filter("nearest", MainApplication.apllicationContext.resources.getString(R.string.filter_txt_order_nearest), 0)
            }
            else -> {
                return Filter("recommended", MainApplication.apllicationContext.resources.getString(R.string.filter_txt_order_recomended), 0)
            }
        }
    }

    fun isDefaultDateHour(date: String, hour: String): Boolean {
        return date == generateDatesPair(GregorianCalendar()).second && hour == "search_next"
    }

    fun isDefaultOrder(order: Filter) : Boolean {
        return order == Filter("recommended", MainApplication.apllicationContext.resources.getString(R.string.filter_txt_order_recomended), 0)
    }

    fun isDefaultSearch(): Boolean {
        // Default means no badge at all, so a changed chairs count or order alone makes the search
        // non-default.
        return getSearchBadges() <= 0
    }

    fun isFutureSearch(): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val toDay: GregorianCalendar = GregorianCalendar()
        val bookingDate: GregorianCalendar = GregorianCalendar()
        var h = ""

        if (hours == "search_next"){
            return false
        } else {
            // Anytime and lunch are treated as 11:00 and dinner as 19:00. Any other value must
            // parse as H:mm, or parse throws.
            h = if(hours == "-" || hours == "all") {
                "11:00"
            } else if(hours == "lunch") {
                "11:00"
            } else if(hours == "dinner") {
                "19:00"
            } else {
                hours
            }
            bookingDate.setTime(sdf.parse("$date $h"))
            val hoursDiff = CalendarUtil.calculateHoursDifference(toDay, bookingDate)

            // Only bookings more than 6 hours ahead count as future. "search_next" never does.
            return hoursDiff > 6
        }
    }

    fun sourceApplied() : String {
        // With neither source flag set, this still reports "now".
        if (sourceRennetec && sourceNow)
            return "both"
        else if (sourceRennetec)
            return "reservation"
        else
            return "now"
    }

    fun filtersApplied() : String {
        // The city name comes first, then the non-empty list filters, then the chairs count and
        // the weekday of date.
        var applied = city.name
        if (neighbourhoods?.isNotEmpty() == true) {
            applied += ", neighbourhoods"
        }
        if (cuisines?.isNotEmpty() == true) {
            applied += ", cuisines"
        }
        if (categories?.isNotEmpty() == true) {
            applied += ", categories"
        }
        if (price?.isNotEmpty() == true) {
            applied += ", price"
        }

        applied += ", $chairs, ${CalendarUtil.getWeekday(date)}"
        return applied
    }
}
