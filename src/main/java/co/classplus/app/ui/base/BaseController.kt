/*
 * Owns the LiveData that a screen observes and the shared logic behind many ViewModelCallbacks
 * answers; a view model attaches itself and forwards calls here. Errors go through postError,
 * which hides the loader and logs out on a 401. Otherwise postError publishes an Event.Error whose
 * retry flag depends on apiId and the process-wide retry count. retry raises that count and calls
 * back into the attached view model. Login and organization results are copied field by field into
 * the DataManager, and the current organization is cached in memory with the saved copy as a
 * fallback.
 */
package co.classplus.app.ui.base

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import analytics.AnalyticsTracker
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.login_signup_otp.GuestLoginDetails
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.login_signup_otp.ParentLoginDetails
import co.classplus.app.data.model.login_signup_otp.StudentLoginDetails
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.utils.AppConstants
import co.lynde.wfhiy.R
import com.google.gson.Gson
import utils.LogoutHelper
import data.DataManager
import rebus.permissionutils.PermissionEnum
import base.ViewModelCallbacks
import utils.ViewUtils

/**
 * The screen-facing half of a view model: loader, messages, notices and errors as LiveData, the
 * login routes into the DataManager, and the session, network and feature answers.
 */
class BaseController(private val application: Application, private val dataManager: DataManager) {

    /**
     * Sealed, so observers can match every event kind exhaustively in a when.
     */
    sealed class Event {
        sealed class Notice : Event() {
            /**
             * Posted by postError right after a 401 has logged the user out.
             */
            class ClearSession : Notice()
        }

        /** A failed call; with canRetry the screen offers a retry (see [retry]). */
        class Error(val message: String?, val code: Int?, val bundle: Bundle?, val apiId: String?,
                    val canRetry: Boolean, val isAction: Boolean) : Event()
    }

    /**
     * Set by attach; until then retry and retryOrgDetails reach no one, because of the safe calls.
     */
    private var callbacks: ViewModelCallbacks? = null
    /**
     * Set only by showOrgDetails; until then getCurrentOrganization falls back to the saved copy.
     */
    private var currentOrganization: OrganizationDetails? = null

    /**
     * The mutable streams stay private, and the getters below expose them read-only, so only this
     * class can post values.
     */
    private val _loaderLiveData = MutableLiveData<Boolean>()
    private val _messageLiveData = MutableLiveData<String?>()
    private val _toastLiveData = MutableLiveData<String?>()
    private val _noticeLiveData = MutableLiveData<Event.Notice>()
    private val _errorLiveData = MutableLiveData<Event.Error>()
    private val _orgDetailsLiveData = MutableLiveData<OrganizationDetails?>()

    val loaderLiveData: LiveData<Boolean> get() = _loaderLiveData
    val messageLiveData: LiveData<String?> get() = _messageLiveData
    val toastLiveData: LiveData<String?> get() = _toastLiveData
    val noticeLiveData: LiveData<Event.Notice> get() = _noticeLiveData
    val errorLiveData: LiveData<Event.Error> get() = _errorLiveData
    val orgDetailsLiveData: LiveData<OrganizationDetails?> get() = _orgDetailsLiveData

    fun attach(callbacks: ViewModelCallbacks) {
        this.callbacks = callbacks
    }

    /**
     * postValue can be called from any thread, and observers receive the value on the main thread.
     * If several values are posted before delivery, only the last one arrives.
     */
    fun setLoader(visible: Boolean) = _loaderLiveData.postValue(visible)

    fun setLoaderVisible(visible: Boolean) = setLoader(visible)

    fun hideLoader() = setLoader(false)

    fun showMessage(message: String?) = _messageLiveData.postValue(message)

    fun showToast(message: String?) = _toastLiveData.postValue(message)

    fun showNotice(notice: Event.Notice) = _noticeLiveData.postValue(notice)

    fun handleError(e: RetrofitException?, bundle: Bundle?, apiId: String?) = postError(e, bundle, apiId, true)

    fun reportError(e: RetrofitException?, bundle: Bundle?, apiId: String?) = postError(e, bundle, apiId, true)

    /** Its retry goes to onRetryRequested; handleError's and reportError's go to onActionResult. */
    fun reportErrorWithCode(e: RetrofitException?, bundle: Bundle?, apiId: String?) = postError(e, bundle, apiId, false)

