package br.com.rennetec.android.fragments

import android.view.View
import android.widget.FrameLayout
import br.com.rennetec.android.R
import br.com.rennetec.android.model.Reservation

internal class HistoryFragmentOpenReservation(val fragment: HistoryFragment) : Function1<Reservation, Unit> {
    override fun invoke(reservation: Reservation) {
        // The callback may run off the UI thread, so the overlay is hidden there.
        fragment.context!!.runOnUiThread {
            fragment.view!!.findViewById<FrameLayout>(R.id.history_loading).visibility = View.GONE
        }
        reservation.nextStep(fragment.context!!, false, false, null)
    }

}
