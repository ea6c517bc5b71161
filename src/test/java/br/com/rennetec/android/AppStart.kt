package br.com.rennetec.android

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start command: the app under Robolectric with the stand-in server; prints what each screen shows. */
@RunWith(RobolectricTestRunner::class)
class AppStart : ServerTest() {
    @Test
    fun start() {
        var activity = Screen.launch()
        // At most four screens. It stops early when a screen starts no other activity.
        for (i in 0 until 4) {
            println("== " + activity.javaClass.simpleName)
            Screen.texts(activity).forEach { println("   $it") }
            activity = Screen.next() ?: break
        }
    }
}
