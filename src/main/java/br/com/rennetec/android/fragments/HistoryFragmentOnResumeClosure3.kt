package br.com.rennetec.android.fragments

import android.view.MotionEvent
import android.view.View

internal object HistoryFragmentOnResumeClosure3 : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(true)
        return false
    }

}
