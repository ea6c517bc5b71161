/*
 * Account screen used when an action needs a login. It reads the restaurant and the afterLogin
 * step from its intent and shows the login fragment in a container; later fragments stack on top
 * through commitFragment. Facebook results arrive through onActivityResult into the callback
 * manager, which reports them to the FacebookCallback methods here. On success,
 * BaseActivity.loginWithFacebook runs with the same afterLogin and restaurant.
 */
package br.com.rennetec.android.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import br.com.rennetec.android.R
import br.com.rennetec.android.fragments.LoginFragment
import br.com.rennetec.android.model.Restaurant

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

// Login and register screen shown when an action needs an account; afterLogin says what to do next
class AccountActivity : BaseActivity(), FacebookCallback<LoginResult> {
    /**
     * Every activity result is fed to it in onActivityResult, which is how the Facebook SDK
     * delivers login outcomes.
     */
    val cm: CallbackManager = CallbackManager.Factory.create()
    var restaurant: Restaurant? = null
    var afterLogin = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        restaurant = intent.getSerializableExtra("restaurant") as Restaurant?
        afterLogin = intent.getStringExtra("afterLogin") ?: ""
        // Only on a fresh start. After recreation the fragment manager restores the shown
        // fragment, so adding it again would stack a second login.
        if (savedInstanceState == null) {
            val login = LoginFragment.newInstance()
            login.arguments = Bundle().apply {
                putSerializable("restaurant", restaurant)
                putString("afterLogin", afterLogin)
            }
            supportFragmentManager.beginTransaction().replace(R.id.account_container, login).commit()
        }
    }

    fun commitFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.account_container, fragment).addToBackStack(null).commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        cm.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccess(result: LoginResult?) = loginWithFacebook(result, afterLogin, restaurant)

    /**
     * Cancel and error both log out of Facebook, so no half-finished login stays behind.
     */
    override fun onCancel() = LoginManager.getInstance().logOut()

    override fun onError(error: FacebookException?) = LoginManager.getInstance().logOut()
}
