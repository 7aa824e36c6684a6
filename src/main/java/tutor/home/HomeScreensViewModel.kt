/*
 * Backs the home screens with data from DataManager, most of it fetched as RxJava streams. Each
 * stream is subscribed on the io scheduler, observed on ui and added to the injected
 * CompositeDisposable, so its lifetime follows whoever clears that container. Results go into
 * private MutableLiveData fields that the screen reads through same-named read-only getters. Login
 * runs as a chain: fetchUserDetails parses the user, fetchOrgDetails loads the organization, and
 * saveLoginDetails routes by user type and fills the org-related LiveData. Failed calls report an
 * api id string, which onActionResult and onRetryRequested map back to the call that re-runs them,
 * while most ViewModelCallbacks overrides forward to the attached BaseController.
 */
package tutor.home

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import request.RequestArray
import request.RequestParams

import config.OrgConfig

import kotlinx.coroutines.Dispatchers

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.antmedia.TrialClassDeeplinkDataModel
import co.classplus.app.data.model.antmedia.TrialLiveClassData
import co.classplus.app.data.model.base.ActiveSurveyData
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.ForceUpdateModel
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.base.ToolbarItem
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.bundlerecommendation.DataCart
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.classplus.app.data.model.common.InAppRoadblockResponseModel
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.classplus.app.data.model.feedback.CustomerFeedbackResponseModel
import co.classplus.app.data.model.jwplayer.SubscriberData
import co.classplus.app.data.model.login_signup_otp.GuestLoginDetails
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.login_signup_otp.ParentLoginDetails
import co.classplus.app.data.model.login_signup_otp.StudentLoginDetails
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.model.tabs.BottomTabsResponse
import co.classplus.app.data.model.user.WebEngageUserDataResponseModel
import co.classplus.app.data.model.utm.UtmModel
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseController
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.classplus.app.ui.common.offline.manager.OfflineManager
import co.classplus.app.utils.AppConstants

import com.google.gson.Gson
import com.webengage.sdk.android.WebEngage

import utils.ViewUtils

import kotlinx.coroutines.launch

import utils.CrashLogger
import deeplink.DeeplinkNavigator
import utils.LogoutHelper
import utils.OfflineSyncUtils

import data.DataManager

import base.ErrorData
import base.Resource
import base.ViewModelCallbacks

import rx.SchedulerProvider

import base.Wrapper

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * Built by constructor injection. dataManager and base are public vals, so other code can reach
 * the data layer and the controller through this view model as well as through its own methods.
 */
