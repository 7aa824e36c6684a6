/*
 * Opens HomeActivity against a StubApiServer and checks the user and org names and the roadblock
 * fragment tagged "roadblock". It also checks the retry dialogs from failed force-update checks,
 * and that a roadblock loaded while the screen is started goes away once the screen stops.
 */
package tutor.home

import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.dialog.ImageMessageDialog
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.base.Status
import co.lynde.wfhiy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.StubApiServer

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * Only ImageMessageDialog instances that are still showing count as pending retries.
     */
    private fun retryDialogs() = ShadowDialog.getShownDialogs().filter { it is ImageMessageDialog && it.isShowing }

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

            // Two checks that fail together each offer a retry that repeats that check.
            activity.viewModel.checkForceUpdate("org-a", "1.0")
            activity.viewModel.checkForceUpdate("org-b", "1.0")
            // Real time for both requests to fail before polling for their two dialogs.
            Thread.sleep(300)
            until { retryDialogs().size == 2 }
            val first = retryDialogs().first() // not the last error shown
            // The last word of the first dialog's description is written into the server's org
            // code, so retrying that check succeeds.
            server.org.addProperty("orgCode", first.findViewById<TextView>(R.id.tv_dialog_description).text.split(" ").last())
            first.findViewById<View>(R.id.tv_done).performClick()
            until { activity.viewModel.forceUpdateLiveData.value?.isSuccess == true }
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun anInternationalRoadblockLoadedAfterTheScreenStoppedIsNotShown() {
        val server = StubApiServer.start()
        try {
            val app = RuntimeEnvironment.getApplication() as ClassplusApplication
            app.dataManager.accessToken = "tok-tutor-1"
            // With the international flag set, the server returns a roadblock of category 9.
            server.org.addProperty("isInternational", 1)
            val controller = Robolectric.buildActivity(HomeActivity::class.java).create()
            val viewModel = controller.get().viewModel
            // create() alone leaves the activity unstarted, and the org settings must be stored
            // before roadblocks are fetched.
            until { app.dataManager.orgSettings() != null }
            viewModel.fetchRoadblocks()
            until { viewModel.roadblockLiveData.value?.status == Status.SUCCESS }
            assertEquals(9, viewModel.roadblockLiveData.value!!.data!!.data!!.single().roadblockCategoryId)
            controller.start()
            assertTrue(app.isRoadblockShowing) // its image loads after the stop
            controller.stop()
            // Stopping must clear the app's flag and leave no fragment under the tag.
            until { !app.isRoadblockShowing }
            assertNull(controller.get().supportFragmentManager.findFragmentByTag("roadblock"))
        } finally {
            server.shutdown()
        }
    }
}
