package br.com.rennetec.android.fragments

import android.view.View
import android.widget.FrameLayout

import br.com.rennetec.android.R

// Hides the loading overlay of the fragment the history callback belongs to
internal class HistoryFragmentGetHistoryClosure2x1 constructor(private val closure: HistoryFragmentGetHistoryClosure2) : Runnable {
    override fun run() {
        closure.fragment.view.findViewById<FrameLayout>(R.id.history_loading).visibility = View.GONE
    }
}
