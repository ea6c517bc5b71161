package br.com.rennetec.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the app as a person sees it: waits for its background work and reads the texts on the screen. */
object Screen {

    /** Runs the main looper until the app's background calls have answered and nothing is left to do. */
    fun settle(millis: Long = 3000) {
        val end = System.currentTimeMillis() + millis
        var quiet = 0
        // Stops after five idle rounds in a row or when the time runs out. The sleep gives
        // background threads time to answer, so an idle app still takes about 5 × 40 = 200 ms.
        while (System.currentTimeMillis() < end && quiet < 5) {
            val looper = shadowOf(Looper.getMainLooper())
            if (looper.isIdle) quiet++ else quiet = 0
            looper.idle()
            Thread.sleep(40)
        }
    }

    /** The texts of the visible views, top to bottom. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(view: View) {
            // A hidden view is skipped together with all its children.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Starts the launcher activity of the manifest, as a tap on the app's icon does. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The manifest must declare a launcher activity.
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Starts the activity that the app last asked for, as Android would. */
    fun next(): Activity? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { start(it) }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup runs the activity up to resumed and visible before the background work settles.
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }
}
