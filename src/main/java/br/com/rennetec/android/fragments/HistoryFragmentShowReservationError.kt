package br.com.rennetec.android.fragments

import android.view.View
import android.widget.FrameLayout
import br.com.rennetec.android.R
import br.com.rennetec.android.model.HttpBase

/**
 * On a failed history request, the loading is hidden on the UI thread, then HttpBase reports the
 * error.
 */
internal class HistoryFragmentShowReservationError(val fragment: HistoryFragment) : Function1<Exception?, Unit> {
    override fun invoke(e: Exception?) {
        fragment.context!!.runOnUiThread {
            fragment.view!!.findViewById<FrameLayout>(R.id.history_loading).visibility = View.GONE
        }
        HttpBase.handleException(e, fragment.context!!)
    }

}
