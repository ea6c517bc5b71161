package br.com.rennetec.android.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.AccountActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.ResetPasswordActivity
import br.com.rennetec.android.activities.WebviewActivity
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.utils.RennetecSettings
import br.com.rennetec.android.utils.ImageUtil
import br.com.rennetec.android.utils.LoadingUtil
import br.com.rennetec.android.utils.MessageUtil
import br.com.rennetec.android.views.CampaignTextView
import br.com.rennetec.android.views.TextView

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.inaka.killertask.KillerTask

import java.util.Arrays

import org.json.JSONObject

/**
 * Login Fragment
 */
class LoginFragment : Fragment(), FacebookCallback<LoginResult>, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds the host activity, set in onCreateView. It is null before that, and every later use
     * asserts it with !!.
     */
    var context: Activity? = null
    var loginView: View? = null
    val cm: CallbackManager
    var afterLogin = ""
    var restaurant: Restaurant? = null
    var hidePassword = true
    lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Request code that tells the Google sign-in result apart from the others arriving in
     * onActivityResult.
     */
    private val RC_SIGN_IN = 9001

    init {
        // Each fragment instance gets its own CallbackManager. Request codes other than RC_SIGN_IN
        // are forwarded to it.
        this.cm = CallbackManager.Factory.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (this.arguments != null) {
            if (this.arguments.containsKey("restaurant")) {
                this.restaurant = this.arguments.getSerializable("restaurant") as Restaurant?
            }
            if (this.arguments.containsKey("afterLogin")) {
                this.afterLogin = this.arguments.getString("afterLogin")
            }
        }


    }

    /**
     * Adiciona a view para a activity

     * @param inflater           LayoutInflater
     * *
     * @param container          ViewGroup
     * *
     * @param savedInstanceState Bundle
     * *
     * @return View
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.context = this.activity

        loginView = inflater!!.inflate(R.layout.activity_login, container, false)

        // Assumes arguments is non-null, which newInstance guarantees by always setting an empty
        // Bundle. An empty string leaves the field untouched.
        if (arguments.containsKey("email") && arguments.getString("email") != null && !arguments.getString("email")!!.equals("")) {
            (loginView!!.findViewById(R.id.login_email) as EditText).setText(arguments.getString("email"))
        }

        (loginView!!.findViewById(R.id.login_confirm) as TextView).setOnClickListener { login() }

        (loginView!!.findViewById(R.id.btn_login_facebook) as FrameLayout).setOnClickListener { (loginView!!.findViewById(R.id.btn_login_facebook_invi) as LoginButton).performClick() }

        (loginView!!.findViewById(R.id.btn_login_facebook_invi) as LoginButton).setReadPermissions(Arrays.asList("email", "public_profile", "user_friends"))
        // The hidden Facebook button reports to the host activity's CallbackManager and callback,
        // not this fragment's. With any other host no callback is registered.
        if (context is AccountActivity) {
            (loginView!!.findViewById(R.id.btn_login_facebook_invi) as LoginButton).registerCallback((context as AccountActivity).cm, context as AccountActivity)
        } else if (this.context is HomeActivity) {
            (loginView!!.findViewById(R.id.btn_login_facebook_invi) as LoginButton).registerCallback((context as HomeActivity).cm, context as HomeActivity)
        }

        val drawableEmail = ImageUtil.getColoredDrawable(this.getActivity(), R.drawable.ic_envelope, R.color.font_color_gray)

        (loginView!!.findViewById(R.id.login_email) as EditText).setCompoundDrawablesWithIntrinsicBounds(drawableEmail, null, null, null)

        // The envelope icon is gray while the field is empty and switches to the campaign drawable
        // once it has text.
        addChangeIconTextListener(loginView!!.findViewById(R.id.login_email) as EditText, drawableEmail, CampaignUtil.getCampaignResource(this.getActivity(), R.drawable.ic_envelope))

        val drawablePassword = ImageUtil.getColoredDrawable(this.getActivity(), R.drawable.ic_lockpad, R.color.font_color_gray)

        (loginView!!.findViewById(R.id.login_password) as EditText).setCompoundDrawablesWithIntrinsicBounds(drawablePassword, null, null, null)

        addChangeIconTextListener(loginView!!.findViewById(R.id.login_password) as EditText, drawablePassword, CampaignUtil.getCampaignResource(this.getActivity(), R.drawable.ic_lockpad))

        (loginView!!.findViewById(R.id.login_register) as android.widget.TextView).setOnClickListener { goToRegister() }
        (loginView!!.findViewById(R.id.login_menu_register) as CampaignTextView).setOnClickListener { goToRegister() }

        (loginView!!.findViewById(R.id.login_forget_password) as android.widget.TextView).setOnClickListener {
            val intentReset = Intent(context!!, ResetPasswordActivity::class.java)
            startActivity(intentReset)
        }

        (loginView!!.findViewById(R.id.login_terms) as android.widget.TextView).setOnClickListener {
            val termsIntent = Intent(context!!, WebviewActivity::class.java)
            termsIntent.putExtra("title", resources.getString(R.string.webview_title_terms))
            termsIntent.putExtra("url", RennetecSettings.baseURL + "/termos")
            startActivity(termsIntent)
        }

        (loginView!!.findViewById(R.id.login_politics) as android.widget.TextView).setOnClickListener {
            val privacyIntent = Intent(context!!, WebviewActivity::class.java)
            privacyIntent.putExtra("title", resources.getString(R.string.webview_title_politics))
            privacyIntent.putExtra("url", RennetecSettings.baseURL + "/privacidade")
            startActivity(privacyIntent)
        }

        (loginView!!.findViewById(R.id.login_password) as EditText).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login()
            }
            // Returning false leaves the action unconsumed, so the keyboard still gets its default
            // Done handling after login() starts.
            false
        }

        (loginView!!.findViewById(R.id.login_back) as LinearLayout).setOnClickListener { activity.onBackPressed() }

        initializeGoogleSignIn()

        (loginView!!.findViewById(R.id.btn_login_google) as FrameLayout).setOnClickListener {
            // The loading overlay added here is removed in onActivityResult, whatever the result.
            LoadingUtil.addLoading(context!!)
            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }

        (loginView!!.findViewById(R.id.login_password_visible) as ImageView).setOnClickListener {
            if (!hidePassword) {
                (loginView!!.findViewById(R.id.login_password) as EditText).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                hidePassword = true
            } else {
                (loginView!!.findViewById(R.id.login_password) as EditText).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                hidePassword = false
            }
        }


        return loginView!!
    }

    fun goToRegister() {
        val emailToRegister = loginView!!.findViewById(R.id.login_email) as EditText
        val registerFragment = RegisterFragment.newInstance()
        val bundleRegister = Bundle()
        bundleRegister.putSerializable("restaurant", this@LoginFragment.restaurant)
        bundleRegister.putString("afterLogin", this@LoginFragment.afterLogin)
        // The typed email is passed under "email", the key this fragment also reads to prefill its
        // own field.
        bundleRegister.putString("email", emailToRegister.text.toString())
        registerFragment!!.setArguments(bundleRegister)
        // Only HomeActivity and AccountActivity hosts navigate. Any other host makes this a no-op.
        if (context is HomeActivity) {
            (context as HomeActivity).replaceFragment(this@LoginFragment, registerFragment, "login")
        } else if (this@LoginFragment.context is AccountActivity) {
            (context as AccountActivity).commitFragment(registerFragment)
        }
    }

    /**
     * Login
     */
    fun login() {
        val view = context!!.getCurrentFocus()
        if (view != null) {
            val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // The first lambda runs the request, the second receives its result and the third receives
        // any exception.
        KillerTask(
                {
                    val emailField = loginView!!.findViewById(R.id.login_email) as EditText
                    val passwordField = loginView!!.findViewById(R.id.login_password) as EditText
                    val email = emailField.text.toString()
                    val password = passwordField.text.toString()
                    User.login(email, password, context!!)

                },
                { result -> User.processNextStep(result, context!!, this@LoginFragment.afterLogin, this@LoginFragment.restaurant, null) },
                { ex -> this@LoginFragment.handleRegisterErrors(ex!!) }).go()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // enableAutoManage binds the client to the activity, and onCreateView builds a new client
        // each time. Without stopAutoManage, a recreated view would register a second auto-managed
        // client on the same activity, which GoogleApiClient rejects.
        this.mGoogleApiClient.stopAutoManage(this.getActivity())
        this.mGoogleApiClient.disconnect()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs for every request code, so it also clears loading for Facebook results.
        LoadingUtil.removeLoading(context!!)

        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result.isSuccess) {
                val account = result.getSignInAccount()!!
                Log.i("GAuthToken", "" + account.getId())
                KillerTask(
                        {
                            // The server auth code is sent, not an ID token. It exists only
                            // because requestServerAuthCode is set in initializeGoogleSignIn.
                            val token = account.getServerAuthCode()!!
                            User.loginWithGoogle(token, context!!)


                        },
                        { result -> User.processNextStep(result, context!!, this@LoginFragment.afterLogin, this@LoginFragment.restaurant, null) },
                        { ex -> HttpBase.handleException(ex, context!!) }).go()

            } else {
                Log.i("GAuthToken", "ERROR " + result.getStatus())
            }
        } else {
            // Any non-Google result goes to the fragment's CallbackManager for Facebook handling.
            this.cm.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onError(error: FacebookException?) {
        Log.d("Login", error.toString())
        // Logging out clears the partial Facebook session so the next attempt starts fresh.
        LoginManager.getInstance().logOut()
    }

    override fun onCancel() {
        LoginManager.getInstance().logOut()
    }

    override fun onSuccess(result: LoginResult?) {
        KillerTask(
                {
                    val facebookId = result!!.accessToken.userId
                    val facebookToken = result.accessToken.token
                    User.loginWithFacebook(facebookId, facebookToken, context!!)
                },
                { result -> User.processNextStep(result, context!!, this@LoginFragment.afterLogin, this@LoginFragment.restaurant, null) },
                { ex ->
                    LoginManager.getInstance().logOut()
                    HttpBase.handleException(ex, context!!)
                }).go()
    }

    fun addChangeIconTextListener(view: EditText, iconEmpty: Drawable, iconFilled: Drawable) {
        view.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Reads the field itself rather than s. Empty text restores the gray icon.
                if (view.text.length > 0) {
                    view.setCompoundDrawablesWithIntrinsicBounds(iconFilled, null, null, null)
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(iconEmpty, null, null, null)
                }

                // Only the email field clears its error styling and message. The password watcher
                // skips this.
                if (view == getView().findViewById(R.id.login_email)) {
                    view.setBackground(resources.getDrawable(R.drawable.bg_login))
                    (loginView!!.findViewById(R.id.login_email_error) as android.widget.TextView).visibility = View.GONE
                }
            }
        })
    }

    companion object {

        /**
         * Cria um novo LoginFragment com argumentos vazios

         * @return LoginFragment
         */
        fun newInstance(): LoginFragment {
            val fragment = LoginFragment()

            val args = Bundle()
            // An empty Bundle keeps arguments non-null for the containsKey calls in onCreateView.
            fragment.arguments = args

            return fragment
        }
    }

    fun initializeGoogleSignIn() {
        val gso: GoogleSignInOptions
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestServerAuthCode(RennetecSettings.googleServerClientId).build()
        // The connection follows the activity's lifecycle, and failures arrive in
        // onConnectionFailed.
        mGoogleApiClient = GoogleApiClient.Builder(context!!).enableAutoManage(this.activity, this).addApi<GoogleSignInOptions>(Auth.GOOGLE_SIGN_IN_API, gso).build()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d("GoogleSignInError", "onConnectionFailed:" + connectionResult)
    }

    fun handleRegisterErrors(e: Exception) {
        try {
            val errorMessage = e.message
            val err = JSONObject(errorMessage)

            // This matches the server's exact Portuguese text. Any change in that wording drops to
            // the generic handler below.
            if (err.has("description") && err.optString("description").equals("O e-mail digitado não pertence a nenhuma conta")) {
                val description = err.optString("description")
                val register = resources.getString(R.string.login_txt_register)
                val spanText = SpannableString(description + " " + register)
                val color = CampaignUtil.getPrimaryColor(context!!)
                val colorSpan = ForegroundColorSpan(color)

                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        goToRegister()
                    }
                }
                // The span covers the last register.length characters, i.e. the register text. For
                // a 40-char description and an 11-char register string, the total is 52 and the
                // span is 41 to 52.
                spanText.setSpan(clickableSpan, spanText.length - register.length, spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanText.setSpan(colorSpan, spanText.length - register.length, spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanText.setSpan(UnderlineSpan(), spanText.length - register.length, spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                (loginView!!.findViewById(R.id.login_email_error) as android.widget.TextView).text = spanText
                (loginView!!.findViewById(R.id.login_email_error) as android.widget.TextView).movementMethod = LinkMovementMethod.getInstance()
                (loginView!!.findViewById(R.id.login_email_error) as android.widget.TextView).visibility = View.VISIBLE
                (loginView!!.findViewById(R.id.login_email) as EditText).background = resources.getDrawable(R.drawable.bg_login_error)
                // This branch shows its own inline error, so it must clear the loading itself.
                LoadingUtil.removeLoading(context!!)
            } else {
                HttpBase.handleException(e, context!!)
            }
        } catch (ex: Exception) {
            // A null message falls back to the generic error text.
            val message = e.message ?: resources.getString(R.string.error_general_error)
            MessageUtil.alert(context!!, message, MessageUtil.TYPE_ERROR)
            LoadingUtil.removeLoading(context!!)
        }

    }
}
