package br.com.rennetec.android.account

import android.app.Activity
import android.app.AlertDialog
import android.preference.PreferenceManager
import android.text.InputType
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import br.com.rennetec.android.BuildConfig
import br.com.rennetec.android.R
import br.com.rennetec.android.Screen
import br.com.rennetec.android.ServerTest
import br.com.rennetec.android.activities.AccountActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.PaymentActivity
import br.com.rennetec.android.activities.ResetPasswordActivity
import br.com.rennetec.android.activities.UserEditActivity
import br.com.rennetec.android.model.Reservation
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.LocationUtil
import br.com.rennetec.android.utils.MessageUtil
import br.com.rennetec.android.utils.RennetecSettings
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInApi
import com.google.android.gms.iid.InstanceID
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/**
 * Account flows against the local server: sign-up, login, password reset, profile completion,
 * social sign-in and logout.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest : ServerTest() {

    @Before
    fun loggedOut() {
        User.getUser() // the preferences are new for each test, the User object is not
        // Clears message state that an earlier test may have left.
        MessageUtil.isConsumed = true
        MessageUtil.dialog = null
    }

    /**
     * Calls the API directly, without the app, and returns the response's "data" object. A null
     * token is sent as the text "null".
     */
    private fun call(path: String, token: String?, build: (Request.Builder) -> Request.Builder): JSONObject {
        val request = build(Request.Builder().url(BuildConfig.STUB_SERVER + "/apiv5/" + path).header("http_rennetec_authentication_token", "$token"))
        return JSONObject(OkHttpClient().newCall(request.build()).execute().body().string()).getJSONObject("data")
    }

    /** An account made on the server; with a phone and CPF its next step is "done". */
    private fun signUp(email: String, complete: Boolean) {
        val body = FormBody.Builder().add("email", email).add("password", "segredo1").add("name", "Ana Souza").build()
        // The token from the sign-up response authorizes the profile update.
        val token = call("users", null) { it.post(body) }.getString("authentication_token")
        val profile = """{"name":"Ana Souza","phone":"11987654321","cpf":"52998224725"}"""
        if (complete) call("users/me", token) { it.put(RequestBody.create(MediaType.parse("application/json"), profile)) }
    }

    /** The home as the app opens it, with the profile tab tapped: the login while nobody is signed in. */
    private fun home(): HomeActivity {
        // The launcher screen hands over to the home, so next() is the HomeActivity.
        Screen.launch()
        val home = Screen.next() as HomeActivity
        tap(home, R.id.home_tab_profile)
        return home
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun tap(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        // Settles after every tap, so the server has answered before the next check.
        Screen.settle()
    }

    private fun login(a: Activity, email: String, password: String = "segredo1") {
        type(a, R.id.login_email, email)
        type(a, R.id.login_password, password)
        tap(a, R.id.login_confirm)
    }

    /** The message of the alert on screen, then its OK button. */
    private fun alert(): String {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message.toString()
        // The alert is closed, so the next call reads a new one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.settle()
        return message
    }

    /** Taps the link at the end of an inline error. */
    private fun tapLink(view: TextView) {
        val text = view.text as Spanned
        // Only the first clickable span is tapped.
        text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(view)
        Screen.settle()
    }

    @Test
    fun registerChecksTheFieldsThenAsksToCompleteTheProfile() {
        val home = home()
        tap(home, R.id.login_register)
        type(home, R.id.register_email, "ana@example.com")
        // With only the email filled, the first check is for empty fields. A one-word name then
        // fails the name-and-surname check.
        tap(home, R.id.register_confirm)
        assertEquals("Preencha todos os dados para continuar.", alert())
        type(home, R.id.register_name, "Ana")
        type(home, R.id.register_password, "segredo1")
        tap(home, R.id.register_confirm)
        assertEquals("Digite seu nome e sobrenome para continuar.", alert())
        type(home, R.id.register_name, "Ana Souza")
        tap(home, R.id.register_confirm)
        assertTrue(User.logged)
        assertEquals("Ana Souza", User.name)
        // An account without phone and CPF goes on to the profile edit.
        assertTrue(Screen.next() is UserEditActivity)
    }

    @Test
    fun theKeyboardsDoneChecksTheNameAsTheButtonDoes() {
        val home = home()
        tap(home, R.id.login_register)
        type(home, R.id.register_name, "Ana")
        type(home, R.id.register_email, "ana@example.com")
        type(home, R.id.register_password, "segredo1")
        // Done on the keyboard runs the same checks as the button.
        home.findViewById<EditText>(R.id.register_password).onEditorAction(EditorInfo.IME_ACTION_DONE)
        Screen.settle()
        assertEquals("Digite seu nome e sobrenome para continuar.", alert())
        assertFalse(User.logged)
    }

    @Test
    fun aTakenEmailShowsTheLinkToLogin() {
        // The email is registered first, so the app's sign-up is refused.
        signUp("ana@example.com", false)
        val home = home()
        tap(home, R.id.login_register)
        type(home, R.id.register_name, "Ana Souza")
        type(home, R.id.register_email, "ana@example.com")
        type(home, R.id.register_password, "segredo1")
        tap(home, R.id.register_confirm)
        val error = home.findViewById<TextView>(R.id.register_email_error)
        assertTrue(error.isShown && error.text.contains("já está em uso."))
        assertFalse(User.logged)
        // The link carries the typed email into the login form.
        tapLink(error)
        assertEquals("ana@example.com", home.findViewById<EditText>(R.id.login_email).text.toString())
    }

    @Test
    fun loginGoesWhereTheActionAsked() {
        signUp("ana@example.com", true)
        val home = home()
        // Asking for the ecard now while logged out opens the account screen.
        home.reservationNow(Restaurant(1))
        val account = Screen.next() as AccountActivity
        val password = account.findViewById<EditText>(R.id.login_password)
        // The visibility button toggles the password field between hidden and visible input.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)
        tap(account, R.id.login_password_visible)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        tap(account, R.id.login_password_visible)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)
        login(account, "ana@example.com")
        assertTrue(User.logged)
        // no plan yet: the "now" e-card asks for one
        assertTrue(Screen.next() is PaymentActivity)
        // The account screen closes once the login succeeds.
        assertTrue(account.isFinishing)
    }

    @Test
    fun aLoginCarriesTheAppsPushToken() {
        signUp("ana@example.com", true)
        LocationUtil.torromexStarted = false // the location SDK waits for a permission: the partner user id is kept for it
        login(home(), "ana@example.com")
        val app = RuntimeEnvironment.getApplication()
        val token = InstanceID.getInstance(app).getToken(RennetecSettings.googlePushId, "GCM")
        assertEquals(token, call("users/me", User.authtoken) { it }.getString("gcm_registration_id"))
        // PartnerUserId is the user id and the push token joined by "#".
        assertEquals("${User.id}#$token", PreferenceManager.getDefaultSharedPreferences(app).getString("PartnerUserId", null))
    }

    @Test
    fun anUnknownEmailShowsTheLinkToSignUpAndAWrongPasswordTheAlert() {
        signUp("ana@example.com", true)
        val home = home()
        // A wrong password gives an alert. An unknown email gives an inline error with a link to
        // sign-up.
        login(home, "ana@example.com", "errada")
        assertEquals("A senha digitada está incorreta", alert())
        login(home, "bia@example.com")
        val error = home.findViewById<TextView>(R.id.login_email_error)
        assertTrue(error.isShown && error.text.startsWith("O e-mail digitado não pertence a nenhuma conta"))
        assertFalse(User.logged)
        tapLink(error)
        assertEquals("bia@example.com", home.findViewById<EditText>(R.id.register_email).text.toString())
    }

    @Test
    fun passwordReset() {
        signUp("ana@example.com", true)
        val home = home()
        tap(home, R.id.login_forget_password)
        val reset = Screen.next() as ResetPasswordActivity
        type(reset, R.id.reset_password_email, "bia@example.com")
        // An unknown email gives the general error toast. A known one gives the "sent" toast and
        // closes the screen.
        tap(reset, R.id.reset_password_send)
        assertEquals(reset.getString(R.string.error_general_error), ShadowToast.getTextOfLatestToast())
        type(reset, R.id.reset_password_email, "ana@example.com")
        tap(reset, R.id.reset_password_send)
        assertEquals(reset.getString(R.string.screens_reset_password_sent), ShadowToast.getTextOfLatestToast())
        assertTrue(reset.isFinishing)
    }

    @Test
    fun profileCompletionRefusesABadCpfAndSavesAGoodOne() {
        signUp("ana@example.com", false)
        login(home(), "ana@example.com")
        val edit = Screen.next() as UserEditActivity
        type(edit, R.id.user_edit_name, "Ana Souza")
        type(edit, R.id.user_edit_phone, "11987654321")
        // This CPF differs from the valid one only in its last two digits, which are check digits.
        type(edit, R.id.user_edit_cpf, "52998224700")
        tap(edit, R.id.user_edit_confirm)
        assertEquals("CPF não é válido.", alert())
        type(edit, R.id.user_edit_cpf, "52998224725")
        tap(edit, R.id.user_edit_confirm)
        assertTrue(Screen.next() is HomeActivity)
        // The server stores the CPF as digits only, without the mask.
        assertEquals("52998224725", call("users/me", User.authtoken) { it.get() }.getString("cpf"))
    }

    @Test
    fun profileCompletionCountsTheDigitsOfTheMaskedCpfAndPhone() {
        signUp("ana@example.com", false)
        login(home(), "ana@example.com")
        val edit = Screen.next() as UserEditActivity
        type(edit, R.id.user_edit_name, "Ana Souza")
        type(edit, R.id.user_edit_phone, "11987654321")
        type(edit, R.id.user_edit_cpf, "529982247") // shown as 529.982.247
        tap(edit, R.id.user_edit_confirm)
        // Fewer than 11 CPF digits gives the document toast.
        assertEquals(edit.getString(R.string.user_edit_txt_fill_document), ShadowToast.getTextOfLatestToast())
        type(edit, R.id.user_edit_cpf, "52998224725")
        type(edit, R.id.user_edit_phone, "119876543") // shown as (11) 9876 543
        tap(edit, R.id.user_edit_confirm)
        // Too few phone digits gives the phone toast.
        assertEquals(edit.getString(R.string.user_edit_txt_fill_phone), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aReservationWaitsForTheProfileThenGoesOn() {
        signUp("ana@example.com", false)
        val home = home()
        login(home, "ana@example.com")
        Screen.next() // the profile step of the login itself
        // A reservation for tomorrow at 19:00 for two. Its next step finds the profile incomplete.
        Reservation.doReservation(1, LocalDate.now().plusDays(1).toString(), "19:00", "2", home).nextStep(home)
        val edit = Screen.next() as UserEditActivity
        // The name comes prefilled from the account.
        assertEquals("Ana Souza", edit.findViewById<EditText>(R.id.user_edit_name).text.toString())
        type(edit, R.id.user_edit_phone, "11987654321")
        type(edit, R.id.user_edit_cpf, "52998224725")
        tap(edit, R.id.user_edit_confirm)
        // the reservation made before the profile step, fetched again: no plan yet, so the plans
        assertTrue(Screen.next() is PaymentActivity)
    }

    @Test
    fun facebookAndGoogleSignInWithTheAccountTheyAreHanded() {
        var home = home()
        // The login result is handed straight to the Facebook login manager.
        LoginManager.getInstance().signIn(LoginResult(AccessToken("fb-token", "fb-1")))
        Screen.settle()
        assertTrue(User.logged)
        assertTrue(Screen.next() is UserEditActivity)

        // Logs out and opens a new home for the Google sign-in.
        User.logout(home)
        home = home()
        // The account the Google sign-in returns.
        GoogleSignInApi.account = GoogleSignInAccount("g-1", "g-code")
        tap(home, R.id.btn_login_google)
        val signIn = shadowOf(home).nextStartedActivityForResult
        // The sign-in result comes back as if the Google screen had answered OK.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent)
        Screen.settle()
        assertTrue(User.logged)
        assertTrue(Screen.next() is UserEditActivity)
    }

    @Test
    fun logoutFromTheProfileReturnsToTheSearch() {
        signUp("ana@example.com", true)
        login(home(), "ana@example.com")
        // The home is built from the intent the login started, and its controller is kept for
        // home.get().
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        tap(home.get(), R.id.home_tab_profile)
        tap(home.get(), R.id.profile_exit)
        assertFalse(User.logged)
        // Logout also removes the auth token from the preferences.
        assertEquals(null, home.get().getSharedPreferences(User.userPreference, 0).getString(User.userAuthToken, null))
        // the profile recreates the home, which shows the search again
        assertTrue(home.get().findViewById<View>(R.id.discover_list).isShown)
    }
}
