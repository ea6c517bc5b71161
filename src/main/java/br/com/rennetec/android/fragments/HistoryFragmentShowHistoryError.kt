package br.com.rennetec.android.fragments

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import br.com.rennetec.android.R
import br.com.rennetec.android.model.HttpBase

internal class HistoryFragmentShowHistoryError(val fragment: HistoryFragment) : Function1<Exception?, Unit> {
    override fun invoke(e: Exception?) {
        fragment.activity!!.runOnUiThread {
            fragment.view!!.findViewById<FrameLayout>(R.id.history_loading).visibility = View.GONE
        }
        // With nothing listed, the empty state is shown. Rows already listed stay.
        if (fragment.listAdapter.count == 0) {
            fragment.view!!.findViewById<LinearLayout>(R.id.history_no_results).visibility = View.VISIBLE
        }
        // e must not be null. A connectivity failure is recognised only by its message matching
        // that string resource, and gets its own dialog.
        if (e!!.message.equals(fragment.resources.getString(R.string.error_general_no_conectivity))) {
            fragment.showConnectionErrorDialog()
        } else {
            HttpBase.handleException(e, fragment.context!!)
        }
    }

}
