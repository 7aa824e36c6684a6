/*
 * Home screen driven by HomeScreensViewModel: onCreate wires its observers, then requests user
 * details, bottom tabs and a force-update check. The login result fills the org and user names and
 * fetches roadblocks. A successful list shows the first roadblock whose category is unseen. The
 * base streams drive the loader, toasts and errors, and retryable errors open dialogs that answer
 * here by dialog id.
 */
package tutor.home

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import app.dialog.ImageMessageDialog
import app.dialog.InAppRoadblockFragment
import config.OrgConfig
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.common.InAppRoadblockDataModel
import co.classplus.app.ui.base.BaseController
import co.classplus.app.ui.base.Status
import co.lynde.wfhiy.R
import java.net.URL
import utils.ViewUtils

class HomeActivity : AppCompatActivity(), ImageMessageDialog.ImageMessageDialogListener {

    lateinit var viewModel: HomeScreensViewModel
    private val retryErrors = HashMap<Int, BaseController.Event.Error>()
    /**
     * Pre-incremented, so ids run 1, 2, 3; with two dialogs open, confirming 1 retries only the
     * first error.
     */
    private var lastDialogId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val app = application as ClassplusApplication
        viewModel = ViewModelProvider(this, app.viewModelFactory)[HomeScreensViewModel::class.java]

        // Roadblocks are chosen by the user's type and id, known once the login is routed.
        viewModel.userLoginLiveData.observe(this) {
            findViewById<TextView>(R.id.tv_org_name).text = viewModel.getOrgName()
            findViewById<TextView>(R.id.tv_user_name).text = it.data?.user?.name
            // Runs for every login value, so a second value fetches roadblocks again; the flag in
            // showRoadblock keeps a second one from opening.
            viewModel.fetchRoadblocks()
        }
        viewModel.roadblockLiveData.observe(this) {
            if (it.status == Status.SUCCESS) showRoadblock(app, it.data?.data)
        }
        viewModel.base.loaderLiveData.observe(this) {
            findViewById<android.view.View>(R.id.pb_loader).visibility = ViewUtils.visibleOrGone(it)
        }
        viewModel.base.messageLiveData.observe(this) { showText(it) }
        viewModel.base.toastLiveData.observe(this) { showText(it) }
        viewModel.base.errorLiveData.observe(this) { showError(it) }

        viewModel.fetchUserDetails()
        viewModel.fetchBottomTabs()
        viewModel.checkForceUpdate(OrgConfig.orgCode, packageManager.getPackageInfo(packageName, 0).versionName)
    }

    private fun showRoadblock(app: ClassplusApplication, roadblocks: List<InAppRoadblockDataModel>?) {
        // The application-wide flag allows one roadblock at a time and is raised before the
        // download, so calls made during it return here.
        if (app.isRoadblockShowing) return
        val seen = app.dataManager.getRoadblockCategoryMap()
        val roadblock = roadblocks?.firstOrNull { it.roadblockCategoryId?.toLong() !in seen.keys } ?: return
        app.isRoadblockShowing = true
        Thread {
            val bitmap = try {
                // A relative imageUrl resolves against the API base URL, while an absolute one is
                // used as is. Any download or decode failure leaves the bitmap null, and the
                // roadblock still shows.
                URL(URL(OrgConfig.apiBaseUrl), roadblock.imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            runOnUiThread {
                // Below STARTED, or while finishing, no dialog is shown and the flag is lowered so
                // a later call can try again.
                if (isFinishing || !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) app.isRoadblockShowing = false
                else InAppRoadblockFragment.newInstance(roadblock, bitmap, app.dataManager).show(supportFragmentManager, "roadblock")
            }
        }.start()
    }

    private fun showText(text: String?) {
        if (!text.isNullOrEmpty()) Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    private fun showError(error: BaseController.Event.Error) {
        if (!error.canRetry) return showText(error.message)
        // Each dialog's id keys its own error, so its RETRY repeats that call.
        retryErrors[++lastDialogId] = error
        ImageMessageDialog(this, lastDialogId, R.drawable.ic_info_blue, getString(R.string.error_occurred),
                error.message ?: "", "RETRY", this).show()
    }

    override fun onConfirm(dialogId: Int) {
        // An unknown or already handled id retries nothing.
        retryErrors.remove(dialogId)?.let { viewModel.base.retry(it) }
    }

    override fun onCancel(dialogId: Int) {
        retryErrors.remove(dialogId)
    }
}
