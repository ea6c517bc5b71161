package br.com.rennetec.android.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.AnswerFeedbackActivity
import br.com.rennetec.android.activities.ECardActivity
import br.com.rennetec.android.activities.MainActivity
import br.com.rennetec.android.adapters.RestaurantAdapter
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.FeedbackAnswer
import br.com.rennetec.android.utils.AddressUtil
import br.com.rennetec.android.utils.BubbleDrawable
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.MaskUtil
import br.com.rennetec.android.utils.NetworkUtil
import br.com.rennetec.android.utils.PreferenceUtil

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.util.LinkProperties

import java.util.Calendar

import tourguide.tourguide.ToolTip
import tourguide.tourguide.TourGuide

class ECardNowFrontFragment : android.app.Fragment() {
    private var mListener: OnFragmentInteractionListener? = null
    private var ecardNow: EcardNow? = null
    private var shareUrl: String? = null
    var addressDialog: AlertDialog? = null
    var tourGuide: TourGuide? = null
    var tutorialBackground: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the system recreates this fragment, only the arguments bundle survives, so the card
        // must be read back from it here rather than relying on the field set in newInstance.
        ecardNow = arguments.getSerializable("ecardNow") as EcardNow?
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.fragment_ecard_now_front, container, false)

        tutorialBackground = rootView.findViewById(R.id.tutorial_background) as FrameLayout

        (rootView.findViewById(R.id.ecard_back) as LinearLayout).setOnClickListener {
            activity.onBackPressed()
        }

        // Without a card there is nothing to show, so the app returns to MainActivity on a fresh
        // top task, and the early return keeps the code below from dereferencing ecardNow.
        if (ecardNow == null) {
            val intent = Intent(activity.applicationContext, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            return rootView
        }
        // The share link is generated asynchronously; shareUrl stays null until the Branch
        // callback reports success, and it is left unchanged on error.
        configShare()
        val restaurantName = (rootView.findViewById(R.id.ecard_restaurant) as TextView)
        restaurantName.text = ecardNow!!.restaurant.name!!.toUpperCase()
        (rootView.findViewById(R.id.ecard_address) as TextView).text = ecardNow!!.restaurant.address
        (rootView.findViewById(R.id.ecard_benefits) as TextView).text = ecardNow!!.offer?.description
        // A missing offer or discount counts as 0, and a zero discount hides the label.
        val discount = ecardNow!!.offer?.discount ?: 0
        if (discount != 0) {
            (rootView.findViewById(R.id.ecard_discount) as TextView).text = "" + ecardNow!!.offer!!.discount + resources.getString(R.string.home_txt_discount)
        } else {
            (rootView.findViewById(R.id.ecard_discount) as TextView).visibility = View.GONE
        }
        (rootView.findViewById(R.id.ecard_customer_name) as TextView).text = ecardNow!!.customer.name!!.toUpperCase()
        val cpf = ecardNow!!.customer.cpf
        if (cpf != null) {
            // An empty CPF and the literal text "null" are both treated as absent. INVISIBLE keeps
            // the row's space, so the layout doesn't shift.
            if (ecardNow!!.customer.cpf.equals("")) {
                (rootView.findViewById(R.id.ecard_customer_document) as TextView).visibility = View.INVISIBLE
            } else if (ecardNow!!.customer.cpf.equals("null")) {
                (rootView.findViewById(R.id.ecard_customer_document) as TextView).visibility = View.INVISIBLE
            } else {
                (rootView.findViewById(R.id.ecard_customer_document) as TextView).text = MaskUtil.formatString(ecardNow!!.customer.cpf!!, "###.###.###-##")
            }
        } else {
            (rootView.findViewById(R.id.ecard_customer_document) as TextView).visibility = View.INVISIBLE
        }

        // This is copied before populateView so the restaurant passed in carries the card's
        // benefit flag.
        ecardNow!!.restaurant.benefit = ecardNow!!.has_benefit
        RestaurantAdapter.populateView(rootView, ecardNow!!.restaurant, activity, ecardNow!!.offer?.discount, false)
        (rootView.findViewById(R.id.list_restaurant_discount) as TextView).visibility = View.INVISIBLE

        // Slot time row
        val inflater = activity.layoutInflater
        // Inflating with a null parent drops the layout's root params, so addView below applies
        // the LinearLayout defaults.
        val slotNowView = inflater.inflate(R.layout.slots_now_item, null)
        val hour = (slotNowView.findViewById(R.id.slots_hour) as TextView)
        // slot_time and start_time must be non-null here. The result reads like "07/03,  "
        // followed by the slot's formatted range.
        hour.text = CalendarUtil.toString(ecardNow!!.slot_time!!.start_time!!, "dd/MM") + ",  " + ecardNow!!.slot_time!!.slotTimeFormated
        // Exactly one chair uses the singular string. Any other count, including 0, goes through
        // the plural string with the count as its argument.
        if (ecardNow!!.slot_time!!.max_chairs == 1) {
            (slotNowView.findViewById(R.id.slots_chairs) as TextView).text = activity.resources.getString(R.string.ecard_txt_slots_chair)
        } else {
            (slotNowView.findViewById(R.id.slots_chairs) as TextView).text = activity.resources.getString(R.string.ecard_txt_slots_chairs, ecardNow!!.slot_time!!.max_chairs)
        }
        (rootView.findViewById(R.id.ecard_availability_list) as LinearLayout).addView(slotNowView)

        addressDialog = AddressUtil.initAdressDialog(ecardNow!!.restaurant, activity)

        (rootView.findViewById(R.id.ecard_trace_route) as TextView).setOnClickListener {
            addressDialog!!.show()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The cast requires the host to be ECardActivity, or it throws. Dismissing the address
            // dialog calls hide() on the host.
            addressDialog!!.setOnDismissListener { (activity as ECardActivity).hide() }
        }

        (rootView.findViewById(R.id.ecard_info) as LinearLayout).setOnClickListener {
            EventUtil.logEcardInfoEvent("button")
            (activity as ECardActivity).flipCard()
        }

        (rootView.findViewById(R.id.ecard_share) as LinearLayout).setOnClickListener {
            EventUtil.logShareEvent(ecardNow!!.restaurant.id.toString(), ecardNow!!.restaurant.name, "now")

            // Share Uri Now
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.resources.getString(R.string.ecard_share_subject))
            activity.startActivity(sharingIntent)
        }
        validateNowCardTime(rootView)
        if (ecardNow!!.show_feedback_form) {
            (rootView.findViewById(R.id.ecard_feedback) as LinearLayout).visibility = View.VISIBLE
        } else {
            (rootView.findViewById(R.id.ecard_feedback) as LinearLayout).visibility = View.GONE
        }
        (rootView.findViewById(R.id.ecard_feedback) as LinearLayout).setOnClickListener {
            openFeedback(ecardNow!!.id!!, null)
        }
        // The prompt needs a network connection, a card flagged to notify, and a finished card.
        if (NetworkUtil.isConnected(activity)) {
            if (ecardNow!!.notify) {
                if (ecardNow!!.isFinished()) {
                    val builder = AlertDialog.Builder(activity)
                    builder.setIcon(resources.getDrawable(R.drawable.ic_app_rennetec))
                    builder.setTitle(resources.getString(R.string.ecard_feedback_title))
                    builder.setMessage(resources.getString(R.string.ecard_feedback_text, ecardNow!!.restaurant.name))
                    // The negative answer opens feedback with consumed = false and the positive
                    // one with true. The feedback row passes null, which leaves consumed at its
                    // default.
                    builder.setNegativeButton(resources.getString(R.string.ecard_feedback_no)) { _, _ ->
                        openFeedback(ecardNow!!.id!!, false)
                    }
                    builder.setPositiveButton(resources.getString(R.string.ecard_feedback_yes)) { _, _ ->
                        openFeedback(ecardNow!!.id!!, true)
                    }
                    builder.show()
                    // Clearing notify after show keeps this card object from prompting again; the
                    // change is only persisted when the host's saveEcard flag is set.
                    ecardNow!!.notify = false
                    if ((activity as ECardActivity).saveEcard) {
                        ecardNow!!.saveEcard(activity)
                    }
                }
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(activity)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // The host must implement OnFragmentInteractionListener; attaching to any other
            // context fails immediately.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The reference is dropped so the detached host isn't retained.
        mListener = null
    }

    fun configShare() {
        val restaurantId = ecardNow!!.restaurant.id.toString()
        val title = resources.getString(R.string.ecard_txt_now_share_title)
        val description = resources.getString(R.string.ecard_txt_now_share_description, ecardNow!!.offer?.discount ?: 0, ecardNow!!.restaurant.name)
        // cover_photo must be non-null, or this throws before any link is requested.
        val coverPhotoUrl = ecardNow!!.restaurant.cover_photo!!
        // Share Url
        createShareUrl(restaurantId, title, description, coverPhotoUrl)
    }

    fun createShareUrl(item: String, title: String, description: String, imageUrl: String) {
        val buo = BranchUniversalObject()
                .setCanonicalIdentifier(item)
                .setTitle(title)
                .setContentDescription(description)
                .setContentImageUrl(imageUrl)
                .addContentMetadata("restaurant_id", item)
                .addContentMetadata("next_step", "ecard_now")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)

        val lp = LinkProperties()
                .setFeature("share")
                .setChannel("app")
                .addControlParameter("\$restaurant_id", item)
                .addControlParameter("\$next_step", "ecard_now")

        // The listener runs later, possibly after the user can already tap share.
        buo.generateShortUrl(activity, lp, Branch.BranchLinkCreateListener { url, error ->
            if (error == null) {
                shareUrl = url
            } else {
                print(error)
            }
        })
    }

    fun validateNowCardTime(view: View) {
        val now = Calendar.getInstance()
        var showAsForm = false
        if (ecardNow!!.slot_time != null) {
            // after and before are strict, so at exactly start_time or end_time the card shows as
            // inactive, as it does when slot_time is null.
            showAsForm = now.after(ecardNow!!.slot_time!!.start_time) && now.before(ecardNow!!.slot_time!!.end_time)
        }
        if (showAsForm) {
            (view.findViewById(R.id.ecard_background) as RelativeLayout).background = resources.getDrawable(R.drawable.bg_ecard_now)
        } else {
            (view.findViewById(R.id.ecard_background) as RelativeLayout).background = resources.getDrawable(R.drawable.bg_ecard_now_inactive)
        }
    }

    fun loadTutorial(view: View, inflater: LayoutInflater, activity: Activity) {
        // The default of true shows the hint until the user taps the tooltip, which stores false.
        if (PreferenceUtil.getBooleanPreference(PreferenceUtil.tutorialPreference, PreferenceUtil.ecardBackHint, true)) {
            val tipView = inflater.inflate(R.layout.hint_view, null)

            val tipViewBkg = BubbleDrawable(BubbleDrawable.CENTER, BubbleDrawable.BOTTOM, resources.getColor(R.color.white))
            tipViewBkg.setCornerRadius(2f)
            tipViewBkg.setPadding(25, 25, 25, 50)
            (tipView.findViewById(R.id.hint_view_layout) as RelativeLayout).background = tipViewBkg
            (tipView.findViewById(R.id.hint_view_text) as TextView).text = resources.getString(R.string.ecard_dialog_share_text)
            (tipView.findViewById(R.id.hint_view_text) as TextView).setTextColor(resources.getColor(R.color.font_color_black))
            (tipView.findViewById(R.id.hint_view_text) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_normal))
            (tipView.findViewById(R.id.hint_view_text) as TextView).setTypeface(null, Typeface.NORMAL)
            (tipView.findViewById(R.id.hint_ok) as TextView).visibility = View.GONE

            tourGuide = TourGuide.init(activity).with(TourGuide.Technique.Click)
                    .setToolTip(ToolTip()
                            .setCustomView(tipView as ViewGroup)
                            .setGravity(Gravity.TOP)
                            .setShadow(false)
                            .setOnClickListener {
                                tourGuide!!.cleanUp()
                                PreferenceUtil.setBooleanPreference(PreferenceUtil.tutorialPreference, PreferenceUtil.ecardBackHint, false)
                            })
                    .playOn(view.findViewById(R.id.ecard_share) as LinearLayout)
        }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        /**
         * The card is stored in the arguments so it survives recreation, and in the field so the
         * instance is usable before onCreate.
         */
        fun newInstance(ecardNow: EcardNow): ECardNowFrontFragment {
            val fragment = ECardNowFrontFragment()
            val args = Bundle()
            args.putSerializable("ecardNow", ecardNow)
            fragment.arguments = args
            fragment.ecardNow = ecardNow
            return fragment
        }
    }
    fun openFeedback(id: Int, appear: Boolean?) {
        EventUtil.logOpenRatedContentEvent("ecard")
        val intent = Intent(activity, AnswerFeedbackActivity::class.java)
        // "nows" is the feedback type for this card. A missing saved amount defaults to 0.0 and a
        // missing discount to 0.
        val feedbackAnswer = FeedbackAnswer("nows", id, ecardNow!!.restaurant.name, ecardNow!!.saved ?: 0.0, ecardNow!!.offer?.discount ?: 0)
        if (appear != null) {
            feedbackAnswer.consumed = appear
        }
        intent.putExtra("feedback", feedbackAnswer)
        activity.startActivity(intent)
    }
}
