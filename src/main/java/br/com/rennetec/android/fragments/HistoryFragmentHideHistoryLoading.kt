package br.com.rennetec.android.fragments

import android.view.View
import android.widget.FrameLayout

import br.com.rennetec.android.R

// Hides the loading overlay of the fragment the history callback belongs to
internal class HistoryFragmentHideHistoryLoading constructor(private val pageCallback: HistoryFragmentShowHistoryPage) : Runnable {
    /**
     * The fragment's view must still exist when this runs, or the call fails.
     */
    override fun run() {
        pageCallback.fragment.view.findViewById<FrameLayout>(R.id.history_loading).visibility = View.GONE
    }
}
