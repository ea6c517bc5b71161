package br.com.rennetec.android.fragments

import android.app.AlertDialog
import android.app.Fragment
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.AnswerFeedbackActivity
import br.com.rennetec.android.activities.ECardActivity
import br.com.rennetec.android.model.FeedbackAnswer
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.views.TextView

import com.inaka.killertask.KillerTask

import java.util.Calendar

/**
 * Use the [ECardReservationBackFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ECardReservationBackFragment : Fragment() {
    private var mListener: OnFragmentInteractionListener? = null
    var cancelDialog: AlertDialog.Builder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host must be an ECardActivity holding a reservation with a restaurant, or the casts
        // and !! below throw.
        val activity = getActivity() as ECardActivity
        val reservation = activity.reservation

        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.fragment_ecard_reservation_back, container, false)
        (view.findViewById(R.id.ecardback_restaurant_name) as TextView).text = reservation!!.restaurant!!.name
        (view.findViewById(R.id.ecardback_restaurant_cuisine) as android.widget.TextView).text = reservation.restaurant!!.cuisine
        (view.findViewById(R.id.ecardback_details_1) as android.widget.TextView).text = reservation.offer?.restriction

        // A null or empty neighbourhood shows the cuisine alone instead of the "cuisine -
        // neighbourhood" form.
        if (reservation.restaurant.neighbourhood != null && reservation.restaurant.neighbourhood != "") {
            (view.findViewById(R.id.ecardback_restaurant_cuisine) as android.widget.TextView).text = reservation.restaurant.cuisine + " - " + reservation.restaurant.neighbourhood
        } else {
            (view.findViewById(R.id.ecardback_restaurant_cuisine) as android.widget.TextView).text = reservation.restaurant.cuisine + ""
        }

        (view.findViewById(R.id.ecardback_back) as LinearLayout).setOnClickListener { (getActivity() as ECardActivity).flipCard() }

        (view.findViewById(R.id.ecardback_feedback_yes) as android.widget.TextView).setOnClickListener {
            (view.findViewById(R.id.ecardback_feedback_yes) as android.widget.TextView).background =
                    resources.getDrawable(R.drawable.btn_ecard_feedback_selected)
            (view.findViewById(R.id.ecardback_feedback_yes) as android.widget.TextView).setTextColor(resources.getColor(R.color.white))
            (view.findViewById(R.id.ecardback_feedback_no) as android.widget.TextView).background = resources.getDrawable(R.drawable.btn_ecard_feedback)
            (view.findViewById(R.id.ecardback_feedback_no) as android.widget.TextView).setTextColor(resources.getColor(R.color.font_color_gray))
            // The chosen button is highlighted and the other reset before feedback opens with
            // consumed set to true.
            openFeedback(reservation.id!!, true)
        }
        (view.findViewById(R.id.ecardback_feedback_no) as android.widget.TextView).setOnClickListener {
            (view.findViewById(R.id.ecardback_feedback_no) as android.widget.TextView).background =
                    resources.getDrawable(R.drawable.btn_ecard_feedback_selected)
            (view.findViewById(R.id.ecardback_feedback_no) as android.widget.TextView).setTextColor(resources.getColor(R.color.white))
            (view.findViewById(R.id.ecardback_feedback_yes) as android.widget.TextView).background = resources.getDrawable(R.drawable.btn_ecard_feedback)
            (view.findViewById(R.id.ecardback_feedback_yes) as android.widget.TextView).setTextColor(resources.getColor(R.color.font_color_gray))
            openFeedback(reservation.id!!, false)
        }

        val event_time = reservation.event_time!!

        // A reservation whose event time has passed can no longer be cancelled, so the cancel
        // button is hidden and feedback is offered instead.
        if (event_time.before(Calendar.getInstance())) {
            (view.findViewById(R.id.ecardback_cancel) as android.widget.TextView).visibility = View.GONE
            (view.findViewById(R.id.ecardback_feedback) as RelativeLayout).visibility = View.VISIBLE
        } else {
            (view.findViewById(R.id.ecardback_feedback) as RelativeLayout).visibility = View.GONE
            // Only the exact status "canceled" hides the button; any other value, null included,
            // leaves cancellation available.
            if (reservation.status_for_user != "canceled") {
                (view.findViewById(R.id.ecardback_cancel) as android.widget.TextView).visibility = View.VISIBLE
                // The dialog is built only on this path, and the click listener below relies on
                // that when it calls cancelDialog!!.
                initCancelDialog()
                (view.findViewById(R.id.ecardback_cancel) as android.widget.TextView).setOnClickListener { cancelDialog!!.show() }
            } else {
                (view.findViewById(R.id.ecardback_cancel) as android.widget.TextView).visibility = View.GONE
            }
        }

        // This check runs last, so show_feedback_form alone decides whether the feedback panel is
        // visible, overriding what the event-time branch above set.
        if (reservation.show_feedback_form) {
            (view.findViewById(R.id.ecardback_feedback) as RelativeLayout).visibility = View.VISIBLE
        } else {
            (view.findViewById(R.id.ecardback_feedback) as RelativeLayout).visibility = View.GONE
        }

        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails immediately.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The listener is cleared so the detached host is not kept referenced.
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        fun newInstance(): ECardReservationBackFragment {
            val fragment = ECardReservationBackFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    fun initCancelDialog() {
        cancelDialog = AlertDialog.Builder(activity)
        cancelDialog!!.setTitle(activity.resources.getString(R.string.ecard_dialog_cancel_title))
        cancelDialog!!.setMessage(activity.resources.getString(R.string.ecard_dialog_cancel_message))
        cancelDialog!!.setPositiveButton(activity.resources.getString(R.string.ecard_txt_yes)) { dialog, which -> cancelReservation() }
        cancelDialog!!.setNegativeButton(activity.resources.getString(R.string.ecard_txt_no)) { dialog, which -> dialog.dismiss() }
    }

    fun cancelReservation() {
        val dialog = ProgressDialog.show(activity, "", activity.resources.getString(R.string.ecard_txt_canceling))
        // The first block performs the cancel call; its result goes to the second block and any
        // exception to the third, and both of those dismiss the progress dialog.
        KillerTask({
            // The reservation is read from the host activity when the task runs, not captured when
            // the dialog was built.
            val reservation = (getActivity() as ECardActivity).reservation
            reservation!!.cancel(activity)
        }, { updatedReservation ->
            dialog.dismiss()
            val activity = getActivity() as ECardActivity
            // The host receives the updated reservation before the card is flipped back to its
            // front.
            activity.updateReservation(updatedReservation)
            activity.flipCard()
        }, { e -> dialog.dismiss(); HttpBase.handleException(e, activity)
        }).go()
    }

    /**
     * The i parameter is the reservation id, and appear is stored as the answer's consumed flag.
     */
    fun openFeedback(i: Int, appear: Boolean) {
        //Analytics - Log Feedback
        EventUtil.logOpenRatedContentEvent("ecard")

        val intent = Intent(activity, AnswerFeedbackActivity::class.java)
        val activity = getActivity() as ECardActivity
        val reservation = activity.reservation!!

        // A null saved value is sent as 0.0 and a missing offer or discount as 0.
        val feedbackAnswer = FeedbackAnswer("reservations", i, reservation.restaurant!!.name,
                if (reservation.saved != null) reservation.saved!! else 0.0, reservation.offer?.discount ?: 0)


        feedbackAnswer.consumed = appear
        intent.putExtra("feedback", feedbackAnswer)
        activity.startActivity(intent)
    }
}
