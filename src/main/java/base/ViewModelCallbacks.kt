/*
 * BaseController keeps one implementation, set through attach. In the shown code it calls only
 * onActionResult and onRetryRequested on it: the first for errors posted with isAction set, the
 * second for the other errors and for org-detail retries.
 */
package base

import android.os.Bundle
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.network.retrofit.RetrofitException
import rebus.permissionutils.PermissionEnum

/** What a view model answers for its BaseController, and where the controller sends retries back. */
interface ViewModelCallbacks {
    fun getCurrentOrganization(): OrganizationDetails?

    fun getSavedOrganization(): OrganizationDetails?

    fun isAuthenticated(): Boolean

    /**
     * The defaults let a caller pass only the exception.
     */
    fun handleError(e: RetrofitException?, bundle: Bundle? = null, apiId: String? = null)

    fun logEvent(type: Int?, id: String?, name: String?, extra: String?, detail: String?)

    fun isFeatureEnabled(): Boolean

    fun isNetworkAvailable(): Boolean

    fun getUserBase(): UserBaseModel

    fun isLoggedInUser(): Boolean

    fun setLoaderVisible(visible: Boolean)

    fun retryOrgDetails()

    fun requestPermissions(vararg permissions: String): Array<PermissionEnum>

    fun isSessionValid(): Boolean

    fun isOnline(): Boolean

    fun isDbReady(): Boolean

    fun showToast(message: String?)

    fun setBadgeCount(count: Int?)

    /**
     * Receives the bundle and apiId of the failed call, so the implementation can tell which
     * request to repeat.
     */
    fun onActionResult(bundle: Bundle?, apiId: String?)

    fun onRetryRequested(bundle: Bundle?, apiId: String?)
}
