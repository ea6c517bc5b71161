package br.com.rennetec.android.ecards

import br.com.rennetec.android.BuildConfig
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import stubserver.StubServer
import java.time.LocalDate

/** A subscriber made through the stand-in server's own API, as the app's sign-up, profile and payment screens make one. */
class Member(val email: String = "ana${System.nanoTime()}@example.com", val password: String = "segredo1") {
    private val http = OkHttpClient()
    private var token = ""

    init {
        // The token is empty during this call, since `call` sends whatever `token` holds. Every
        // later call carries the new one.
        token = call("POST", "/apiv5/users", form("email", email, "password", password, "name", "Ana Souza"))
            .getJSONObject("data").getString("authentication_token")
        call("PUT", "/apiv5/users/me", form("name", "Ana Souza", "phone", "11987654321", "cpf", "52998224725"))
        // Billing answers as paid only for the card and subscription calls below.
        StubServer.Billing.setPaid(true)
        val card = call("POST", "/iugu/v1/payment_token", form("data[number]", "4111111111111111", "data[verification_value]", "123"))
        // The `id` of the payment token becomes the card token.
        call("POST", "/apiv5/cards", form("token", card.getString("id")))
        call("POST", "/apiv5/subscriptions", form("period", "monthly"))
        StubServer.Billing.setPaid(false)
    }

    /** Books restaurant 1 at 20:00 on the given day. */
    fun reserve(day: LocalDate) = call("POST", "/apiv4/restaurants/1/reservation", RequestBody.create(MediaType.parse("application/json"),
        "{\"reservation\":{\"event_time\":\"$day 20:00\",\"chairs\":\"2\"}}"))

    fun call(method: String, path: String, body: RequestBody? = null): JSONObject {
        val request = Request.Builder().url(BuildConfig.STUB_SERVER + path).header("http_rennetec_authentication_token", token)
        // The body is parsed as JSON; a non-JSON reply throws here.
        return JSONObject(http.newCall(request.method(method, body).build()).execute().body().string())
    }

    /**
     * Arguments are key, value pairs. An odd count fails on the last key with an index out of
     * bounds.
     */
    private fun form(vararg kv: String) = FormBody.Builder().apply { for (i in kv.indices step 2) add(kv[i], kv[i + 1]) }.build()
}