class HomeScreensViewModel @Inject
constructor(val dataManager: DataManager,
            private val compositeDisposable: CompositeDisposable,
            private val schedulerProvider: SchedulerProvider,
            val base: BaseController,
            private val application: Application) : ViewModel(), ViewModelCallbacks {
    var syncPending: Boolean = false
    // Login details kept from the last failed fetchOrgDetails, so that onRetryRequested can repeat
    // the org fetch for the same user instead of falling back to base.retryOrgDetails. Only the
    // error branch of fetchOrgDetails writes it.
    private var pendingLoginDetails: UserLoginDetails? = null

    init {
        // Runs at construction, so the controller is attached before any of the forwarding
        // overrides below can reach base.
        base.attach(this)
    }

    // Each private MutableLiveData below is written only inside this class and exposed through the
    // getter of the same name without the underscore. Most Resource-typed fields are set to
    // loading first and then to success or error. Wrapper-typed fields carry a boolean next to the
    // payload, true on success; the force-update failure path posts false with null.
    private val _orgDetailsLiveData = MutableLiveData<Resource<OrgDetailsResponse>>()
    private val _showCategoryLiveData = MutableLiveData<Boolean>()
    private val _toolbarItemsLiveData = MutableLiveData<Wrapper<ArrayList<ToolbarItem>>>()
    private val _orgReadyLiveData = MutableLiveData<Boolean>()
    private val _userLoginLiveData = MutableLiveData<Wrapper<UserLoginDetails>>()
    private val _appSharingLiveData = MutableLiveData<Wrapper<AppSharingData>>()
    private val _forceUpdateLiveData = MutableLiveData<Wrapper<ForceUpdateModel.ForceUpdate>>()
    private val _batchCodeLiveData = MutableLiveData<Resource<String>>()
    private val _batchLookupLiveData = MutableLiveData<Resource<String>>()
    private val _bottomTabsLiveData = MutableLiveData<Resource<BottomTabsResponse>>()
    private val _roadblockLiveData = MutableLiveData<Resource<InAppRoadblockResponseModel>>()
    private val _feedbackLiveData = MutableLiveData<Resource<CustomerFeedbackResponseModel>>()
    private val _dynamicCardsLiveData = MutableLiveData<Resource<DynamicCardCommonResponseModel>>()
    private val _userActionLiveData = MutableLiveData<Resource<BaseResponseModel>>()
    private val _couponLiveData = MutableLiveData<Resource<CourseCouponApplyModel>>()
    private val _gatewaysLiveData = MutableLiveData<Resource<GatewaysPayloadData>>()
    private val _updateLiveData = MutableLiveData<Resource<BaseResponseModel>>()
    private val _cartLiveData = MutableLiveData<Resource<DataCart>>()
    private val _surveysLiveData = MutableLiveData<Resource<ActiveSurveyData>>()
    private val _userDataLiveData = MutableLiveData<Resource<String>>()
    private val _trialClassLiveData = MutableLiveData<Resource<TrialClassDeeplinkDataModel>>()

    // Captures the full generic type ArrayList<StudentBaseModel> for Gson, which cannot recover
    // list element types from a plain class literal because of type erasure; buildParentDetails
    // uses it to parse the stored children JSON.
    class StudentListType : com.google.gson.reflect.TypeToken<ArrayList<StudentBaseModel>>()

    // Same TypeToken technique for ArrayList<UserBaseModel>, used by buildStudentDetails to parse
    // the stored parents JSON into typed objects.
    class UserListType : com.google.gson.reflect.TypeToken<ArrayList<UserBaseModel>>()

    val orgDetailsLiveData: LiveData<Resource<OrgDetailsResponse>>
        get() = _orgDetailsLiveData

    val showCategoryLiveData: LiveData<Boolean>
        get() = _showCategoryLiveData

    val toolbarItemsLiveData: LiveData<Wrapper<ArrayList<ToolbarItem>>>
        get() = _toolbarItemsLiveData

    val orgReadyLiveData: LiveData<Boolean>
        get() = _orgReadyLiveData

    val userLoginLiveData: LiveData<Wrapper<UserLoginDetails>>
        get() = _userLoginLiveData

    val appSharingLiveData: LiveData<Wrapper<AppSharingData>>
        get() = _appSharingLiveData

    val forceUpdateLiveData: LiveData<Wrapper<ForceUpdateModel.ForceUpdate>>
        get() = _forceUpdateLiveData

    val batchCodeLiveData: LiveData<Resource<String>>
        get() = _batchCodeLiveData

    val batchLookupLiveData: LiveData<Resource<String>>
        get() = _batchLookupLiveData

    val bottomTabsLiveData: LiveData<Resource<BottomTabsResponse>>
        get() = _bottomTabsLiveData

    val roadblockLiveData: LiveData<Resource<InAppRoadblockResponseModel>>
        get() = _roadblockLiveData

    val feedbackLiveData: LiveData<Resource<CustomerFeedbackResponseModel>>
        get() = _feedbackLiveData

    val dynamicCardsLiveData: LiveData<Resource<DynamicCardCommonResponseModel>>
        get() = _dynamicCardsLiveData

    val userActionLiveData: LiveData<Resource<BaseResponseModel>>
        get() = _userActionLiveData

    val couponLiveData: LiveData<Resource<CourseCouponApplyModel>>
        get() = _couponLiveData

    val gatewaysLiveData: LiveData<Resource<GatewaysPayloadData>>
        get() = _gatewaysLiveData

    val updateLiveData: LiveData<Resource<BaseResponseModel>>
        get() = _updateLiveData

    val cartLiveData: LiveData<Resource<DataCart>>
        get() = _cartLiveData

    val surveysLiveData: LiveData<Resource<ActiveSurveyData>>
        get() = _surveysLiveData

    val userDataLiveData: LiveData<Resource<String>>
        get() = _userDataLiveData

    val trialClassLiveData: LiveData<Resource<TrialClassDeeplinkDataModel>>
        get() = _trialClassLiveData

    fun saveTabIndex(index: Int) {
        // Persisted through dataManager rather than held here, so getSelectedTab returns the same
        // index across view model instances.
        dataManager.selectedTabIndex = index
    }

    fun isLoggedInMode(): Boolean {
        // True only when the stored app mode equals the logged-in theme type; parseAndStoreUser
        // uses this check to decide whether to stamp the offline deletion time.
        return dataManager.getAppMode() == AppConstants.AppTheme.MODE_LOGGED_IN.type
    }

    fun sendUtmData(utmModel: UtmModel?, orgCode: String?) {
        // The UTM data is flagged as sent first and then stored with the org code; no network
        // request is made in this method.
        dataManager.setUtmSent(true)
        dataManager.saveUtmData(utmModel, orgCode)
    }

    fun fetchBatchDetail(batchId: String?) {
        // Marks the lookup as loading before the request so the observer can show progress while
        // it runs.
        _batchLookupLiveData.postValue(Resource.loading())
        // A stored selectedBatchId of -1 means no batch is selected, and it is sent as null. For
        // example, -1 becomes null, while 42 is passed as 42.
        val selectedBatchId = if (dataManager.selectedBatchId != -1) dataManager.selectedBatchId else null
        // Success posts the response code converted to a string. Failure posts the error together
        // with the batchId, so the observer can tell which lookup failed. A throwable that is not
        // a RetrofitException reaches ErrorData as null through the safe cast.
        compositeDisposable.add(dataManager.fetchBatchDetails(dataManager.accessToken, batchId, selectedBatchId).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ response -> _batchLookupLiveData.postValue(Resource.success(response.code.toString())) }) { throwable -> _batchLookupLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException), batchId)) })
    }

    fun logout() {
        LogoutHelper.logout(dataManager)
    }

    override fun getCurrentOrganization(): OrganizationDetails? {
        return base.getCurrentOrganization()
    }

    // Completes a login once the org details response has arrived. If the response has no
    // organization details, only an error is posted, and nothing is routed or stored.
    fun saveLoginDetails(loginDetails: UserLoginDetails, orgDetailsResponse: OrgDetailsResponse?) {
        val organizationDetails = orgDetailsResponse?.orgDetailsData?.organizationDetails
        if (organizationDetails != null) {
            // The organization is attached to the login details before any routing, so
            // routeUserLogin and the type-specific route both receive details that already carry
            // it.
            loginDetails.organizationDetails = organizationDetails

            routeUserLogin(loginDetails)

            // The cast is chosen by user.type, so the caller must pass the subclass that matches
            // the type. A type outside the four listed gets only the general routeUserLogin call
            // above.
            when (loginDetails.user.type) {
                AppConstants.UserType.TUTOR.value -> routeTutorLogin(loginDetails as TutorLoginDetails)
                AppConstants.UserType.STUDENT.value -> routeStudentLogin(loginDetails as StudentLoginDetails)
                AppConstants.UserType.PARENT.value -> routeParentLogin(loginDetails as ParentLoginDetails)
                AppConstants.UserType.GUEST.value -> routeGuestLogin(loginDetails as GuestLoginDetails)
            }

            showCategorySelection(organizationDetails)
            // Voice-note and notification settings are parsed from the organization details and
            // stored, so later screens read them from dataManager instead of from this response.
            dataManager.voiceNote = UserLoginDetails.parseIsVoiceNotesEnabled(organizationDetails)
            dataManager.notificationStatus = UserLoginDetails.parseIsNotificationEnabled(organizationDetails)
            // Toolbar items come from the organization details, not from the user; posting them
            // here lets the toolbar rebuild once the org is known.
            _toolbarItemsLiveData.postValue(Wrapper(true, organizationDetails.toolbarItems))

            // The unread notification count is parsed from the login details, unlike the settings
            // above, which come from the organization.
            dataManager.unreadCount = UserLoginDetails.parseNotificationCount(loginDetails)
            showOrgDetails(organizationDetails)
            // The three success posts come last, so observers of orgReady, userLogin and
            // orgDetails are notified only after routing and all stored settings are in place.
            _orgReadyLiveData.postValue(true)
            _userLoginLiveData.postValue(Wrapper(true, loginDetails))
            _orgDetailsLiveData.postValue(Resource.success(orgDetailsResponse))
        } else {
            // Posted when the response or its nested data lacks organization details; the generic
            // message carries no server error.
            _orgDetailsLiveData.postValue(Resource.error(Exception("Error Occurred")))
        }
    }

    // Runs a server call described by a deeplink. paramOne picks the HTTP verb or GRAPH, and
    // paramTwo is the endpoint or the query text. The loader is switched on first, and every
    // branch switches it off on both success and error. A null model or an unknown verb falls to
    // else, which only hides the loader again.
    fun handleDeeplink(deeplinkModel: DeeplinkModel?, context: Context) {
        base.setLoader(true)

        when (deeplinkModel?.paramOne) {
            "GET" -> {
                // On success the server's message is shown through base; errors only hide the
                // loader and show nothing.
                compositeDisposable.add(dataManager
                        .getRequest(deeplinkModel.paramTwo)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe({base.setLoader(false)
                            base.showMessage(it.message)},
                                { base.setLoader(false) }))
            }
            "PUT" -> compositeDisposable.add(dataManager
                    .putRequest(deeplinkModel.paramTwo)
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({base.setLoader(false)
                        base.showMessage(it.message)},
                            { base.setLoader(false) }))
            "POST" -> compositeDisposable.add(dataManager
                    .postRequest(deeplinkModel.paramTwo)
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({base.setLoader(false)
                        base.showMessage(it.message)},
                            { base.setLoader(false) }))
            "GRAPH" -> {
                // Builds a body with the query and its variables. The access token is added to the
                // deeplink's own variables object when one exists, which changes that object in
                // place; otherwise it goes into a new empty RequestParams.
                val parameters = RequestParams()
                with(parameters) {
                    put("query", deeplinkModel.paramTwo)
                    put("variables", (deeplinkModel.variables
                            ?: RequestParams()).apply {
                                put("token", dataManager.accessToken)
                            })
                }
                compositeDisposable.add(dataManager
                        .graphRequest(parameters)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe({
                            // The lambda parameter shadows the method's deeplinkModel. A deeplink
                            // returned in the graph response is opened with the given context; if
                            // the response has none, only the loader is hidden.
                            it.data?.deeplink?.let {deeplinkModel ->
                                DeeplinkNavigator.openDeeplink(context, deeplinkModel, null)
                            }
                            base.setLoader(false)
                        }, { base.setLoader(false) }))
            }
            "DELETE" -> {
                compositeDisposable.add(dataManager
                        .deleteRequest(deeplinkModel.paramTwo)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe({base.setLoader(false)
                            base.showMessage(it.message)},
                                { base.setLoader(false) }))
            }
            else -> base.setLoader(false)
        }
    }

    // Handles three cases. An empty subscriber store is only reset. A pending sync flag is cleared
    // and the method calls itself again, which then takes one of the other branches. Otherwise the
    // stored JSON is parsed and posted, and the store is reset after a successful post; a failed
    // post leaves it unchanged.
    fun syncSubscriberData() {
        try {
            if (dataManager.isSubscriberDataEmpty)
                dataManager.saveSubscriberData("", true)
            else if (dataManager.isSubscriberSyncNeeded) {
                dataManager.setSubscriberSyncNeeded(false)
                // Now unflagged, the stored data is posted like any other.
                syncSubscriberData()
            } else {
                // Gson maps the stored JSON onto SubscriberData. A malformed string throws here
                // and is caught by the surrounding try, so nothing is posted.
                val subscriberData = Gson().fromJson<SubscriberData>(dataManager.getSubscriberJson(), SubscriberData::class.java)
                compositeDisposable.add(dataManager
                        .postSubscriberUpdate(dataManager.accessToken, buildSubscriberPayload(subscriberData))
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe({ dataManager.saveSubscriberData("", true) }, { }))
            }
        } catch (ex: Exception) {
        }

    }

    fun setVideoAutoPlay(enabled: Boolean) {
        dataManager.isVideoAutoPlay = enabled
    }

    // Returns null with no side effects when the JSON does not parse into login details. Otherwise
    // it posts the raw JSON, clears cached user data when the user changed, and returns the parsed
    // details for fetchUserDetails to pass on to fetchOrgDetails.
    fun parseAndStoreUser(dataJSON: RequestParams?): UserLoginDetails? {
        val loginDetails = UserLoginDetails.parseUserDetails(dataJSON) ?: return null
        _userDataLiveData.postValue(Resource.success(dataJSON.toString()))

        // Both ids are read from dataManager. The clearing below runs only when lastUserId passes
        // isValidId and differs from the current user id.
        val sourceUserId = dataManager.userId
        val lastUserId = dataManager.lastLoggedInUserId

        // A different user than the last one logged in: drop the cached user data.
        if (ViewUtils.isValidId(lastUserId) && lastUserId != sourceUserId) {
            // These four steps always run together: an empty cache map, a cleared session, a
            // ClearSession notice to the UI, and a cached user index of -1.
            dataManager.setUserCacheMap(HashMap())
            dataManager.clearSession()
            base.showNotice(BaseController.Event.Notice.ClearSession())
            dataManager.setCachedUserIndex(-1)
        }

        // Both checks forward to base. The deletion start time is stamped only when the app is in
        // logged-in mode and the database is ready.
        if (isLoggedInMode() && isDbReady()) {
            dataManager.offlineDeletionStartTime = System.currentTimeMillis()
            println("offlineDeletionStartTime: " + dataManager.offlineDeletionStartTime)
        }

        return loginDetails
    }

    fun getSelectedTab(): Int {
        return dataManager.selectedTabIndex
    }

    fun syncOfflineItems(offlineManager: OfflineManager?) {
        // Both subscribeOn and observeOn use the io scheduler, so OfflineSyncUtils.sync runs off
        // the main thread. A null item list or a stream error does nothing.
        compositeDisposable.add(dataManager.offlineItems().subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.io()).subscribe({ items ->
            if (items != null) {
                println("Response Offline Sync")
                OfflineSyncUtils.sync(dataManager, offlineManager, items, false, null)
            }
        }, { }))
    }

    // Does nothing when sessionId is null. Unlike most fetches here, it assigns value directly
    // instead of calling postValue, so it has to run on the main thread; the results are observed
    // on ui for the same reason.
    fun fetchTrialClass(data: TrialLiveClassData) {
        if (data.sessionId != null) {
            _trialClassLiveData.value = Resource.loading()
            // Integer.parseInt throws NumberFormatException before any request is built if
            // sessionId is not a plain integer, for example "12a".
            compositeDisposable.add(dataManager
                    .fetchTrialClass(dataManager.accessToken, Integer.parseInt(data.sessionId))
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({
                        // The courseId from the request is copied onto the response data, so the
                        // posted model carries both the trial class details and the course it
                        // belongs to.
                        it.data.courseId = data.courseId
                        _trialClassLiveData.value = Resource.success(it.data)
                    }, {
                        // The error is both posted to the observer and passed to handleError,
                        // which forwards it to base.
                        _trialClassLiveData.value = Resource.error(it as? RetrofitException)
                        handleError(it as? RetrofitException)
                    }))
        }
    }

    fun getSessionCount(): Int {
        return dataManager.sessionCount
    }

    // Posts loading, builds the request body with buildOrderPayload, then posts either the
    // returned cart data or the error. cartId is passed to the call itself rather than placed in
    // the body.
    fun placeOrder(cartId: String?, gatewayCode: String?, orderCouponList: ArrayList<Int>?, redemptionId: String?, currentAmount: Int?, couponCode: String?,
                   isCouponApplied: Int?, deliveryAddressId: Int?, returnUrl: String?, installmentId: Int?, installmentNums: ArrayList<Int>?, paymentMethod: String?, color: String?) {
        _cartLiveData.postValue(Resource.loading())
        val body = buildOrderPayload(orderCouponList, redemptionId, currentAmount, couponCode, isCouponApplied, deliveryAddressId, installmentId, installmentNums, gatewayCode, returnUrl, paymentMethod, color)
        compositeDisposable.add(dataManager.placeOrderApi(dataManager.accessToken, cartId, body).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ response -> _cartLiveData.postValue(Resource.success(response.data)) }) { throwable -> _cartLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException))) })
    }

    // Second step of the login chain. On success, the global apiRetryCount is reset to zero when
    // it is positive, and saveLoginDetails finishes the login. On failure, loginDetails is kept in
    // pendingLoginDetails and an error is posted.
    fun fetchOrgDetails(loginDetails: UserLoginDetails) {
        _orgDetailsLiveData.postValue(Resource.loading())
        compositeDisposable.add(dataManager.fetchOrgDetails(dataManager.accessToken).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ response ->
            if (ClassplusApplication.apiRetryCount > 0)
                ClassplusApplication.apiRetryCount = 0
            saveLoginDetails(loginDetails, response)
        }) { throwable ->
            pendingLoginDetails = loginDetails
            _orgDetailsLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException)))
            // Only RetrofitException failures are reported, under API_ORG_DETAILS. That id is
            // mapped back to a retry in both onActionResult and onRetryRequested.
            if (throwable is RetrofitException) reportErrorWithCode(throwable, null, "API_ORG_DETAILS")
        })
    }

    // Loads the bottom tab setup and resets the global retry count after a successful load. Errors
    // are always reported under FETCH_BOTTOM_TABS, passing null when the throwable is not a
    // RetrofitException.
    fun fetchBottomTabs() {
        _bottomTabsLiveData.postValue(Resource.loading())
        compositeDisposable.add(dataManager.fetchBottomTabs(dataManager.accessToken).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ response ->
            dataManager.isReviewer = response.data?.isReviewer ?: -1
            _bottomTabsLiveData.postValue(Resource.success(response))
            if (ClassplusApplication.apiRetryCount > 0)
                ClassplusApplication.apiRetryCount = 0
        }) { throwable ->
            val convertedError = throwable as? RetrofitException
            _bottomTabsLiveData.postValue(Resource.error(ErrorData(convertedError)))
            reportErrorWithCode(convertedError, null, "FETCH_BOTTOM_TABS")
        })
    }

    // A response whose feedback model or options list is null is posted as an error with null
    // ErrorData, so observers receive a failure rather than an empty form.
    fun fetchFeedback(course: String? = "") {
        _feedbackLiveData.postValue(Resource.loading())
        compositeDisposable.add(dataManager.fetchFeedback(dataManager.accessToken, course).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ response ->
            response.customerFeedbackModel?.options?.let {
                _feedbackLiveData.postValue(Resource.success(response))
            } ?: _feedbackLiveData.postValue(Resource.error(null as ErrorData?))
        }) { throwable -> _feedbackLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException))) })
    }

    // Only paramOne of the deeplink model is sent to the gateway lookup; a null model sends null.
    fun fetchGateways(model: DeeplinkModel?) {
        _gatewaysLiveData.postValue(Resource.loading())
        compositeDisposable.add(dataManager.fetchGateways(dataManager.accessToken, model?.paramOne)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response -> _gatewaysLiveData.postValue(Resource.success(response.data)) }) { throwable -> _gatewaysLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException))) })
    }

    fun getImageUrl(): String? {
        return dataManager.getImageUrl()
    }

    fun fetchRoadblocks() {
        _roadblockLiveData.postValue(Resource.loading())
        // The org id is converted with toInt and the user type with toString. The international
        // flag is read from the stored org settings through isFlagSet, which receives null when
        // the settings or their data are missing.
        compositeDisposable.add(dataManager
                .fetchRoadblocks(dataManager.accessToken, dataManager.userId, OrgConfig.orgId.toInt(), getUserBase().type.toString(), ViewUtils.isFlagSet(dataManager.orgSettings()?.data?.isInternational))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> _roadblockLiveData.postValue(Resource.success(model)) }) { throwable: Throwable ->
                    _roadblockLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException)))
                    // Errors are posted and also reported under FETCH_ROADBLOCKS, which
                    // onRetryRequested maps back to this method.
                    reportErrorWithCode(throwable as? RetrofitException, null, "FETCH_ROADBLOCKS") })
    }

    fun getOrgName(): String? {
        return dataManager.orgName
    }

    // Collects identity and org fields for the session-token request. The last three keys are
    // added only when isValidId accepts the value; for example, a userId that isValidId rejects
    // leaves out source_user_id. datetime is the current epoch time in milliseconds at build time.
    fun buildUserParams(): RequestParams {
        return RequestParams().apply {
            // Sends the session token currently held by the application; fetchSessionToken
            // replaces it with the new token from the response.
            put("token", ClassplusApplication.sessionToken)
            put("name", dataManager.userName)
            put("org_code", OrgConfig.orgCode)
            put("org_id", OrgConfig.orgId.toInt())
            put("phone", dataManager.userPhone)
            put("email", dataManager.userEmail)
            put("org_created_date", dataManager.orgCreatedDate)
            put("datetime", System.currentTimeMillis())
            put("is_renewed", ViewUtils.toBoolean(dataManager.renewedFlag))
            put("is_store", dataManager.storeFlag)
            put("premium_expiry", dataManager.premiumExpiry)

            if (ViewUtils.isValidId(dataManager.userType)) put("user_type", dataManager.userType)
            if (ViewUtils.isValidId(dataManager.getPremiumStatus())) put("premium_status", dataManager.getPremiumStatus())
            if (ViewUtils.isValidId(dataManager.userId)) put("source_user_id", dataManager.userId.toString())
        }
    }

    // The try only catches exceptions thrown while the stream is built or subscribed. Request
    // failures arrive in the error callback and are posted as errors instead.
    fun fetchSurveys() {
        _surveysLiveData.postValue(Resource.loading())
        try {
            compositeDisposable.add(dataManager
                    .fetchSurveys(dataManager.accessToken)
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({ model -> _surveysLiveData.postValue(Resource.success(model.data)) }) { throwable -> _surveysLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException))) })
        } catch (ex: Exception) {
            CrashLogger.log(ex)
        }
    }

    // The params are built on the calling thread, then requestSessionToken runs on Dispatchers.IO
    // inside viewModelScope, so the work is cancelled when the view model is cleared. Only a
    // successful response updates the application's session token and sets isSessionTokenFetched.
    // If the body holds no token, sessionToken becomes null while the fetched flag is still set to
    // true.
    fun fetchSessionToken() {
        val paramsObj = buildUserParams()

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = dataManager.requestSessionToken(dataManager.accessToken, paramsObj)
                if (response.isSuccessful) {
                    val baseResponseModel = response.body()
                    ClassplusApplication.sessionToken = baseResponseModel?.data?.token
                    ClassplusApplication.isSessionTokenFetched = true
                }
            } catch (ignored: Exception) {
            }
        }
    }

    // Copies the course ids, held as strings, into a RequestArray under courseList, next to the
    // coupon code. A null list gives an empty array, so the key is still present.
    fun buildCouponPayload(orderCouponList: ArrayList<String>?, couponCode: String?): RequestParams {
        val parameters = RequestParams()
        val courseArray = RequestArray()

        orderCouponList?.let {
            for (couponId in orderCouponList) {
               courseArray.add(couponId)
            }
        }

        parameters.put("courseList", courseArray)
        parameters.put("couponCode", couponCode)

        return parameters
    }

    // Maps the stored activity onto request keys. duration and lastSeek are sent for every
    // activityType except "count", so a "count" record yields five keys and any other type yields
    // seven.
    fun buildSubscriberPayload(subscriberData: SubscriberData): RequestParams {
        return RequestParams().apply {
            put("courseId", subscriberData.courseId)
            put("contentId", subscriberData.contentId)
            put("contentType", subscriberData.contentType)
            put("activityType", subscriberData.activityType)
            put("sourceType", subscriberData.sourceType)
            if (subscriberData.activityType != "count") {
                put("duration", subscriberData.duration)
                put("lastSeek", subscriberData.lastSeek)
            }
        }
    }

    // Starts the login chain. Parsed details go on to fetchOrgDetails, and the global retry count
    // is reset. A null parse result and a request error both post the same generic error on
    // userDataLiveData. RetrofitException failures are reported as API_USER_DETAILS, which both
    // retry handlers map back to this method.
    fun fetchUserDetails() {
        compositeDisposable.add(dataManager
                .fetchUserDetails(dataManager.accessToken)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ dataJSON -> parseAndStoreUser(dataJSON)?.let {
                    fetchOrgDetails(it)
                    if (ClassplusApplication.apiRetryCount > 0)
                        ClassplusApplication.apiRetryCount = 0
                } ?: _userDataLiveData.postValue(Resource.error(Exception("Error Occurred"))) }) { throwable ->
                    if (throwable is RetrofitException) reportErrorWithCode(throwable, null, "API_USER_DETAILS")
                    _userDataLiveData.postValue(Resource.error(Exception("Error Occurred"))) })
    }

    fun fetchDynamicCards() {
        // Posts loading, then the whole response model on success; the error path posts ErrorData
        // but reports nothing to base.
        _dynamicCardsLiveData.postValue(Resource.loading())
        compositeDisposable.add(dataManager
                .fetchDynamicCards(dataManager.accessToken)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> _dynamicCardsLiveData.postValue(Resource.success(model)) }) { throwable -> _dynamicCardsLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException))) })
    }

    fun getUserType(): Int {
        return dataManager.userType
    }

    // Builds the body with buildCouponPayload. No loading state is posted, so observers only
    // receive success or error.
    fun applyCoupon(couponCode: String?, coursesList: ArrayList<String>?) {
        val payload = buildCouponPayload(coursesList, couponCode)
        compositeDisposable.add(dataManager.applyCoupon(dataManager.accessToken, payload).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ model -> _couponLiveData.postValue(Resource.success(model)) }) { throwable -> _couponLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException))) })
    }

    // On success, the returned attributes are written to the WebEngage user. On failure, the event
    // is put in a bundle under PARAM_EVENT, so that onActionResult can request the same event
    // again.
    fun fetchWebEngageData(event: String?) {
        compositeDisposable.add(dataManager.fetchWebEngageData(dataManager.accessToken, event).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ model -> setWebEngageAttributes(model) }) { throwable ->
            handleError(throwable as? RetrofitException, Bundle().apply {
                putString("PARAM_EVENT", event)
            }, "FETCH_WEB_ENGAGE_USER_DATA")
        })
    }

    // Keys that are always sent may carry null. gatewayCode and paymentMethod are added only when
    // non-empty, and deliveryAddressId and installmentId only when isValidId accepts them.
    // checkoutPayload is fixed at 1.
    fun buildOrderPayload(orderCouponList: ArrayList<Int>?, redemptionId: String?, currentAmount: Int?, couponCode: String?, isCouponApplied: Int?,
                          deliveryAddressId: Int?, installmentId: Int?, installmentNums: ArrayList<Int>?, gatewayCode: String?, returnUrl: String?, paymentMethod: String?, color: String?): RequestParams {
        val parameters = RequestParams()

        parameters.put("courseList", buildCourseIds(orderCouponList))
        parameters.put("redemptionId", redemptionId)
        parameters.put("currentAmount", currentAmount)
        parameters.put("couponCode", couponCode)
        parameters.put("isCouponApplied", isCouponApplied)

        if (ViewUtils.isNotEmpty(gatewayCode))
            parameters.put("gatewayCode", gatewayCode)

        if (ViewUtils.isNotEmpty(paymentMethod))
            parameters.put("paymentMethod", paymentMethod)

        if (ViewUtils.isValidId(deliveryAddressId))
            parameters.put("deliveryAddressId", deliveryAddressId)

        if (ViewUtils.isValidId(installmentId)) {
            parameters.put("installmentId", installmentId)
        }

        // Only a null list leaves out installmentNumbers; an empty list still adds an empty array.
        if (installmentNums != null) {
            val installments = RequestArray()
            for (installmentNum in installmentNums) {
              installments.add(installmentNum)
            }

            parameters.put("installmentNumbers", installments)
        }

        parameters.put("checkoutPayload", 1)
        parameters.put("returnUrl", returnUrl)
        parameters.put("color", color)
        // Sent as text. A missing current organization gives the string "null", and otherwise the
        // flag's toString result is sent.
        parameters.put("isInternationalPayment", getCurrentOrganization()?.isInternational.toString())

        return parameters
    }

    // Reads every field from dataManager at call time and makes no network call. The guest,
    // parent, student and tutor builders below all start from this base.
    fun buildUserBase(): UserBaseModel {
        return UserBaseModel().apply {
            bio = dataManager.userBio
            dob = dataManager.userDob
            email = dataManager.userEmail
            id = dataManager.userId
            imageUrl = dataManager.imageUrl
            mobile = dataManager.userPhone
            name = dataManager.userName
            type = dataManager.userType
            isSubAdmin = dataManager.isSubAdmin
        }
    }

    // Success posts Wrapper(true) with the model's forceUpdate. Failure posts Wrapper(false, null)
    // and reports with the org code and version name in a bundle, which onActionResult reads back
    // to call this method again.
    fun checkForceUpdate(orgCode: String?, versionName: String?) {
        compositeDisposable.add(dataManager
                .checkForceUpdateApi(orgCode, versionName)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model ->
                    try {
                        // The try catches any exception raised while reading forceUpdate and
                        // posting it, and prints its stack trace; nothing is posted in that case.
                        _forceUpdateLiveData.postValue(Wrapper(true, model.forceUpdate))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }) { throwable ->
                    val bundle = Bundle().apply {
                        putString("PARAM_ORG_CODE", orgCode)
                        putString("PARAM_VERSION_NAME", versionName)
                    }
                    _forceUpdateLiveData.postValue(Wrapper(false, null))
                    reportError(throwable as? RetrofitException, bundle, "API_FORCE_UPDATE")
                }
        )
    }

    // Performs the same copy as buildCouponPayload, but for Int ids; a null list returns an empty
    // RequestArray.
    fun buildCourseIds(orderCouponList: ArrayList<Int>?): RequestArray {
        val courseArray = RequestArray()

        orderCouponList?.let {
            for (couponId in orderCouponList) {
                courseArray.add(couponId)
            }
        }

        return courseArray
    }

    // Shows the first app-sharing entry whose id was not stored yet and remembers that id.
    fun storeAppSharingData(organizationDetails: OrganizationDetails) {
        // Returns without posting when the organization has no app-sharing list.
        if (organizationDetails.appSharingDataList == null) return

        var storedAppSharingId = dataManager.appSharingIds()
        var appSharingData: AppSharingData? = null
        var appSharingList = ArrayList<AppSharingData>()

        // Null entries are dropped, and the filtered list replaces the organization's own list, so
        // later reads of appSharingDataList see no nulls.
        for (x in organizationDetails.appSharingDataList)
            if (x != null) appSharingList.add(x)

        organizationDetails.appSharingDataList = appSharingList

        // With no stored ids, the first entry is chosen and its appId becomes the only stored id.
        // An entry with a null appId is still shown, but an empty set is stored.
        if (storedAppSharingId == null) {
            if (organizationDetails.appSharingDataList.size > 0) {
                appSharingData = organizationDetails.appSharingDataList[0]
                if (appSharingData != null) {
                    val newAppSharingIds = HashSet<String>()
                    appSharingData.appId?.let {
                        newAppSharingIds.add(it)
                    }
                    dataManager.saveAppSharingIds(newAppSharingIds)
                }
            }
        } else {
            // Otherwise the first entry whose appId is not stored is chosen and added. For
            // example, stored {a} with list [a, b, c] picks b and stores {a, b}. If every id is
            // already stored, nothing is posted. An entry with a null appId is never added, so it
            // can be chosen again on a later call.
            for (data in organizationDetails.appSharingDataList) {
                if (data != null && !storedAppSharingId.contains(data.appId)) {
                    appSharingData = data
                    data.appId?.let {
                        storedAppSharingId.add(it)
                    }
                    dataManager.saveAppSharingIds(storedAppSharingId)
                    break
                }
            }
        }

        if (appSharingData != null) _appSharingLiveData.postValue(Wrapper(true, appSharingData))
    }

    fun fetchUserActions() {
        _userActionLiveData.postValue(Resource.loading())
        // Posts loading, then the full response or the error; failures are not reported to base.
        compositeDisposable.add(dataManager
                .fetchUserActions(dataManager.accessToken)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response -> _userActionLiveData.postValue(Resource.success(response)) }) { throwable -> _userActionLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException))) })
    }

    fun isTrialActive(): Boolean {
        return ViewUtils.isFlagSet(dataManager.isTrialSessionActive)
    }

    fun buildGuestDetails(): GuestLoginDetails {
        // The guest id comes from dataManager, and the user fields come from buildUserBase.
        return GuestLoginDetails(dataManager.guestId).apply {
            user = buildUserBase()
        }
    }

    fun isOfflineSyncAllowed(): Boolean {
        return dataManager.isOfflineSyncEnabled
    }

    fun buildParentDetails(): ParentLoginDetails {
        return ParentLoginDetails().apply {
            user = buildUserBase()
            parentId = dataManager.parentId
            // The stored children JSON is parsed with StudentListType, so each element is a
            // StudentBaseModel rather than a generic map.
            children = Gson().fromJson<ArrayList<StudentBaseModel>>(dataManager.childrenJson, StudentListType().type)
        }
    }

    fun isDownloadAllowed(): Boolean {
        return dataManager.isDownloadEnabled
    }

    fun buildStudentDetails(): StudentLoginDetails {
        return StudentLoginDetails().apply {
            user = buildUserBase()
            studentId = dataManager.studentId
            // The stored parents JSON is parsed with UserListType, so each element is a
            // UserBaseModel.
            parents = Gson().fromJson<ArrayList<UserBaseModel>>(dataManager.parentsJson, UserListType().type)
        }
    }

    fun buildTutorDetails(): TutorLoginDetails {
        return TutorLoginDetails().apply {
            user = buildUserBase()
            // Tutor premium fields are read from dataManager at call time, next to the shared user
            // base.
            tutorId = dataManager.tutorId
            premiumType = dataManager.premiumType
            premiumExpiry = dataManager.premiumExpiry
            premiumStatus = dataManager.getPremiumStatus()
        }
    }

    // Runs only when the Application is the app's own subclass and its appComponent is not null;
    // otherwise nothing happens. reset is called before update, which receives the access token
    // and the course count.
    fun refreshCourseProgress(coursesCount: Int) {
        (application as? ClassplusApplication)?.appComponent?.run {
            reset()
            update(dataManager.accessToken, coursesCount)
        }
    }

    // No loading state is posted; the result or the error goes to updateLiveData.
    fun sendUpdate(value: String?) {
        compositeDisposable.add(dataManager
                .sendUpdateApi(dataManager.accessToken, value)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> _updateLiveData.postValue(Resource.success(model)) }) { throwable -> _updateLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException))) })
    }

    // Uses the shared loader and a message instead of LiveData. A selected batch of -1 is sent as
    // null, as in fetchBatchDetail. On error, the loader is hidden and no message is shown.
    fun submitFeedback(customFeedback: String?) {
        base.setLoader(true)
        val batchId = if (dataManager.selectedBatchId == -1) null else dataManager.selectedBatchId

        compositeDisposable.add(dataManager
                .submitFeedbackApi(dataManager.accessToken, customFeedback, batchId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model ->
                    base.setLoader(false)
                    base.showMessage(model.message)
                }) { base.setLoader(false) })
    }

    fun getSelectedBatchId(): Int {
        return dataManager.selectedBatchId
    }

    fun fetchBatchCodes(batchId: String?) {
        _batchCodeLiveData.postValue(Resource.loading())
        // Success posts the response code converted to a string, and failure posts the ErrorData;
        // unlike fetchBatchDetail, the batchId is not attached to the error.
        compositeDisposable.add(dataManager.fetchBatchCodes(dataManager.accessToken, batchId).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ model -> _batchCodeLiveData.postValue(Resource.success(model.code.toString())) }) { throwable -> _batchCodeLiveData.postValue(Resource.error(ErrorData(throwable as? RetrofitException))) })
    }

    fun resetNotificationCount() {
        // Clears the stored unread count that saveLoginDetails set from the login details.
        dataManager.unreadCount = 0
    }

    override fun isAuthenticated(): Boolean {
        return base.isAuthenticated()
    }

    override fun handleError(e: RetrofitException?, bundle: Bundle?, apiId: String?) {
        base.handleError(e, bundle, apiId)
    }

    fun hideLoader() {
        base.hideLoader()
    }

    fun showOrgDetails(organizationDetails: OrganizationDetails?) {
        base.showOrgDetails(organizationDetails)
    }

    override fun logEvent(type: Int?, id: String?, name: String?, extra: String?, detail: String?) {
        base.logEvent(type, id, name, extra, detail)
    }

    fun routeGuestLogin(loginDetails: GuestLoginDetails?) {
        base.routeGuestLogin(loginDetails)
    }

    fun routeUserLogin(loginDetails: UserLoginDetails?) {
        base.routeUserLogin(loginDetails)
    }

    fun routeParentLogin(loginDetails: ParentLoginDetails?) {
        base.routeParentLogin(loginDetails)
    }

    override fun getSavedOrganization(): OrganizationDetails? {
        return base.getSavedOrganization()
    }

    fun routeStudentLogin(loginDetails: StudentLoginDetails?) {
        base.routeStudentLogin(loginDetails)
    }

    fun refreshToolbar() {
        base.refreshToolbar()
    }

    fun routeTutorLogin(loginDetails: TutorLoginDetails?) {
        base.routeTutorLogin(loginDetails)
    }

    override fun isFeatureEnabled() : Boolean {
        return base.isFeatureEnabled()
    }

    override fun isNetworkAvailable(): Boolean {
        return base.isNetworkAvailable()
    }

    override fun getUserBase(): UserBaseModel {
        return base.getUserBase()
    }

    override fun isLoggedInUser(): Boolean {
        return base.isLoggedInUser()
    }

    override fun setLoaderVisible(visible: Boolean) {
        base.setLoaderVisible(visible)
    }

    override fun retryOrgDetails() {
        base.retryOrgDetails()
    }

    override fun requestPermissions(vararg permissions: String): Array<rebus.permissionutils.PermissionEnum> {
        return base.requestPermissions(*permissions)
    }

    fun reportError(error: RetrofitException?, bundle: Bundle?, apiId: String?) {
        base.reportError(error, bundle, apiId)
    }

    fun reportErrorWithCode(error: RetrofitException?, bundle: Bundle?, apiId: String?) {
        base.reportErrorWithCode(error, bundle, apiId)
    }

    override fun isSessionValid(): Boolean {
        return base.isSessionValid()
    }

    override fun isOnline(): Boolean {
        return base.isOnline()
    }

    override fun isDbReady(): Boolean {
        return base.isDbReady()
    }

    override fun showToast(message: String?) {
        base.showToast(message)
    }

    override fun setBadgeCount(count: Int?) {
        base.setBadgeCount(count)
    }

    // Only ever posts true. A value other than YES leaves the previous LiveData value in place.
    fun showCategorySelection(organizationDetails: OrganizationDetails) {
        if (organizationDetails.toShowCategorySelection == AppConstants.YesNo.YES.value)
            _showCategoryLiveData.postValue(true)
    }

    // Maps the api id a report carried back to the call that produced it; unknown ids are ignored.
    // The force-update branch needs the bundle and does nothing without it. API_ORG_DETAILS here
    // goes to base.retryOrgDetails rather than using pendingLoginDetails.
    override fun onActionResult(bundle: Bundle?, apiId: String?) {
        when (apiId) {
            "API_ORG_DETAILS" -> retryOrgDetails()
            "API_USER_DETAILS" -> fetchUserDetails()
            "FETCH_BOTTOM_TABS" -> fetchBottomTabs()
            "API_FORCE_UPDATE" -> bundle?.let { checkForceUpdate(it.getString("PARAM_ORG_CODE"), it.getString("PARAM_VERSION_NAME")) }
            "FETCH_WEB_ENGAGE_USER_DATA" -> fetchWebEngageData(bundle?.getString("PARAM_EVENT"))
        }
    }

    // For org details, repeats fetchOrgDetails with the login details kept from the last failure
    // when there are any. FETCH_ROADBLOCKS is handled here but not in onActionResult.
    override fun onRetryRequested(bundle: Bundle?, apiId: String?) {
        when (apiId) {
            "API_ORG_DETAILS" -> if (pendingLoginDetails != null) fetchOrgDetails(pendingLoginDetails!!) else retryOrgDetails()
            "FETCH_ROADBLOCKS" -> fetchRoadblocks()
            "FETCH_BOTTOM_TABS" -> fetchBottomTabs()
            "API_USER_DETAILS" -> fetchUserDetails()
        }
    }

    // Converts each value according to its datatype string before setting it, and sets unknown
    // types as the raw value. A conversion failure, for example "abc" for int, stops the loop, so
    // later items are not set, and the message is logged.
    private fun setWebEngageAttributes(response: WebEngageUserDataResponseModel) {
        try {
            for (item in response.data) {
                val engageUser = WebEngage.get().user()
                when (item.datatype) {
                    "string" -> engageUser.setAttribute(item.key, item.value)
                    "int" -> engageUser.setAttribute(item.key, item.value.toInt())
                    "double" -> engageUser.setAttribute(item.key, item.value.toDouble())
                    "bool" -> engageUser.setAttribute(item.key, item.value.toBoolean())
                    else -> engageUser.setAttribute(item.key, item.value)
                }
            }
            Log.i("HomeScreensViewModel", "getWebEngageUserData: onApiSuccess: WE data attributes set successfully.")
        } catch (e: Exception) {
            Log.e("HomeScreensViewModel", "getWebEngageUserData: ${e.message}")
        }
    }
}