    private fun postError(e: RetrofitException?, bundle: Bundle?, apiId: String?, isAction: Boolean) {
        // The loader is hidden first, even on the 401 path.
        hideLoader()
        // A 401 logs out and posts ClearSession instead of an error, so no Error event is
        // published and the retry count is left unchanged.
        if (e?.code == 401) {
            LogoutHelper.logout(dataManager)
            showNotice(Event.Notice.ClearSession())
            return
        }
        // For example, apiId API_X with apiRetryCount at 2 gives canRetry true, while a count of 3
        // gives false. A null apiId never allows a retry.
        val canRetry = apiId != null && ClassplusApplication.apiRetryCount < MAX_API_RETRIES
        // With no exception, or no message, the error_occurred string fills in and the code is
        // null.
        val error = Event.Error(e?.message ?: application.getString(R.string.error_occurred), e?.code, bundle, apiId, canRetry, isAction)
        // postValue keeps only the last of several errors posted together; each one is set in turn.
        Handler(Looper.getMainLooper()).post { _errorLiveData.value = error }
    }

    /** The screen's answer to a retryable error; the view model resets the count on a success. */
    fun retry(error: Event.Error) {
        // The count is raised before the callback, so a renewed failure of the retried call
        // already sees the higher count; it is shared by every screen in the process.
        ClassplusApplication.apiRetryCount++
        if (error.isAction) callbacks?.onActionResult(error.bundle, error.apiId)
        else callbacks?.onRetryRequested(error.bundle, error.apiId)
    }

    /** Org details need the login details, which come with the user's details. */
    fun retryOrgDetails() {
        // The implementation receives a null bundle with this apiId string.
        callbacks?.onRetryRequested(null, "API_USER_DETAILS")
    }

    /**
     * Stops when either the details or their user is null. Otherwise every user field is
     * overwritten in DataManager, with null name or contact fields copied as null, and the app
     * mode is set to logged in. Role-specific ids are stored by the other route methods.
     */
    fun routeUserLogin(loginDetails: UserLoginDetails?) {
        val user = loginDetails?.user ?: return
        dataManager.userId = user.id
        // The current and the last-logged-in id receive the same value here.
        dataManager.lastLoggedInUserId = user.id
        dataManager.userType = user.type
        dataManager.userName = user.name
        dataManager.userPhone = user.mobile
        dataManager.userEmail = user.email
        dataManager.userBio = user.bio
        dataManager.userDob = user.dob
        dataManager.imageUrl = user.imageUrl
        dataManager.isSubAdmin = user.isSubAdmin
        dataManager.appMode = AppConstants.AppTheme.MODE_LOGGED_IN.type
    }

    fun routeTutorLogin(loginDetails: TutorLoginDetails?) {
        // A null argument returns early, leaving the stored premium fields as they were.
        loginDetails ?: return
        dataManager.tutorId = loginDetails.tutorId
        dataManager.premiumType = loginDetails.premiumType
        dataManager.premiumExpiry = loginDetails.premiumExpiry
        dataManager.premiumStatus = loginDetails.premiumStatus
    }

    fun routeStudentLogin(loginDetails: StudentLoginDetails?) {
        loginDetails ?: return
        dataManager.studentId = loginDetails.studentId
        // The parents are stored as Gson JSON text; a null list is written as the text null.
        dataManager.parentsJson = Gson().toJson(loginDetails.parents)
    }

    fun routeParentLogin(loginDetails: ParentLoginDetails?) {
        loginDetails ?: return
        dataManager.parentId = loginDetails.parentId
        // Same JSON storage as for parents: a null children list becomes the text null.
        dataManager.childrenJson = Gson().toJson(loginDetails.children)
    }

    fun routeGuestLogin(loginDetails: GuestLoginDetails?) {
        loginDetails ?: return
        dataManager.guestId = loginDetails.guestId
    }

    /**
     * Memory first, then the persisted copy; the result is null only when the saved lookup also
     * returns null.
     */
    fun getCurrentOrganization(): OrganizationDetails? = currentOrganization ?: getSavedOrganization()

    fun getSavedOrganization(): OrganizationDetails? = dataManager.getSavedOrganization()

