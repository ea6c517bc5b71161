package br.com.rennetec.android.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.AnswerFeedbackActivity
import br.com.rennetec.android.activities.ECardActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.adapters.RestaurantAdapter
import br.com.rennetec.android.model.FeedbackAnswer
import br.com.rennetec.android.model.Reservation
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.utils.AddressUtil
import br.com.rennetec.android.utils.BubbleDrawable
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.MaskUtil
import br.com.rennetec.android.utils.PreferenceUtil

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties

import java.util.Calendar

import tourguide.tourguide.ToolTip
import tourguide.tourguide.TourGuide

class ECardReservationFrontFragment: Fragment() {
    private var mListener: OnFragmentInteractionListener? = null
    var tourGuide: TourGuide? = null
    var addressDialog: AlertDialog? = null
    private var shareUrl: String? = null
    var reservation: Reservation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The host activity's reservation wins and the "reservation" intent extra is only the
        // fallback. The cast throws if the fragment is hosted by anything but ECardActivity.
        this.reservation = (activity as ECardActivity).reservation ?: activity!!.intent.getSerializableExtra("reservation") as Reservation?
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_ecard_reservation_front, container, false)

        // Without a reservation or restaurant the user is sent to HomeActivity, and the inflated
        // layout is still returned, unfilled and with no listeners.
        if(this.reservation == null || this.reservation!!.restaurant == null) {
            var intent: Intent = Intent(activity, HomeActivity::class.java)
            intent.putExtras(Bundle())
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }else {
            // The short link is built asynchronously, so shareUrl stays null until the Branch
            // callback succeeds. A share tapped before then sends a null text extra.
            configShare()

            view.findViewById<LinearLayout>(R.id.ecard_back).setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    activity.onBackPressed()
                }
            })

            (view.findViewById<TextView>(R.id.ecard_address)).text = this.reservation!!.restaurant!!.address
            if(this.reservation!!.offer != null) {
                (view.findViewById<TextView>(R.id.ecard_benefits)).text = this.reservation!!.offer!!.description
            }
            // A discount of 0 counts as no discount and hides the label. Otherwise the number is
            // followed by the discount suffix, e.g. 15 plus the home_txt_discount string.
            if(this.reservation!!.offer != null && this.reservation!!.offer!!.discount != 0) {
                (view.findViewById<TextView>(R.id.ecard_discount)).text = "" + this.reservation!!.offer!!.discount +
                        resources.getString(R.string.home_txt_discount)
            }else{
                (view.findViewById<TextView>(R.id.ecard_discount)).visibility = View.GONE
            }
            (view.findViewById<TextView>(R.id.ecard_customer_name)).text = this.reservation!!.name!!.toUpperCase()
            (view.findViewById<TextView>(R.id.ecard_customer_document)).text = MaskUtil.formatString(this.reservation!!.cpf, "###.###.###-##")
            (view.findViewById<TextView>(R.id.ecard_hour)).text = CalendarUtil.toString(this.reservation!!.event_time!!, "dd/MM, HH:mm")

            RestaurantAdapter.populateView(view, this.reservation!!.restaurant!!,
                        activity, this.reservation!!.offer?.discount, false)
            // The card has its own discount field, so the list-row one is hidden. INVISIBLE keeps
            // its space in the layout.
            view.findViewById<TextView>(R.id.list_restaurant_discount).visibility = View.INVISIBLE
            // Exactly one chair uses the singular string. Any other count, zero included, uses the
            // formatted plural text with the number.
            if(this.reservation!!.chairs==1) {
                (view.findViewById<TextView>(R.id.ecard_chairs)).text = activity!!.resources.getString(R.string.ecard_txt_slots_chair)
            }else {
                (view.findViewById<TextView>(R.id.ecard_chairs)).text = activity!!.resources.getString(
                        R.string.ecard_txt_slots_chairs_reservation,
                        this.reservation!!.chairs)
            }
            // A canceled reservation marks the activity as cancelled, greys every field and hides
            // the info, share and feedback buttons. Their listeners are still attached below, but
            // GONE views cannot be tapped.
            if(this.reservation!!.status_for_user == "canceled") {
                (activity as ECardActivity).isCancelled = true

                (view.findViewById<TextView>(R.id.ecard_canceled)).visibility = View.VISIBLE
                (view.findViewById<TextView>(R.id.ecard_status)).text = activity!!.resources.getString(R.string.ecard_txt_canceled)

                var colorResource = activity!!.resources.getColor(R.color.font_color_light_gray)
                (view.findViewById<TextView>(R.id.ecard_customer_name)).setTextColor(colorResource)
                (view.findViewById<TextView>(R.id.ecard_customer_document)).setTextColor(colorResource);
                (view.findViewById<TextView>(R.id.ecard_availability_title)).setTextColor(colorResource);

                (view.findViewById<TextView>(R.id.ecard_chairs)).setTextColor(colorResource);
                (view.findViewById<TextView>(R.id.ecard_chairs)).setCompoundDrawablesWithIntrinsicBounds(
                        activity!!.resources.getDrawable(R.drawable.ic_slots_chairs_gray), null, null, null);

                (view.findViewById<TextView>(R.id.ecard_hour)).setTextColor(colorResource);
                (view.findViewById<TextView>(R.id.ecard_hour)).setCompoundDrawablesWithIntrinsicBounds(
                        activity!!.resources.getDrawable(R.drawable.ic_slots_hours_gray), null, null, null);

                (view.findViewById<TextView>(R.id.ecard_benefits_title)).setTextColor(colorResource);
                (view.findViewById<TextView>(R.id.ecard_benefits)).setTextColor(colorResource);

                (view.findViewById<TextView>(R.id.ecard_address_title)).setTextColor(colorResource);
                (view.findViewById<TextView>(R.id.ecard_address)).setTextColor(colorResource);
                (view.findViewById<TextView>(R.id.ecard_trace_route)).setTextColor(colorResource);

                view.findViewById<LinearLayout>(R.id.ecard_info).visibility = View.GONE;
                view.findViewById<LinearLayout>(R.id.ecard_share).visibility = View.GONE;
                view.findViewById<LinearLayout>(R.id.ecard_feedback).visibility = View.GONE;
            }else {
                view.findViewById<LinearLayout>(R.id.ecard_info).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View) {
                        EventUtil.logEcardInfoEvent("button")
                        (activity as ECardActivity).flipCard()
                    }
                })
                if (this.reservation!!.event_time!!.before(Calendar.getInstance())) {
                    (view.findViewById<LinearLayout>(R.id.ecard_feedback)).visibility = View.VISIBLE
                }else {
                    (view.findViewById<LinearLayout>(R.id.ecard_feedback)).visibility = View.GONE
                }
                // This runs after the event-time check, so show_feedback_form alone sets the
                // feedback button's final visibility.
                if (this.reservation!!.show_feedback_form) {
                    (view.findViewById<LinearLayout>(R.id.ecard_feedback)).visibility = View.VISIBLE
                }else {
                    (view.findViewById<LinearLayout>(R.id.ecard_feedback)).visibility = View.GONE
                }
            }

            // The dialog is rebuilt on every view creation, and the trace-route click shows
            // whichever one was built last.
            this.addressDialog = AddressUtil.initAdressDialog(this.reservation!!.restaurant!!, activity!!)

            (view.findViewById<TextView>(R.id.ecard_trace_route)).setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    addressDialog!!.show()
                }
            })
            // Below API 17 no dismiss listener is set, so closing the address dialog never calls
            // hide() on the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                addressDialog!!.setOnDismissListener(object: DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface) {
                        (activity as ECardActivity).hide()
                    }
                })
            }

            view.findViewById<LinearLayout>(R.id.ecard_share).setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    EventUtil.logShareEvent(reservation!!.restaurant!!.id.toString(), reservation!!.restaurant!!.name,
                            "reservation")

                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT,shareUrl)
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                            activity!!.resources.getString(R.string.ecard_share_subject))

                    activity!!.startActivity(sendIntent)
                }
            })

            view.findViewById<LinearLayout>(R.id.ecard_feedback).setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    // The reservation id must be non-null when the feedback button is tapped.
                    openFeedback(reservation!!.id!!)
                }
            })
        }

        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement OnFragmentInteractionListener or attaching fails immediately.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Needs a non-null reservation and a non-null restaurant cover_photo. The plural form is
     * picked by chairs, and the arguments are discount (0 without an offer), restaurant name, then
     * chairs.
     */
    fun configShare() {
        if(this.reservation!!.restaurant != null) {
            createShareUrl(this.reservation!!.restaurant!!.id.toString(),
                    resources.getString(R.string.ecard_txt_reservation_share_title),
                    resources.getQuantityString(R.plurals.ecard_txt_reservation_share_description,
                            this.reservation!!.chairs, this.reservation!!.offer?.discount ?: 0,
                            this.reservation!!.restaurant!!.name, this.reservation!!.chairs),
                    this.reservation!!.restaurant!!.cover_photo!!)
        }
    }

    /**
     * The restaurant id is the canonical identifier, the "restaurant_id" metadata and the
     * "$restaurant_id" link parameter. The link arrives in a callback, and on error shareUrl keeps
     * its previous value.
     */
    fun createShareUrl(item: String, title: String, description: String, imageUrl: String) {
        val branchUniversalObject: BranchUniversalObject = BranchUniversalObject()
                .setCanonicalIdentifier(item)
                .setTitle(title)
                .setContentDescription(description)
                .setContentImageUrl(imageUrl)
                .addContentMetadata("restaurant_id", item)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)

        val linkProperties = LinkProperties()
                .setFeature("share")
                .setChannel("app")
                .addControlParameter("\$restaurant_id", item)

        branchUniversalObject.generateShortUrl(activity, linkProperties, object: Branch.BranchLinkCreateListener {
            override fun onLinkCreate(url: String, error: BranchError?) {
                if (error == null) {
                    shareUrl = url
                }else {
                    System.out.print(error)
                }
            }
        })
    }

    /**
     * Shown only while the ecardBackHint preference is true, which is the default. Tapping the
     * tooltip removes the guide and stores false, so it never appears again.
     */
    fun loadTutorial(view: View, inflater: LayoutInflater, activity: Activity) {
        if(PreferenceUtil.getBooleanPreference(PreferenceUtil.tutorialPreference,
                        PreferenceUtil.ecardBackHint, true)) {
            val hintView = inflater.inflate(R.layout.hint_view, null)
            val bubble = BubbleDrawable(BubbleDrawable.CENTER, BubbleDrawable.BOTTOM, resources.getColor(R.color.font_default))
            bubble.setCornerRadius(2.0f)
            bubble.setPadding(25, 25, 25, 50)
            (hintView.findViewById<RelativeLayout>(R.id.hint_view_layout)).background = bubble
            (hintView.findViewById<TextView>(R.id.hint_view_text)).text =
                    resources.getString(R.string.ecard_dialog_share_text)
            (hintView.findViewById<TextView>(R.id.hint_view_text)).setTextColor(
                    resources.getColor(R.color.font_color_white))
            (hintView.findViewById<TextView>(R.id.hint_view_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.font_normal))
            (hintView.findViewById<TextView>(R.id.hint_view_text)).setTypeface(null, Typeface.NORMAL)
            // The OK button is hidden, and the hint closes only through the tooltip click
            // listener.
            hintView.findViewById<TextView>(R.id.hint_ok).visibility = View.GONE

            // The guide points at the share button, so the view passed in must contain
            // ecard_share.
            tourGuide = TourGuide.init(activity).with(TourGuide.Technique.Click)
                    .setToolTip(ToolTip()
                            .setCustomView(hintView as ViewGroup)
                            .setGravity(Gravity.TOP)
                            .setShadow(false)
                            .setOnClickListener(object: View.OnClickListener {
                                override fun onClick(view: View) {
                                    tourGuide!!.cleanUp()
                                    PreferenceUtil.setBooleanPreference(PreferenceUtil.tutorialPreference,
                                            PreferenceUtil.ecardBackHint, false)
                                }
                            }))
                            .playOn(view.findViewById<LinearLayout>(R.id.ecard_share))
        }
    }

    /**
     * The reservation must have a restaurant. A missing saved amount becomes 0.0 and a missing
     * offer gives discount 0.
     */
    fun openFeedback(reservationId: Int) {
        EventUtil.logOpenRatedContentEvent("ecard")
        var intentAnswerFeedbackActivity = Intent(activity, AnswerFeedbackActivity::class.java)
        intentAnswerFeedbackActivity.putExtra("feedback",
                FeedbackAnswer("reservations", reservationId,
                        reservation!!.restaurant!!.name, (reservation!!.saved?:0.0), (reservation!!.offer?.discount ?: 0)))
        activity!!.startActivity(intentAnswerFeedbackActivity)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Creates a new instance of this fragment with empty arguments.
         *
         * @return A new instance of fragment ECardReservationFrontFragment.
         */
        fun newInstance(): ECardReservationFrontFragment {
            // The arguments are empty because the reservation is read from the host activity or
            // its intent, never from the fragment arguments.
            val fragment = ECardReservationFrontFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
