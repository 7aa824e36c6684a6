package co.classplus.app.ui.base

import android.os.Bundle

/**
 * onSessionExpired follows a 401, after logout has already run.
 */
interface BaseView {
    fun showLoading()

    fun hideLoading()

    fun onSessionExpired()

    // The view shows the message and offers a retry that hands bundle and tag back to the presenter.
    fun showRetryError(message: String?, bundle: Bundle?, tag: String?)
}
