package br.com.rennetec.android.fragments

import android.app.AlertDialog
import android.app.Fragment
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
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.FeedbackAnswer
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.views.TextView
import java.util.Calendar

/**
 * A simple [Fragment] subclass.
 * Use the [ECardNowBackFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ECardNowBackFragment : Fragment() {

    private lateinit var ecardNow: EcardNow
    private var mListener: OnFragmentInteractionListener? = null
    var addressDialog: AlertDialog.Builder? = null
        set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This reads the card back from the arguments bundle, which is what survives when the
        // system recreates the fragment. A bundle without "ecardNow" makes this cast throw.
        ecardNow = arguments.getSerializable("ecardNow") as EcardNow
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater!!.inflate(R.layout.fragment_ecard_now_back, container, false)

        view.findViewById<TextView>(R.id.ecardback_restaurant_name).text = ecardNow.restaurant.name
        view.findViewById<android.widget.TextView>(R.id.ecardback_restaurant_cuisine).text = ecardNow.restaurant.cuisine
        view.findViewById<android.widget.TextView>(R.id.ecardback_details_1).text = ecardNow.restaurant.observations

        // The neighbourhood is appended only when it is non-null and non-empty, giving "cuisine -
        // neighbourhood". Otherwise the cuisine is shown alone.
        if (ecardNow.restaurant.neighbourhood != null && !ecardNow.restaurant.neighbourhood.equals("")) {
            view.findViewById<android.widget.TextView>(R.id.ecardback_restaurant_cuisine).text = ecardNow.restaurant.cuisine + " - " + ecardNow.restaurant.neighbourhood
        } else {
            view.findViewById<android.widget.TextView>(R.id.ecardback_restaurant_cuisine).text = ecardNow.restaurant.cuisine.toString()
        }

        validateNowCardTime(view)

        view.findViewById<LinearLayout>(R.id.ecardback_back).setOnClickListener {
            (activity as ECardActivity).flipCard()
        }

        // Tapping a button marks it selected and resets the other, then opens the feedback screen
        // on every tap. A null card id throws here.
        view.findViewById<android.widget.TextView>(R.id.ecardback_feedback_yes).setOnClickListener{
            view.findViewById<android.widget.TextView>(R.id.ecardback_feedback_yes).background = resources.getDrawable(R.drawable.btn_ecard_feedback_selected)
            view.findViewById<android.widget.TextView>(R.id.ecardback_feedback_yes).setTextColor(resources.getColor(R.color.white))
            view.findViewById<android.widget.TextView>(R.id.ecardback_feedback_no).background = resources.getDrawable(R.drawable.btn_ecard_feedback)
            view.findViewById<android.widget.TextView>(R.id.ecardback_feedback_no).setTextColor(resources.getColor(R.color.font_color_gray))
            openFeedback(ecardNow.id!!, true)
        }

        view.findViewById<android.widget.TextView>(R.id.ecardback_feedback_no).setOnClickListener{
            view.findViewById<android.widget.TextView>(R.id.ecardback_feedback_no).background = resources.getDrawable(R.drawable.btn_ecard_feedback_selected)
            view.findViewById<android.widget.TextView>(R.id.ecardback_feedback_no).setTextColor(resources.getColor(R.color.white))
            view.findViewById<android.widget.TextView>(R.id.ecardback_feedback_yes).background = resources.getDrawable(R.drawable.btn_ecard_feedback)
            view.findViewById<android.widget.TextView>(R.id.ecardback_feedback_yes).setTextColor(resources.getColor(R.color.font_color_gray))
            openFeedback(ecardNow.id!!, false)
        }

        // Without show_feedback_form the whole feedback block is removed from layout, not just
        // hidden.
        if (ecardNow.show_feedback_form){
            view.findViewById<RelativeLayout>(R.id.ecardback_feedback).visibility = View.VISIBLE
        }else {
            view.findViewById<RelativeLayout>(R.id.ecardback_feedback).visibility = View.GONE
        }

        return view
    }

    override fun onResume(){
        super.onResume()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host without OnFragmentInteractionListener makes attach fail immediately.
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

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        fun newInstance(ecardNow: EcardNow): ECardNowBackFragment {
            val fragment = ECardNowBackFragment()
            fragment.arguments = Bundle()
            fragment.arguments.putSerializable("ecardNow", ecardNow)
            // The field is also assigned directly here, but onCreate replaces it from the
            // arguments anyway.
            fragment.ecardNow = ecardNow
            return fragment
        }
    }

    // Shows the active background only while the current time lies inside the slot
    fun validateNowCardTime(view : View){
        var isActive = false
        if (ecardNow.slot_time != null) {
            val current = Calendar.getInstance()

            // Both bounds are strict, so a time exactly at start_time or end_time counts as
            // inactive. This is checked once when the view is built and does not refresh while the
            // card stays on screen.
            if (current.after(ecardNow.slot_time!!.start_time) && current.before(ecardNow.slot_time!!.end_time)){
                isActive = true
            }

        }
        if (isActive){
            view.findViewById<RelativeLayout>(R.id.ecardback_background).background = resources.getDrawable(R.drawable.bg_ecard_now)
        }else{
            view.findViewById<RelativeLayout>(R.id.ecardback_background).background = resources.getDrawable(R.drawable.bg_ecard_now_inactive)
        }
    }

    fun openFeedback(ecardID: Int, positive : Boolean) {

        EventUtil.logOpenRatedContentEvent("ecard")

        val intent = Intent(activity, AnswerFeedbackActivity::class.java)
        // A missing saved amount or offer falls back to 0.0 or 0, so the answer is always built.
        val feedbackAnswer = FeedbackAnswer("nows", ecardID, ecardNow.restaurant.name, ecardNow.saved ?: 0.0, ecardNow.offer?.discount ?: 0)
        feedbackAnswer.consumed = positive
        intent.putExtra("feedback", feedbackAnswer)
        activity.startActivity(intent)
    }

}