    /**
     * Ignores null. Otherwise it caches the org, persists it along with its derived settings, and
     * then posts it; refreshToolbar reposts whichever org getCurrentOrganization finds.
     */
    fun showOrgDetails(organizationDetails: OrganizationDetails?) {
        organizationDetails ?: return
        currentOrganization = organizationDetails
        dataManager.saveOrganization(organizationDetails)
        dataManager.setOrgSettings(OrgSettingsResponse().apply {
            data = OrgSettingsResponse.OrgSettings().apply { isInternational = organizationDetails.isInternational }
        })
        dataManager.orgName = organizationDetails.name
        dataManager.orgCreatedDate = organizationDetails.createdDate
        // The Int flags are turned into Booleans through ViewUtils.isFlagSet before they are
        // stored.
        dataManager.setDownloadEnabled(ViewUtils.isFlagSet(organizationDetails.isDownloadEnabled))
        dataManager.setOfflineSyncEnabled(ViewUtils.isFlagSet(organizationDetails.isOfflineSyncEnabled))
        dataManager.setHelpVideos(organizationDetails.helpVideos)
        _orgDetailsLiveData.postValue(organizationDetails)
    }

    fun refreshToolbar() = _orgDetailsLiveData.postValue(getCurrentOrganization())

    /**
     * Builds a partial user from stored values: only id, name, type and image are filled, and
     * mobile, email and the other fields keep their defaults.
     */
    fun getUserBase(): UserBaseModel = UserBaseModel().apply {
        id = dataManager.userId
        name = dataManager.userName
        type = dataManager.userType
        imageUrl = dataManager.imageUrl
    }

    /**
     * A null or empty access token counts as signed out.
     */
    fun isAuthenticated(): Boolean = !dataManager.accessToken.isNullOrEmpty()

    /**
     * A guest holding a token is authenticated but is not a logged-in user.
     */
    fun isLoggedInUser(): Boolean = isAuthenticated() && dataManager.userType != AppConstants.UserType.GUEST.value

    /**
     * Also requires a non-null session token in the shared companion field, which a new process
     * starts without.
     */
    fun isSessionValid(): Boolean = isAuthenticated() && ClassplusApplication.sessionToken != null

    /** Premium features: on while the org's premium is active. */
    fun isFeatureEnabled(): Boolean = ViewUtils.isFlagSet(dataManager.getPremiumStatus())

    /**
     * True only when an active network exists and reports itself connected.
     */
    fun isNetworkAvailable(): Boolean = connectivity().activeNetworkInfo?.isConnected == true

    /**
     * A null active network or null capabilities give false.
     */
    fun isOnline(): Boolean = connectivity().run {
        getNetworkCapabilities(activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /** The user's offline store opens once a user is signed in. */
    fun isDbReady(): Boolean = ViewUtils.isValidId(dataManager.userId)

    fun setBadgeCount(count: Int?) {
        // A null count is stored as 0.
        dataManager.unreadCount = count ?: 0
    }

    /**
     * Only non-null arguments enter the map, and the name becomes the event name, or an empty
     * string when null. For example, logEvent(2, null, "open", null, "x") sends the event open
     * with {type=2, detail=x}.
     */
    fun logEvent(type: Int?, id: String?, name: String?, extra: String?, detail: String?) {
        val properties = HashMap<String, Any>()
        type?.let { properties["type"] = it }
        id?.let { properties["id"] = it }
        extra?.let { properties["extra"] = it }
        detail?.let { properties["detail"] = it }
        AnalyticsTracker.logEvent(name ?: "", properties, application)
    }

    /** The asked permissions the app does not hold yet. */
    fun requestPermissions(vararg permissions: String): Array<PermissionEnum> = permissions
            .filter { ContextCompat.checkSelfPermission(application, it) != PackageManager.PERMISSION_GRANTED }
            .mapNotNull { PermissionEnum.fromManifestPermission(it) }
            .toTypedArray()

    /**
     * Looked up from the application each time it is needed rather than cached.
     */
    private fun connectivity() = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    companion object {
        /**
         * postError offers a retry only while apiRetryCount is below this, so at most three
         * retries per process.
         */
        const val MAX_API_RETRIES = 3
    }
}
