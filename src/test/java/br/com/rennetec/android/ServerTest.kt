package br.com.rennetec.android

import org.junit.After
import org.junit.Before
import br.com.rennetec.android.utils.MessageUtil
import stubserver.StubServer
import java.net.URI

/** Tests that reach the backend: the stand-in server runs where the debug build looks for it. */
abstract class ServerTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        MessageUtil.dialog = null // a dialog of an earlier test's activity: its looper is gone
        // The server listens on the port of the build's STUB_SERVER address, so the app's calls
        // reach it.
        server = StubServer.start(URI(BuildConfig.STUB_SERVER).port)
    }

    @After
    fun stopServer() {
        // Stopped after every test, so the next test can start it on the same port.
        server.stop()
    }
}
