// The command-line start of the app in its Robolectric host: starts the stand-in API server, signs in the tutor
// as a device would have stored it, opens the home, batch (homework) and recharge screens and prints their texts.
// Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package server

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import homework.BatchDetailsActivity
import co.classplus.app.ClassplusApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import recharge.RechargeActivity
import tutor.home.HomeActivity

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = StubApiServer.start()
        val app = RuntimeEnvironment.getApplication() as ClassplusApplication
        app.dataManager.accessToken = "tok-tutor-1"
        show("Home", Intent(app, HomeActivity::class.java))
        show("Batch", Intent(app, BatchDetailsActivity::class.java)
                .putExtra("PARAM_BATCH_CODE", "BATCH01").putExtra("PARAM_BATCH_NAME", "Class 10 Maths")
                .putExtra("PARAM_BATCH_ID", 11).putExtra("PARAM_BATCH_OWNER_ID", 101))
        show("Recharge", Intent(app, RechargeActivity::class.java))
        server.shutdown()
    }

    private fun show(name: String, intent: Intent) {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup()
        val root = controller.get().window.decorView
        // Loaded: no loader showing and the texts unchanged for a while (bounded to 10 s). The main looper's clock is
        // moved on too, so that layout passes (frames) run.
        var last = emptyList<String>()
        var stable = 0
        val end = System.currentTimeMillis() + 10_000
        while (stable < 15 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
            Thread.sleep(30)
            val now = texts(root)
            stable = if (now == last && !loading(root)) stable + 1 else 0
            last = now
        }
        println("== $name ==")
        last.forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d ->
            println("  [dialog]")
            texts(d.window!!.decorView).forEach { println("    $it") }
            d.dismiss()
        }
        controller.pause().stop().destroy()
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun loading(v: View): Boolean = v.isShown &&
            (v is ProgressBar || v is ViewGroup && (0 until v.childCount).any { loading(v.getChildAt(it)) })
}
