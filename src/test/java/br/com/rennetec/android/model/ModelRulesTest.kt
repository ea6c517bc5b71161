package br.com.rennetec.android.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.MainActivity
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.dao.favorites
import br.com.rennetec.android.utils.BadgeUtil
import br.com.rennetec.android.utils.BubbleDrawable
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.MaskUtil
import br.com.rennetec.android.utils.MessageUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.GregorianCalendar

/** The rules the jobs rest on: search queries and labels, JSON parsing, dates and masks, error handling, the local tables. */
@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun cleanSearch() {
        Search.cleanFilters()
        Search.name = null
    }

    @Test
    fun searchQueryCarriesTheFiltersUnlessANameIsSearched() {
        Search.cleanFilters()
        Search.chairs = 4
        Search.cuisines = arrayOf(Filter("3", "Japonesa", 0), Filter("5", "Pizza", 0))
        Search.price = arrayOf(Filter("2", "$$", 0))
        Search.sourceNow = true
        val url = Restaurant.createSearchBuilder(2, 10).build()
        assertEquals(listOf("3", "5"), url.queryParameterValues("cuisine_id[]"))
        assertEquals(listOf("2"), url.queryParameterValues("price_range[]"))
        assertEquals("4", url.queryParameter("chairs"))
        assertEquals("2", url.queryParameter("page"))
        assertEquals(listOf("now"), url.queryParameterValues("sources[]"))

        Search.sourceRennetec = true
        assertTrue(Restaurant.createSearchBuilder(1, 10).build().queryParameterValues("sources[]").isEmpty())

        Search.name = "Sushi"
        val byName = Restaurant.createSearchBuilder(1, 10).build()
        assertEquals("Sushi", byName.queryParameter("name"))
        assertNull(byName.queryParameter("chairs"))
        assertTrue(byName.queryParameterValues("cuisine_id[]").isEmpty())
    }

    @Test
    fun searchLabelsAndBadgesFollowTheFilters() {
        Search.cleanFilters()
        assertTrue(Search.isDefaultSearch())
        assertTrue(Search.formatSearchParams(app).contains(app.getString(R.string.search_data_today)))

        Search.cuisines = arrayOf(Filter("3", "Japonesa", 0), Filter("5", "Pizza", 0))
        Search.chairs = 2
        assertEquals(2, Search.getSearchBadges())
        assertFalse(Search.isDefaultSearch())
        assertEquals("Japonesa, Pizza", Search.formatFilter(Search.cuisines!!))
        val resume = Search.formatFiltersResume()
        assertEquals(1, resume.filterQtd)
        assertEquals(app.getString(R.string.filterlist_txt_cuisine), resume.filterText)
    }

    @Test
    fun clearingTheCityOfTheFiltersWithoutADefaultCityFallsBackToTheStandardOne() {
        Search.cityDefault = null
        val filters = FilterSearch.fromSearch(Search)
        filters.city = Filter("2", "Rio de Janeiro", 0)
        filters.cleanFilter("city_id")
        assertEquals("1", filters.city.id)
    }

    @Test
    fun clearingTheCityOfTheSearchWithoutADefaultCityFallsBackToTheStandardOne() {
        Search.cityDefault = null
        Search.city = Filter("2", "Rio de Janeiro", 0)
        Search.cleanFilter("city_id")
        assertEquals("1", Search.city.id)
    }

    @Test
    fun reservationAndEcardJsonAreRead() {
        val reservation = Reservation.parseJson(JSONObject("""{"id":7,"chairs":2,"event_time":"2026-12-24T20:30:00",
            "restaurant_id":3,"restaurant":{"id":99,"name":"Sushi Kaze","sources":{"now":{"discount":40,"benefit":true}}},
            "offer":{"discount":30,"description":"30%"},"next_step":"done","saved":12.5}"""))
        assertEquals(3, reservation.restaurant!!.id)
        assertEquals(40, reservation.restaurant!!.now_offer!!.discount)
        assertTrue(reservation.restaurant!!.now_offer!!.benefit)
        assertEquals(30, reservation.offer!!.discount)
        assertEquals(20, reservation.event_time!!.get(Calendar.HOUR_OF_DAY))
        assertEquals(12.5, reservation.saved!!, 0.0)

        val ecard = EcardNow.parseJson(JSONObject("""{"id":5,"activated_at":"2026-12-24T12:00:00","canceled_at":null,
            "customer":{"name":"Ana Lima","cpf":"12345678909"},"restaurant":{"id":1,"name":"Cantina","reservation_offer":{"discount":30}},
            "slot_time":null,"next_step":"done"}"""))
        assertEquals("Ana Lima", ecard.customer.name)
        assertEquals(30, ecard.restaurant.reservation_offer!!.discount)
        assertNull(ecard.slot_time)
        assertNull(ecard.canceled_at)
        assertEquals(12, ecard.activated_at!!.get(Calendar.HOUR_OF_DAY))
    }

    @Test
    fun aSubscriptionWithoutEditOptionsIsRead() {
        val subscription = Subscription.parseJson(JSONObject("""{"id":3,"plan":"Mensal","expires_at":"2026-12-24",
            "renew_status":"canceled"}"""))
        assertEquals("canceled", subscription.renew_status)
        assertTrue(subscription.edit_options!!.isEmpty())
    }

    @Test
    fun aSubscriptionWithoutAnErrorShowsNoAlert() {
        val subscription = Subscription.parseJson(JSONObject("""{"id":3,"plan":"Mensal","expires_at":"2026-12-24",
            "renew_status":"paused","edit_options":["reactivate","cancel"]}"""))
        subscription.nextStep(Robolectric.buildActivity(MainActivity::class.java).get(),
            Plan.Payment(Plan.Payment.ORIGIN_MENU, null, null, null, null, null))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun userDetailsAreKeptAndRaiseTheBadge() {
        BadgeUtil.clearBadges()
        User.saveUserDetails(JSONObject("""{"id":9,"email":"ana@example.com","name":"Ana","cpf":"123","phone":"11",
            "has_subscription":true,"total_saved":42.5,"favorites":[1,4],"unread_notifications":3}"""))
        assertEquals("Ana", User.name)
        assertTrue(User.hasSubscription)
        assertEquals(42.5, User.totalSaved!!, 0.0)
        assertTrue(User.favorites.contains(4))
        assertEquals(3, BadgeUtil.getCount())
    }

    @Test
    fun datesAndMasks() {
        val from = GregorianCalendar(2026, Calendar.DECEMBER, 31, 23, 0)
        val to = GregorianCalendar(2027, Calendar.JANUARY, 1, 1, 0)
        assertEquals(1, CalendarUtil.calculateDaysDifference(from, to))
        assertEquals(2L, CalendarUtil.calculateHoursDifference(from, to))
        assertEquals("2027-01-01", CalendarUtil.toString(to, "yyyy-MM-dd"))
        assertNull(CalendarUtil.fromString("não é data", "yyyy-MM-dd"))
        assertEquals("123.456.789-09", MaskUtil.formatString("12345678909", "###.###.###-##"))
        assertEquals("12345678909", MaskUtil.unmask("123.456.789-09"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aBubblesPointerOnTopSitsWhereItSitsAtTheBottom() {
        fun drawn(position: Int) = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).also {
            BubbleDrawable(BubbleDrawable.LEFT, position, Color.BLACK).apply { setBounds(0, 0, 200, 100) }.draw(Canvas(it))
        }
        // a 40 px pointer, 40 px long, starting 10 px from the left: halfway along it, its middle column is painted
        assertEquals(listOf(Color.BLACK, Color.BLACK), listOf(drawn(BubbleDrawable.TOP).getPixel(30, 20), drawn(BubbleDrawable.BOTTOM).getPixel(30, 79)))
    }

    @Test
    fun serverErrorsAndMessagesReachTheUser() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        try {
            HttpBase.checkForErrors(JSONObject("""{"error":{"description":"Senha inválida","raw_errors":{}}}"""))
            fail("an error answer must throw")
        } catch (e: Exception) {
            assertEquals("Senha inválida", JSONObject(e.message).optString("description"))
            HttpBase.handleException(e, activity)
        }
        assertEquals("Senha inválida", MessageUtil.message)
        HttpBase.checkForMessages(JSONObject("""{"message":"Bem-vindo de volta"}"""), activity)
        ShadowLooper.idleMainLooper()
        assertEquals("Bem-vindo de volta", MessageUtil.message)
        HttpBase.handleException(Exception(), activity)
        assertEquals(app.getString(R.string.error_general_error), MessageUtil.message)
    }

    @Test
    fun localTablesKeepWhatIsSaved() {
        Notification.saveNotification(77L, "Oferta", "20% hoje", "default", "action_default", null, "1")
        Notification.saveNotification(77L, "Oferta", "25% hoje", "default", "action_default", null, "1")
        val session = DaoMaster(DaoMaster.DevOpenHelper(app, "inner-db", null).writableDatabase).newSession()
        assertEquals(listOf("25% hoje"), session.notificationsDao.loadAll().map { it.message })

        val ecard = EcardNow.parseJson(JSONObject("""{"id":5,"activated_at":"2026-12-24T12:00:00",
            "customer":{"name":"Ana Lima","cpf":"12345678909"},"restaurant":{"id":1,"name":"Cantina","categories":["Italiana"]},
            "offer":{"discount":20},"slot_time":{"start_time":"2026-12-24T12:00:00","end_time":"2026-12-24T14:00:00","max_chairs":4},
            "next_step":"done"}"""))
        ecard.saveEcard(app)
        val saved = EcardNow.loadEcardFromDB(Robolectric.buildActivity(MainActivity::class.java).get())!!
        assertEquals(5, saved.id)
        assertEquals("Cantina", saved.restaurant.name)
        assertEquals("Ana Lima", saved.customer.name)
        assertEquals(14, saved.slot_time!!.end_time!!.get(Calendar.HOUR_OF_DAY))

        session.favoritesDao.insertOrReplace(favorites(3L, "Sushi Kaze", "Japonesa", "Vila Madalena", -23.55, -46.69, 40, "", "Romântico,Ao ar livre"))
        val favorite = Restaurant.fromFavorite(session.favoritesDao.load(3L))
        assertEquals("Sushi Kaze", favorite.name)
        assertEquals(listOf("Romântico", "Ao ar livre"), favorite.categories!!.toList())
    }

    @Test
    fun anEcardWithoutOfferOrSlotIsSavedAndReadBack() {
        val ecard = EcardNow.parseJson(JSONObject("""{"id":6,"activated_at":"2026-12-24T12:00:00",
            "customer":{"name":"Ana Lima","cpf":"12345678909"},"restaurant":{"id":1,"name":"Cantina","categories":["Italiana"]},
            "next_step":"done"}"""))
        ecard.saveEcard(app)
        val saved = EcardNow.loadEcardFromDB(Robolectric.buildActivity(MainActivity::class.java).get())!!
        assertEquals(6, saved.id)
        assertEquals("Cantina", saved.restaurant.name)
        assertNull(saved.offer)
        assertNull(saved.slot_time)
    }
}
