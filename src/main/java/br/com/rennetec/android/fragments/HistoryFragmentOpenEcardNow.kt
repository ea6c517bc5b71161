package br.com.rennetec.android.fragments

import android.view.View
import android.widget.FrameLayout
import br.com.rennetec.android.R
import br.com.rennetec.android.model.EcardHistoric
import br.com.rennetec.android.model.EcardNow

/**
 * ecardNow is the history entry; ecard is the e-card the server returned for it.
 */
internal class HistoryFragmentOpenEcardNow(val fragment: HistoryFragment, private val ecardNow: EcardHistoric) : Function1<EcardNow, Unit> {
    override fun invoke(ecard: EcardNow) {
        // The callback may run off the UI thread, so the overlay is hidden there.
        fragment.context!!.runOnUiThread {
            fragment.view!!.findViewById<FrameLayout>(R.id.history_loading).visibility = View.GONE
        }
        // An entry whose feedback was already answered does not notify again.
        if (ecardNow.feedbackAnswered) {
            ecard.notify = false
        }
        ecard.nextStep(fragment.context!!, false, false, false, null)
    }

}
