/*
 * Runs RechargeActivity under Robolectric against a StubApiServer and checks what its presenter
 * shows. This covers SMS and live credit counts, a loader while requests run, status text after
 * recharges, retry dialogs after failed calls, logout on an unknown token and no updates after the
 * view is destroyed. open stores the access token before setup so the first loads use it, and
 * until runs the main looper while background calls finish.
 */
package recharge

import android.os.Looper
import android.view.View
import android.widget.TextView
import co.classplus.app.ClassplusApplication
import co.lynde.wfhiy.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubApiServer
import java.net.ServerSocket
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class RechargeActivityTest {
    private lateinit var server: StubApiServer
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    @Before fun startServer() { server = StubApiServer.start() }
    @After fun stopServer() = server.shutdown()

    /**
     * also runs before setup(), so the token is stored before the activity starts any request.
     */
    private fun open(token: String = "tok-tutor-1") = Robolectric.buildActivity(RechargeActivity::class.java)
        .also { app.dataManager.accessToken = token }.setup()

    /**
     * The condition is checked once more after the 10 s deadline, so the assertion reports its
     * final state.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun RechargeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private val RechargeActivity.loading get() = findViewById<View>(R.id.pb_loader).visibility == View.VISIBLE
    /**
     * True only when both counts read as given and the loader is hidden.
     */
    private fun RechargeActivity.shows(sms: Int, live: Int) =
        text(R.id.tv_sms_credits) == "SMS credits: $sms" && text(R.id.tv_live_credits) == "Live credits: $live" && !loading

    @Test fun showsSmsDetails() {
        val a = open().get()
        until { a.text(R.id.tv_sms_credits) == "SMS credits: 100" && !a.loading }
        // Asking again after the first load shows the loader at once, before the response arrives.
        a.presenter.getSmsDetails()
        assertTrue(a.loading)
        until { !a.loading }
    }

    @Test fun showsLiveData() {
        val a = open().get()
        until { a.text(R.id.tv_live_credits) == "Live credits: 50" }
    }

    @Test fun rechargeLiveAddsLiveCredits() {
        val a = open().get()
        until { a.shows(100, 50) }
        a.presenter.rechargeLive("pay-live-1", 500, 20)
        assertTrue(a.loading)
        until { a.shows(100, 70) && a.text(R.id.tv_status) == "Live credits recharged" }
        // Checks the JSON body built for a live recharge, whose values come straight from the
        // three arguments.
        assertEquals("{\"paymentId\":\"p1\",\"totalAmount\":500,\"credits\":100}",
            (a.presenter as LiveRechargePresenter<*>).buildRechargeLiveParams("p1", 500, 100).toString())
    }

    @Test fun rechargeSmsAddsSmsCredits() {
        val a = open().get()
        until { a.shows(100, 50) }
        a.presenter.rechargeSms("pay-sms-1", 300, 30)
        until { a.shows(130, 50) && a.text(R.id.tv_status) == "SMS credits recharged" }
        assertEquals("{\"paymentId\":\"p1\",\"totalAmount\":500,\"rechargedSMS\":100}",
            (a.presenter as LiveRechargePresenter<*>).buildRechargeSmsParams("p1", 500, 100).toString())
    }

    @Test fun aFailedCallIsRetriedWithTheSameArguments() {
        // Started on a port of its own, the server may bind it again while its closed connections wait.
        server.shutdown()
        // ServerSocket(0) picks a free port and closes it, and the server restarts on that port so
        // the same port can be reused below.
        server = StubApiServer.start(ServerSocket(0).use { it.localPort })
        val a = open().get()
        until { a.shows(100, 50) }
        // The server rejects zero credits, and its message becomes the status text.
        a.presenter.rechargeLive("pay-live-0", 100, 0)
        until { a.text(R.id.tv_status) == "credits must be positive" }
        ShadowDialog.getLatestDialog().dismiss()

        val port = URI(server.url).port
        // With the server down, each of the four calls fails and opens its own dialog.
        server.shutdown()
        a.presenter.getSmsDetails()
        a.presenter.getLiveData()
        a.presenter.rechargeLive("pay-live-2", 500, 20)
        a.presenter.rechargeSms("pay-sms-2", 300, 30)
        until { ShadowDialog.getShownDialogs().count { it.isShowing } == 4 }
        // Clicking tv_done on each dialog repeats its call with the original arguments, so each
        // recharge applies once: 100 + 30 = 130 SMS and 50 + 20 = 70 live.
        server = StubApiServer.start(port)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.findViewById<View>(R.id.tv_done).performClick() }
        until { a.shows(130, 70) }
        assertEquals(130, server.org.get("smsCredits").asInt)
        assertEquals(70, server.org.get("liveCredits").asInt)
    }

    @Test fun anUnknownTokenLogsOut() {
        val a = open("tok-unknown").get()
        // With an unknown token the token is cleared and the activity finishes, with no error
        // dialog shown.
        until { a.isFinishing }
        assertNull(app.dataManager.accessToken)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test fun aResultAfterTheViewDetachedIsDropped() {
        val controller = open()
        val a = controller.get()
        until { a.shows(100, 50) }
        a.presenter.rechargeLive("pay-live-3", 100, 10)
        val end = System.currentTimeMillis() + 10000
        // Waits on the server's own state, 50 + 10 = 60, so the recharge is applied before the
        // screen goes away; the extra 100 ms gives the response time to return.
        while (server.org.get("liveCredits").asInt != 60 && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(100)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(60, server.org.get("liveCredits").asInt)
        // The late result reaches no view: the count keeps its first value and the status stays
        // empty.
        assertEquals("Live credits: 50" to "", a.text(R.id.tv_live_credits) to a.text(R.id.tv_status))
    }
}
