/*
 * Shows SMS and live credit balances through a LiveRechargePresenter built from the application's
 * data manager and schedulers. The presenter is attached before the first reload so its results
 * reach this view. The view then fills the text views, toggles the loader, and reloads both
 * balances after either recharge succeeds. Retryable errors open a dialog whose confirm hands the
 * bundle and tag back to the presenter, and the presenter is detached in onDestroy.
 */
package recharge

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dialog.ImageMessageDialog
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel
import co.classplus.app.data.model.sms.SmsDetailsData
import co.lynde.wfhiy.R
import io.reactivex.disposables.CompositeDisposable

class RechargeActivity : AppCompatActivity(), RechargeView {

    lateinit var presenter: RechargePresenter<RechargeView>
    private lateinit var smsCreditsView: TextView
    private lateinit var liveCreditsView: TextView
    private lateinit var statusView: TextView
    private lateinit var loader: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        smsCreditsView = findViewById(R.id.tv_sms_credits)
        liveCreditsView = findViewById(R.id.tv_live_credits)
        statusView = findViewById(R.id.tv_status)
        loader = findViewById(R.id.pb_loader)

        val app = application as ClassplusApplication
        presenter = LiveRechargePresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)
        reload()
    }

    private fun reload() {
        presenter.getSmsDetails()
        presenter.getLiveData()
    }

    override fun showSmsDetails(data: SmsDetailsData?) {
        // A null response shows 0 credits.
        smsCreditsView.text = "SMS credits: ${data?.smsCredits ?: 0}"
    }

    override fun showLiveData(model: LiveStreamResponseModel) {
        liveCreditsView.text = "Live credits: ${model.data?.liveCredits ?: 0}"
    }

    override fun showRechargeLiveSuccess() {
        statusView.text = "Live credits recharged"
        // A successful recharge refetches both balances, not just the one recharged.
        reload()
    }

    override fun showRechargeSmsSuccess() {
        statusView.text = "SMS credits recharged"
        reload()
    }

    override fun showLoading() {
        loader.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loader.visibility = View.GONE
    }

    override fun onSessionExpired() {
        statusView.text = "Session expired, please sign in again"
        finish()
    }

    override fun showRetryError(message: String?, bundle: Bundle?, tag: String?) {
        // Without a message, the status falls back to the error_occurred string and the dialog
        // description to empty text.
        statusView.text = message ?: getString(R.string.error_occurred)
        ImageMessageDialog(
            this, 0, R.drawable.ic_info_blue, getString(R.string.error_occurred), message ?: "", "Retry",
            object : ImageMessageDialog.ImageMessageDialogListener {
                // Confirm hands back the same bundle and tag the error arrived with; cancel does
                // nothing.
                override fun onConfirm(dialogId: Int) = presenter.retryApiCall(bundle, tag)

                override fun onCancel(dialogId: Int) {}
            }
        ).show()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }
}
