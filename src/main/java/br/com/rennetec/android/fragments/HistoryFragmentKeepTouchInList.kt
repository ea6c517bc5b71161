package br.com.rennetec.android.fragments

import android.view.MotionEvent
import android.view.View

internal object HistoryFragmentKeepTouchInList : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Stops the parents from taking over the gesture so the inner list can scroll. Returning
        // false lets the view handle the touch itself.
        v.parent.requestDisallowInterceptTouchEvent(true)
        return false
    }

}
