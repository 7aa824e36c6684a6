package tutor.home

import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import co.classplus.app.ClassplusApplication
import co.lynde.wfhiy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.StubApiServer

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Test
    fun showsTheNamesAndTheRoadblock() {
        val server = StubApiServer.start()
        try {
            val app = RuntimeEnvironment.getApplication() as ClassplusApplication
            app.dataManager.accessToken = "tok-tutor-1"
            val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            until { activity.supportFragmentManager.findFragmentByTag("roadblock") != null }
            assertEquals("Asha Rao", activity.findViewById<TextView>(R.id.tv_user_name).text.toString())
            assertEquals("Lynde Academy", activity.findViewById<TextView>(R.id.tv_org_name).text.toString())
            assertTrue(app.isRoadblockShowing)
        } finally {
            server.shutdown()
        }
    }
}
