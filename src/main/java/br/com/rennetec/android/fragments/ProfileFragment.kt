package br.com.rennetec.android.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.AddCreditCardTrialActivity
import br.com.rennetec.android.activities.CreditCardsActivity
import br.com.rennetec.android.activities.FavoritesActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.MergeActivity
import br.com.rennetec.android.activities.NotificationsActivity
import br.com.rennetec.android.activities.SubscriptionActivity
import br.com.rennetec.android.activities.SuggestActivity
import br.com.rennetec.android.activities.TutorialActivity
import br.com.rennetec.android.activities.WebviewActivity
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.BadgeUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.RennetecSettings

import com.github.siyamed.shapeimageview.CircularImageView
import com.inaka.killertask.KillerTask
import com.squareup.picasso.Picasso

class ProfileFragment : Fragment() {

    var profileView: View? = null
    var ecardNow: EcardNow? = null

    companion object {
        fun newInstance(): ProfileFragment {
            var fragment: ProfileFragment = ProfileFragment()
            var args: Bundle = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        profileView = inflater!!.inflate(R.layout.fragment_profile, container, false)

        // This first read only sets ecardNow when a row exists, and onResume repeats the read
        // before the user can click.
        val db = DaoMaster.DevOpenHelper(activity, "inner-db", null).writableDatabase
        val daoMaster = DaoMaster(db)
        val daoSession = daoMaster.newSession()
        val dbEcardNow = daoSession.ecard_nowDao.loadAll()
        db.close()
        if (dbEcardNow.isNotEmpty()) {
            ecardNow = EcardNow.fromDBEcardNow(dbEcardNow.first())
        }

        // When the name equals the email there is no separate name to show, so the row is hidden
        // to avoid showing the email twice.
        if (User.name == User.email) {
            profileView!!.findViewById<TextView>(R.id.profile_user_name).visibility = View.GONE
        }

        profileView!!.findViewById<TextView>(R.id.profile_user_name).text = User.name
        profileView!!.findViewById<TextView>(R.id.profile_user_email).text = User.email
        // The literal string "null" is treated like a missing photo, and those users see the
        // default icon instead.
        if ((User.photo != null) && (User.photo != "") && (User.photo != "null")) {
            profileView!!.findViewById<ImageView>(R.id.profile_ic_user).visibility = View.GONE
            profileView!!.findViewById<CircularImageView>(R.id.profile_ic_user_photo).visibility = View.VISIBLE

            Picasso.with(activity)
                    .load(User.photo)
                    .into(profileView!!.findViewById<CircularImageView>(R.id.profile_ic_user_photo))
        } else {
            profileView!!.findViewById<ImageView>(R.id.profile_ic_user).visibility = View.VISIBLE
            profileView!!.findViewById<CircularImageView>(R.id.profile_ic_user_photo).visibility = View.GONE
        }

        // The plan row is shown to subscribers and to users who are able to buy one, and hidden
        // for everyone else.
        if (User.hasSubscription || User.mayBuy) {
            profileView!!.findViewById<RelativeLayout>(R.id.profile_my_plan).visibility = View.VISIBLE
        } else {
            profileView!!.findViewById<RelativeLayout>(R.id.profile_my_plan).visibility = View.GONE
        }


        profileView!!.findViewById<RelativeLayout>(R.id.profile_my_ecard).setOnClickListener {
            EventUtil.logProfileEvent("my_ecard")
            if (ecardNow != null) {
                ecardNow!!.nextStep(activity)
            } else {
                val toast = Toast.makeText(activity, resources.getString(R.string.home_txt_no_ecards), Toast.LENGTH_LONG)
                toast.show()
            }
        }

        profileView!!.findViewById<LinearLayout>(R.id.profile_user).setOnClickListener {
            EventUtil.logProfileEvent("profile")
            val intent = Intent(activity, WebviewActivity::class.java)
            intent.putExtra("title", resources.getString(R.string.webview_title_profile))
            intent.putExtra("url", RennetecSettings.baseURL + "/perfil/editar")
            startActivity(intent)
        }

        profileView!!.findViewById<RelativeLayout>(R.id.profile_favorites).setOnClickListener {
            EventUtil.logProfileEvent("favorites")
            val intent = Intent(activity, FavoritesActivity::class.java)
            startActivity(intent)
        }

        profileView!!.findViewById<RelativeLayout>(R.id.profile_tutorial).setOnClickListener {
            EventUtil.logProfileEvent("tutorial")
            val intent = Intent(activity, TutorialActivity::class.java)
            startActivity(intent)
        }

        profileView!!.findViewById<RelativeLayout>(R.id.profile_share).setOnClickListener {
            EventUtil.logProfileEvent("share")
            EventUtil.logShareEvent("", "", "app")
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.profile_share_title))
            intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.profile_share_text))
            activity.startActivity(intent)
        }

        profileView!!.findViewById<RelativeLayout>(R.id.profile_feedback).setOnClickListener {
            EventUtil.logProfileEvent("app_feedback")
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contato@app.example", null))
            val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // The app's version name goes into the subject line of the feedback email.
            intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.email_txt_subject, pInfo.versionName))
            startActivity(Intent.createChooser(intent, resources.getString(R.string.home_txt_send_email)))
        }

        profileView!!.findViewById<RelativeLayout>(R.id.profile_exit).setOnClickListener {
            EventUtil.logProfileEvent("logout")
            User.logout(activity)
            // This cast fails unless the fragment is hosted by HomeActivity. The same holds for
            // the reserves row.
            var homeActivity: HomeActivity = activity as HomeActivity
            homeActivity.openListorMap()
        }

        profileView!!.findViewById<RelativeLayout>(R.id.profile_my_reserves).setOnClickListener {
            var homeActivity: HomeActivity = activity as HomeActivity
            homeActivity.openEcardHistory()
        }

        profileView!!.findViewById<RelativeLayout>(R.id.profile_my_plan).setOnClickListener {
            // While a migration is forced, the plan row opens the merge screen instead, and no
            // plans event is logged.
            if (Search.forceMigration) {
                val intent = Intent(activity, MergeActivity::class.java)
                startActivity(intent)
            } else {
                EventUtil.logProfileEvent("plans")
                val intent = Intent(activity, SubscriptionActivity::class.java)
                startActivity(intent)
            }
        }

        profileView!!.findViewById<RelativeLayout>(R.id.profile_notifications).setOnClickListener {
            EventUtil.logProfileEvent("notifications")
            val intent = Intent(activity, NotificationsActivity::class.java)
            startActivity(intent)
        }

        profileView!!.findViewById<RelativeLayout>(R.id.profile_promocode).setOnClickListener {
            EventUtil.logProfileEvent("promocode")
            val intent = Intent(activity, WebviewActivity::class.java)
            intent.putExtra("title", resources.getString(R.string.webview_title_promocode))
            intent.putExtra("url", RennetecSettings.baseURL + "/perfil/promocodes/novo")
            startActivity(intent)
        }

        profileView!!.findViewById<RelativeLayout>(R.id.profile_suggest).setOnClickListener {
            EventUtil.logProfileEvent("indicate")
            EventUtil.logIndicateEvent("profile")
            val intent = Intent(activity, SuggestActivity::class.java)
            startActivity(intent)
        }


        return profileView!!
    }

    override fun onResume() {
        super.onResume()

        // This is read again on every resume because the row can appear or vanish while other
        // screens are open. Only the first row is used, and it is converted before the database is
        // closed.
        val db = DaoMaster.DevOpenHelper(activity, "inner-db", null).writableDatabase
        val daoMaster = DaoMaster(db)
        val daoSession = daoMaster.newSession()
        val dbEcardNow = daoSession.ecard_nowDao.loadAll()
        db.close()
        if (dbEcardNow.isNotEmpty()) {
            ecardNow = EcardNow.fromDBEcardNow(dbEcardNow.first())
        } else {
            ecardNow = null
        }

        // the card's badge is one of the count: taken off what is shown, not off the stored count on every resume
        var cardBadge = 0
        // Only these two alert types count as a card alert. Any other alert falls through to the
        // subscription check.
        if (User.alert != null &&
                (User.alert!!.type == "update_credit_card" || User.alert!!.type == "add_credit_card")) {
            profileView!!.findViewById<TextView>(R.id.profile_my_cards_badge).visibility = View.VISIBLE
            profileView!!.findViewById<TextView>(R.id.profile_my_cards_badge).text = "1"
            cardBadge = 1
        } else {
            // A subscriber with no card on file gets the same single badge even without an alert.
            if (User.hasSubscription && !User.hasCreditCard) {
                profileView!!.findViewById<TextView>(R.id.profile_my_cards_badge).visibility = View.VISIBLE
                profileView!!.findViewById<TextView>(R.id.profile_my_cards_badge).text = "1"
                cardBadge = 1
            } else {
                profileView!!.findViewById<TextView>(R.id.profile_my_cards_badge).visibility = View.GONE
            }
        }

        // With a stored count of 3 and the card badge shown, notifications shows 2. With a count
        // of 1 it comes to 0 and the badge is hidden, and any result below 1 also hides it.
        val badges = BadgeUtil.getCount() - cardBadge
        if (badges > 0) {
            profileView!!.findViewById<TextView>(R.id.profile_notifications_badge).visibility = View.VISIBLE
            profileView!!.findViewById<TextView>(R.id.profile_notifications_badge).text = "" + badges
        } else {
            profileView!!.findViewById<TextView>(R.id.profile_notifications_badge).visibility = View.GONE
        }

        // The listener is set here rather than in onCreateView because hasCreditCard can change
        // between resumes, and the chosen screen must follow it.
        if (User.hasCreditCard) {
            profileView!!.findViewById<TextView>(R.id.profile_my_cards_text).text = resources.getString(R.string.profile_txt_cards)
            profileView!!.findViewById<RelativeLayout>(R.id.profile_my_cards).setOnClickListener {
                EventUtil.logProfileEvent("cards")
                // Clearing the card alert on click means the next resume drops the badge, unless
                // the user still has a subscription and no card.
                if (User.alert != null &&
                        (User.alert!!.type == "update_credit_card" || User.alert!!.type == "add_credit_card")) {
                    User.clearAlert()
                }
                val intent = Intent(activity, CreditCardsActivity::class.java)
                intent.putExtra("keepActivity", true)
                startActivity(intent)
            }
        } else {
            profileView!!.findViewById<TextView>(R.id.profile_my_cards_text).text = resources.getString(R.string.profile_txt_add_card)
            profileView!!.findViewById<RelativeLayout>(R.id.profile_my_cards).setOnClickListener {
                EventUtil.logProfileEvent("cards")
                if (User.alert != null &&
                        (User.alert!!.type == "update_credit_card" || User.alert!!.type == "add_credit_card")) {
                    User.clearAlert()
                }
                val intent = Intent(activity, AddCreditCardTrialActivity::class.java)
                intent.putExtra("keepActivity", true)
                startActivity(intent)
            }
        }

        // Runs after the badges are drawn, so the name and email may update a moment later.
        getNotifications()
    }

    /**
     * The first block loads user details off the main thread, and the second redraws the name and
     * email when it finishes. The third block is empty, so a failure leaves the current text as it
     * is.
     */
    fun getNotifications() {
        KillerTask({
            User.getUserDetails(activity)
        }, {
            updateUser()
        }, {
        }).go()
    }

    /**
     * Unlike onCreateView, this sets visibility both ways, because a later load can turn a hidden
     * name back into a distinct one.
     */
    fun updateUser() {
        if (User.name == User.email) {
            profileView!!.findViewById<TextView>(R.id.profile_user_name).visibility = View.GONE
        } else {
            profileView!!.findViewById<TextView>(R.id.profile_user_name).visibility = View.VISIBLE
        }
        profileView!!.findViewById<TextView>(R.id.profile_user_name).text = User.name
        profileView!!.findViewById<TextView>(R.id.profile_user_email).text = User.email
    }

}
