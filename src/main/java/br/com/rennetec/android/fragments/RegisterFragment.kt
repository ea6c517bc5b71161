package br.com.rennetec.android.fragments

import android.app.Activity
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
import android.view.KeyEvent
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

import org.json.JSONObject

/**
 * Registration form. This fragment receives the Google sign-in result and handles Facebook results
 * routed to its own cm. The visible Facebook button reports to the host activity instead.
 */
class RegisterFragment : Fragment(), FacebookCallback<LoginResult>,
    GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that routes the Google result in onActivityResult. Any other code goes to cm.
     */
    private val RC_SIGN_IN = 9001

    lateinit var mGoogleApiClient: GoogleApiClient

    var registerView: View? = null
    val cm: CallbackManager = CallbackManager.Factory.create()
    var afterLogin = ""
    var restaurant: Restaurant? = null
    var context: Activity? = null

    var hidePassword = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values are optional. They are forwarded unchanged to the login screen and to
        // processNextStep.
        if (this.arguments != null) {
            if (arguments!!.containsKey("restaurant"))
                restaurant = arguments!!.getSerializable("restaurant") as Restaurant?
            if (arguments!!.containsKey("afterLogin"))
                afterLogin = arguments!!.getString("afterLogin")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)

        context = activity
        registerView = inflater!!.inflate(R.layout.activity_register, container, false)

        //set email
        if (arguments!!.containsKey("email") && arguments!!.getString("email") != null && arguments!!.getString("email") != "") {
            registerView!!.findViewById<EditText>(R.id.register_email).setText(arguments!!.getString("email"))
        }

        registerView!!.findViewById<TextView>(R.id.register_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val email = registerView!!.findViewById<EditText>(R.id.register_email).text.toString()
                val password = registerView!!.findViewById<EditText>(R.id.register_password).text.toString()
                val name = registerView!!.findViewById<EditText>(R.id.register_name).text.toString()
                val stringSeperator = " "
                // Splitting on single spaces and dropping empty pieces makes "Ana  Souza" give two
                // parts, while "Ana " or "   " give one or zero. Tabs and other whitespace are not
                // treated as separators.
                val nameSplitted = name.split(stringSeperator).filter { it != "" }
                // A name made only of spaces passes this check but fails the two-part check below.
                if (email != "" && password != "" && name != "") {
                    if (nameSplitted.size < 2) {
                        MessageUtil.alert(context!!,"Digite seu nome e sobrenome para continuar.",MessageUtil.TYPE_MESSAGE)
                    } else {
                        register()
                    }
                } else {
                    MessageUtil.alert(context!!,"Preencha todos os dados para continuar.",MessageUtil.TYPE_MESSAGE)
                }
            }
        })

        // Each field starts with the gray icon. The listener swaps in the campaign icon while the
        // field has text.
        var icon = ImageUtil.getColoredDrawable(activity!!, R.drawable.ic_envelope, R.color.font_color_gray)
        registerView!!.findViewById<EditText>(R.id.register_email).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        addChangeIconTextListener(registerView!!.findViewById<EditText>(R.id.register_email), icon, CampaignUtil.getCampaignResource(activity!!, R.drawable.ic_envelope))
        icon = ImageUtil.getColoredDrawable(activity!!, R.drawable.ic_lockpad, R.color.font_color_gray)
        registerView!!.findViewById<EditText>(R.id.register_password).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        addChangeIconTextListener(registerView!!.findViewById<EditText>(R.id.register_password), icon, CampaignUtil.getCampaignResource(activity!!, R.drawable.ic_lockpad))
        icon = ImageUtil.getColoredDrawable(activity!!, R.drawable.ic_name, R.color.font_color_gray)
        registerView!!.findViewById<EditText>(R.id.register_name).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        addChangeIconTextListener(registerView!!.findViewById<EditText>(R.id.register_name), icon, CampaignUtil.getCampaignResource(activity!!, R.drawable.ic_name))

        registerView!!.findViewById<android.widget.TextView>(R.id.register_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goToLogin()
            }
        })

        registerView!!.findViewById<CampaignTextView>(R.id.register_menu_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goToLogin()
            }
        })

        // The styled frame forwards clicks to the hidden LoginButton so the SDK login flow runs
        // behind a custom look.
        registerView!!.findViewById<FrameLayout>(R.id.btn_register_facebook).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                registerView!!.findViewById<LoginButton>(R.id.btn_register_facebook_invi).performClick()
            }
        })
        registerView!!.findViewById<LoginButton>(R.id.btn_register_facebook_invi).setReadPermissions(listOf("email", "public_profile", "user_friends"))

        // The Facebook callback is registered only for these two hosts. Under any other activity
        // the button gets no callback.
        if (context is AccountActivity) {
            (context as AccountActivity).let {
                registerView!!.findViewById<LoginButton>(R.id.btn_register_facebook_invi)
                    .registerCallback(it.cm, it)
            }
        } else if (context is HomeActivity) {
            (context as HomeActivity).let {
                registerView!!.findViewById<LoginButton>(R.id.btn_register_facebook_invi)
                    .registerCallback(it.cm, it)
            }
        }

        registerView!!.findViewById<android.widget.TextView>(R.id.register_terms).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val i = Intent(activity, WebviewActivity::class.java)
                i.putExtra("title", resources.getString(R.string.webview_title_terms))
                i.putExtra("url", RennetecSettings.baseURL + "/termos" )
                startActivity(i)
            }
        })

        registerView!!.findViewById<android.widget.TextView>(R.id.register_politics).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val i = Intent(activity, WebviewActivity::class.java)
                i.putExtra("title", resources.getString(R.string.webview_title_politics))
                i.putExtra("url", RennetecSettings.baseURL + "/privacidade" )
                startActivity(i)
            }
        })

        registerView!!.findViewById<EditText>(R.id.register_password).setOnEditorActionListener (object: android.widget.TextView.OnEditorActionListener{
            override fun onEditorAction(v: android.widget.TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return when(actionId) {
                    // Done acts as a tap on confirm. Returning false leaves the default IME
                    // handling in place.
                    EditorInfo.IME_ACTION_DONE -> {
                        registerView!!.findViewById<TextView>(R.id.register_confirm).performClick()
                        false
                    }
                    else -> false
                }
            }
        })

        registerView!!.findViewById<LinearLayout>(R.id.register_back).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })

        initializeGoogleSignIn()

        registerView!!.findViewById<FrameLayout>(R.id.btn_register_google).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The loading overlay added here is removed in onActivityResult, whatever the
                // request code.
                LoadingUtil.addLoading(activity!!)
                val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
                startActivityForResult(signInIntent, RC_SIGN_IN)
            }
        })

        registerView!!.findViewById<ImageView>(R.id.register_password_visible).setOnClickListener(
            object: View.OnClickListener {
            override fun onClick(v: View?) {
                // hidePassword true means the text is currently masked. The variation must be
                // combined with TYPE_CLASS_TEXT to take effect.
                if (!hidePassword) {
                    registerView!!.findViewById<EditText>(R.id.register_password).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    hidePassword = true
                } else {
                    registerView!!.findViewById<EditText>(R.id.register_password).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                    hidePassword = false
                }
            }
        })

        return registerView!!
    }

    /**
     * Passes restaurant, afterLogin and the typed email so the login form opens prefilled.
     * HomeActivity replaces this fragment, while AccountActivity commits the new one.
     */
    fun goToLogin() {
        var emailFilled = registerView!!.findViewById<EditText>(R.id.register_email).text.toString()
        val fragment = LoginFragment.newInstance()
        val props = Bundle()
        props.putSerializable("restaurant", restaurant)
        props.putString("afterLogin", afterLogin)
        props.putString("email", emailFilled)
        fragment!!.arguments = props

        if (context is HomeActivity) {
            (context as HomeActivity).replaceFragment(this, fragment, "login")
        } else if (context is AccountActivity) {
            (context as AccountActivity).commitFragment(fragment)
        }
    }

    /**
     * Hides the keyboard before submitting. The fields are read inside the task block, so they
     * reflect their contents when the task runs.
     */
    fun register() {
        val imm: InputMethodManager =
            context!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = context!!.currentFocus
        if (view != null)
            imm.hideSoftInputFromWindow(view.windowToken, 0)

        // Success goes to processNextStep with this screen's afterLogin and restaurant. Failure
        // goes to handleRegisterErrors so a duplicate email can be shown inline.
        KillerTask({
            val email = registerView!!.findViewById<EditText>(R.id.register_email).text.toString()
            val password = registerView!!.findViewById<EditText>(R.id.register_password).text.toString()
            val name = registerView!!.findViewById<EditText>(R.id.register_name).text.toString()
            User.register(email, password, name, activity!!)
        }, {
                result -> User.processNextStep(result, activity!!, afterLogin, restaurant, null) }, {
                e -> handleRegisterErrors(e!!) }).go()
    }

    fun addChangeIconTextListener(view: EditText, iconEmpty: Drawable, iconFilled: Drawable) {

        view.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (view.text.length > 0)
                    view.setCompoundDrawablesWithIntrinsicBounds(iconFilled, null, null, null)
                else
                    view.setCompoundDrawablesWithIntrinsicBounds(iconEmpty, null, null, null)
                // Only the email field resets its error look and hides the message on edit,
                // undoing what handleRegisterErrors sets.
                if (view.equals(getView()!!.findViewById<EditText>(R.id.register_email))) {
                    view.background = resources.getDrawable(R.drawable.bg_login)
                    registerView!!.findViewById<android.widget.TextView>(R.id.register_email_error).visibility = View.GONE
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // enableAutoManage binds the client to the activity under a fixed id. Without
        // stopAutoManage, opening this fragment again on the same activity would try to manage a
        // second client under that id, which GoogleApiClient rejects.
        mGoogleApiClient.stopAutoManage(activity)
        mGoogleApiClient.disconnect()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LoadingUtil.removeLoading(activity!!)
        if (requestCode == RC_SIGN_IN) {
            // The server auth code is requested in initializeGoogleSignIn and is the value sent to
            // the backend here.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

            if (result.isSuccess) {
                val acct = result.signInAccount!!
                Log.i("GAuthToken", "${acct.id}")
                KillerTask({User.loginWithGoogle(acct.serverAuthCode!!, context!!)}, {
                    result -> User.processNextStep(result, context!!, afterLogin, restaurant, null) }, {
                    e -> HttpBase.handleException(e, context!!)}).go()
            } else {
                // A failed or cancelled Google sign-in is only logged. The loading overlay was
                // already removed above.
                Log.i("GAuthToken","ERROR ${result.status}")
            }
        } else
            cm.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Logging out after an error or cancel lets the next attempt start a fresh Facebook session.
     */
    override fun onError(error: FacebookException?) {
        Log.i("Login", error.toString())
        LoginManager.getInstance().logOut()
    }

    override fun onCancel() {
        LoginManager.getInstance().logOut()
    }

    /**
     * Sends the Facebook user id and token to the backend. On failure it also logs out of Facebook
     * before reporting.
     */
    override fun onSuccess(loginResult: LoginResult?) {
        KillerTask({
            User.loginWithFacebook(loginResult!!.accessToken.userId, loginResult!!.accessToken.token, activity!!)
        }, {
            result -> User.processNextStep(result, activity!!, afterLogin, restaurant, null) }, {
            e -> LoginManager.getInstance().logOut()
                    HttpBase.handleException(e, activity) }).go()
    }

    /**
     * Requests email and a server auth code for the configured server client id.
     */
    fun initializeGoogleSignIn() {
        // Configure sign-in to request the user's email address and a server auth code.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail().requestServerAuthCode(RennetecSettings.googleServerClientId)
            .build()

        // Auto-manage ties connect and disconnect to the activity lifecycle and reports failures
        // to onConnectionFailed.
        mGoogleApiClient = GoogleApiClient.Builder(activity)
                            .enableAutoManage(activity!!, this)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .build()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d("GoogleSignInError", "onConnectionFailed:" + connectionResult)
    }

    fun handleRegisterErrors(e: Exception) {
        try {
            // The failure message is expected to be JSON whose raw_errors.email array holds the
            // server text. If parsing fails or raw_errors is absent, the catch below falls back to
            // the generic handler.
            var error = JSONObject(e.message).optJSONObject("raw_errors")
            if (error.has("email") && error.optJSONArray("email").get(0).equals("já está em uso.")) {
                var errorMsg = error.optJSONArray("email")
                var goToLogin = this.resources.getString(R.string.register_txt_do_login)
                // The text is hint + " " + server message + " " + goToLogin. The spans below cover
                // only the last goToLogin.length characters. With a 50-character string and a
                // 10-character goToLogin, that is 40..50.
                var fullString = this.resources.getString(R.string.register_txt_email_hint) + " " + errorMsg.get(0) + " " + goToLogin
                val spanned = SpannableString(fullString)
                val spanColor = CampaignUtil.getPrimaryColor(activity!!)
                val foreSpan = ForegroundColorSpan(spanColor)

                spanned.setSpan(object: ClickableSpan() {
                    override fun onClick(widget: View) {
                        var emailFilled = registerView!!.findViewById<EditText>(R.id.register_email).text.toString()
                        val fragment: android.support.v4.app.Fragment? = LoginFragment.newInstance()
                        var props = Bundle()
                        props.putSerializable("restaurant", restaurant)
                        props.putString("afterLogin", afterLogin)
                        props.putString("email", emailFilled)
                        fragment!!.arguments = props

                        // Uses the same arguments as goToLogin so the login screen opens with the
                        // typed email.
                        if (context is HomeActivity) {
                            (context as HomeActivity).commitFragment(fragment, "login")
                        } else if (context is AccountActivity) {
                            (context as AccountActivity).commitFragment(fragment)
                        }
                    }
                }, spanned.length - goToLogin.length, spanned.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanned.setSpan(foreSpan, spanned.length - goToLogin.length, spanned.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanned.setSpan(UnderlineSpan(), spanned.length - goToLogin.length, spanned.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                registerView!!.findViewById<android.widget.TextView>(R.id.register_email_error).setText(spanned)

                // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
                registerView!!.findViewById<android.widget.TextView>(R.id.register_email_error).movementMethod = LinkMovementMethod.getInstance()
                registerView!!.findViewById<android.widget.TextView>(R.id.register_email_error).visibility = View.VISIBLE
                registerView!!.findViewById<EditText>(R.id.register_email).background = resources.getDrawable(R.drawable.bg_login_error)
                LoadingUtil.removeLoading(activity!!)
            } else {
                HttpBase.handleException(e, activity)
            }
        } catch (ignored: Exception) {
            HttpBase.handleException(e, activity)
        }
    }

    companion object {
        /**
         * Always sets an empty Bundle, which onCreateView relies on.
         */
        fun newInstance(): RegisterFragment {
            return RegisterFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
