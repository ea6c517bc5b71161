package br.com.rennetec.android.sdk

import br.com.rennetec.android.ServerTest
import com.rallelio.sdk.LineItem
import com.rallelio.sdk.internal.api.ButtonApi
import com.rallelio.sdk.internal.api.ButtonHttpStatusException
import com.rallelio.sdk.internal.commands.ProbeForApplicationsCommand
import com.rallelio.sdk.internal.commands.ReportOrderCommand
import com.rallelio.sdk.internal.core.Storage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RallelioTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The referrer is committed synchronously before Storage is built, so every test's storage
     * carries "srctok-1".
     */
    private val storage by lazy {
        app.getSharedPreferences("com.rallelio.sdk", 0).edit().putString("referrer", "srctok-1").commit()
        Storage(app)
    }

    @Test
    fun orderIsReportedAndKept() {
        // The amount equals the single line item's total, 4590.
        ReportOrderCommand(ButtonApi("app-1"), storage, 4590, "BRL", "order-7", listOf(LineItem("dinner", 4590))).execute()
        val order = server.rallelio.orders.single()
        assertEquals("order-7", order.getString("order_id"))
        assertEquals("srctok-1", order.getString("referrer"))
        assertEquals(4590, order.getJSONArray("line_items").getJSONObject(0).getInt("total"))
    }

    @Test
    fun unauthorisedReportLogsAndRethrows() {
        // The stub answers this session with unauthorised, so the command must throw.
        storage.setSessionId("expired-session")
        try {
            ReportOrderCommand(ButtonApi("app-1"), storage, 100, "BRL", "order-8", null).execute()
            fail()
        } catch (e: ButtonHttpStatusException) {
            assertTrue(e.wasUnauthorized())
        }
        assertTrue(ShadowLog.getLogsForTag("ButtonSDK").any { it.msg.contains("deprecated") })
        // A rejected report leaves nothing stored on the stub.
        assertTrue(server.rallelio.orders.isEmpty())
    }

    @Test
    fun probeReportsInstalledAndMissingAndStoresTheNextList() {
        ProbeForApplicationsCommand(ButtonApi("app-1"), storage, app.packageManager, false).execute()
        val report = server.rallelio.probed["srctok-1"]!!
        // This app's own package is reported installed; the other is reported missing. Both become
        // the list stored for the next probe.
        assertEquals("[\"br.com.rennetec.android\"]", report.getJSONArray("installed").toString())
        assertEquals("[\"com.rallelio.example.missing\"]", report.getJSONArray("not_installed").toString())
        assertEquals(setOf("br.com.rennetec.android", "com.rallelio.example.missing"), storage.detectableApplications)
    }

    @Test
    fun secondProbeWithinADayOnlyWhenForced() {
        val api = ButtonApi("app-1")
        ProbeForApplicationsCommand(api, storage, app.packageManager, false).execute()
        // Cleared so that a second request would show up.
        server.rallelio.probed.clear()
        ProbeForApplicationsCommand(api, storage, app.packageManager, false).execute()
        assertTrue(server.rallelio.probed.isEmpty())
        // true forces the probe within the same day.
        ProbeForApplicationsCommand(api, storage, app.packageManager, true).execute()
        assertTrue(server.rallelio.probed.containsKey("srctok-1"))
    }
}
