package br.com.rennetec.android.model

import br.com.rennetec.android.ServerTest
import br.com.rennetec.android.activities.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Error answers of the backend, through the app's own model calls (login, register and the screens' tests cover the rest). */
@RunWith(RobolectricTestRunner::class)
class BackendErrorsTest : ServerTest() {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).get()

    /**
     * Runs the call and returns the JSON carried in its exception message. A call that returns
     * normally fails the test.
     */
    private fun errorOf(call: () -> Any): JSONObject {
        try {
            call()
        } catch (e: Exception) {
            return JSONObject(e.message)
        }
        fail("the server accepted it")
        // Reached only in the compiler's view. fail already throws, but this throw lets the
        // function end without returning a JSONObject.
        throw AssertionError()
    }

    @Test
    fun aTokenTheServerDoesNotKnowIsRefused() {
        User.logged = true
        User.authtoken = "token-que-o-servidor-nao-emitiu"
        val error = errorOf { User.getUserDetails(activity) }
        assertEquals("Você precisa entrar na sua conta para continuar.", error.optString("description"))
    }

    @Test
    fun aSuggestionWithoutExtraInformationIsSent() {
        // The nanoTime suffix gives each run a fresh address, so registering does not clash with
        // an account made earlier.
        User.register("ana${System.nanoTime()}@example.com", "secret1", "Ana Souza", activity)
        assertTrue(Restaurant.suggestRestaurant(activity, "Bistrô da Esquina", "Rua Augusta, 10", null, null, false, null))
    }
}
