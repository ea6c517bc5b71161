package br.com.rennetec.android

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as the launcher does. Checks the application class and that the app name is on
 * the first screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherStartsThroughTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        val activity = Screen.launch()
        assertTrue(Screen.texts(activity).contains(app.getString(R.string.app_name)))
    }
}
