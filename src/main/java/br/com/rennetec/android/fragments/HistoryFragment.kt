package br.com.rennetec.android.fragments

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.adapters.EcardHistoricAdapter
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.model.EcardHistoric
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.Reservation
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.NetworkUtil

import com.inaka.killertask.KillerTask

import java.util.Calendar

/**
 * A simple [Fragment] subclass.
 * Use the [HistoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HistoryFragment : Fragment() {

    var context: Activity? = null
    var footer: View? = null
    var header: View? = null
    var historyView: View? = null
    /**
     * Reset on every onResume to the current month; valid only after the first resume.
     */
    lateinit var lastMonth: Calendar
    lateinit var listAdapter: EcardHistoricAdapter
    var ecardsRemaining: Boolean = true
    var task: KillerTask<Array<EcardHistoric>>? = null
    var page = 1
    var taskReservation: KillerTask<Reservation>? = null
    var taskEcardNow: KillerTask<EcardNow>? = null
    var lastMonthString: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set here and used with !! elsewhere, so the other methods assume the view has been
        // created.
        context = activity
        footer = context!!.layoutInflater.inflate(R.layout.history_footer, null)
        header = context!!.layoutInflater.inflate(R.layout.history_header, null)
        historyView = inflater!!.inflate(R.layout.activity_history, container, false)
        return historyView!!
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts over: first page, a fresh adapter, and the current month.
        page = 1
        lastMonth = Calendar.getInstance()
        lastMonthString = EcardHistoric.extractMonth(lastMonth)

        listAdapter = EcardHistoricAdapter(activity, this)
        view.findViewById<LinearLayout>(R.id.history_no_results).visibility = View.GONE
        getHistory()

        // Removing first keeps repeated resumes from adding the same header twice.
        view.findViewById<ListView>(R.id.history_listview).removeHeaderView(header)
        // The header is added before the adapter is set, which older ListView versions require.
        view.findViewById<ListView>(R.id.history_listview).addHeaderView(header)

        // A footer left from a previous visit is removed, so the fresh list starts without it.
        view.findViewById<ListView>(R.id.history_listview).removeFooterView(footer)

        view.findViewById<ListView>(R.id.history_listview).adapter = listAdapter

        val month = EcardHistoric.extractMonth(Calendar.getInstance())
        // Only the first character is upper-cased; the rest of the month text is kept. An empty
        // month would throw here.
        val newMonth = month.substring(0, 1).toUpperCase() + month.substring(1)
        header!!.findViewById<TextView>(R.id.history_monthly_saved_text).text = newMonth

        view.findViewById<ListView>(R.id.history_listview).onItemClickListener = AdapterView.OnItemClickListener {
            parent: AdapterView<*>, _: View, position: Int, _: Long ->

            val historic = parent.getItemAtPosition(position)
            if (historic is EcardHistoric) {
                if (historic.source == EcardHistoric.SOURCE_RENNETEC) {
                    goToReservation(historic)
                } else if (historic.source == EcardHistoric.SOURCE_NOW) {
                    goToNow(historic)
                }
            }
        }

        view.findViewById<br.com.rennetec.android.views.TextView>(R.id.history_view_restaurants)
                .setOnClickListener { backToHome() }

        view.findViewById<ListView>(R.id.history_listview).setOnTouchListener(HistoryFragmentKeepTouchInList)

        footer!!.setOnClickListener {
            // The page is increased before the request, which snapshots it into a local copy.
            page = page.inc()
            getHistory()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pending requests are cancelled when leaving; the next resume reloads from page 1.
        task?.cancel()
        taskReservation?.cancel()
        taskEcardNow?.cancel()
    }

    companion object {
        fun newInstance(): HistoryFragment {
            return HistoryFragment().apply {
                arguments = Bundle()
            }
        }
    }

    fun getHistory() {
        if (NetworkUtil.isConnected(activity)) {
            if (User.logged) {
                // The local copy gives the result handler the page this request was made for, even
                // if the footer is tapped again meanwhile.
                val page  = this.page
                task = KillerTask<Array<EcardHistoric>>({
                    // This body runs off the main thread, so the spinner is shown through
                    // runOnUiThread.
                    activity.runOnUiThread { view.findViewById<FrameLayout>(R.id.history_loading).visibility = View.VISIBLE }
                    EcardHistoric.getHistoric(context!!, this@HistoryFragment)
                },
                        HistoryFragmentShowHistoryPage(this@HistoryFragment, page),
                        HistoryFragmentShowHistoryError(this@HistoryFragment))
                task!!.go()
            } else {
                // No request is made without a logged user; the empty state is shown instead.
                view.findViewById<FrameLayout>(R.id.history_loading).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.history_no_results).visibility = View.VISIBLE
            }
        } else {
            showConnectionErrorDialog()
        }
    }

    fun backToHome() {
        Search.hasRestaurantsFragment = true
        (context as HomeActivity).openListorMap()
    }

    fun showConnectionErrorDialog() {
        val helper = DaoMaster.DevOpenHelper(context!!, "inner-db", null)
        val db = helper.writableDatabase
        val daoMaster = DaoMaster(db)
        val ecardNowDao = daoMaster.newSession().ecard_nowDao
        val ecards = ecardNowDao.loadAll()
        // The rows are already loaded, so the helper can be closed before the dialog is built.
        helper.close()

        val builder = AlertDialog.Builder(context!!)

        var message = resources.getString(R.string.error_general_no_conectivity)

        // Only the first stored ecard is offered, and the "Ver ecard" button exists only when it
        // is not null.
        if (!ecards.isEmpty()) {
            val ecard = ecards.first()
            message += if (ecard == null)
                ""
            else
                "\n" + resources.getString(R.string.error_general_no_conectivity_ecard)

            if (ecard != null) {
                builder.setPositiveButton("Ver ecard") { _, _ ->
                    val ecardNow = EcardNow.fromDBEcardNow(ecard)
                    ecardNow.nextStep(
                            context!!,
                            false,
                            false,
                            false,
                            null
                    )
                }
            }
        }
        // The dismiss button is always present, with or without a stored ecard.
        builder.setNegativeButton("Agora não", HistoryFragmentCloseDialog)
        builder.setMessage(message)
        builder.show()
    }

    fun goToReservation(ecard: EcardHistoric) {
        val reservationId = ecard.sourceId
        val restaurantId = ecard.restaurantId
        context!!.runOnUiThread { view.findViewById<FrameLayout>(R.id.history_loading).visibility = View.VISIBLE }
        taskReservation = KillerTask<Reservation>({ Reservation.getReservation(restaurantId, reservationId, context!!) },
                HistoryFragmentOpenReservation(this@HistoryFragment),
                HistoryFragmentShowReservationError(this@HistoryFragment))
        taskReservation!!.go()
    }

    fun goToNow(ecardNow: EcardHistoric) {
        val ecardNowId = ecardNow.sourceId
        context!!.runOnUiThread { view.findViewById<FrameLayout>(R.id.history_loading).visibility = View.VISIBLE }
        taskEcardNow = KillerTask<EcardNow>({ EcardNow.getEcardNow(ecardNowId, context!!) },
                HistoryFragmentOpenEcardNow(this@HistoryFragment, ecardNow),
                HistoryFragmentShowEcardNowError(this@HistoryFragment))
        taskEcardNow!!.go()
    }

    fun showLoading(show: Boolean) {
        context!!.runOnUiThread {
            if (show) {
                view.findViewById<FrameLayout>(R.id.history_loading).visibility = View.VISIBLE
            } else {
                view.findViewById<FrameLayout>(R.id.history_loading).visibility = View.GONE
            }
        }
    }
}
