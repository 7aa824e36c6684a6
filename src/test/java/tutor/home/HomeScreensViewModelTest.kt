/*
 * Tests HomeScreensViewModel, built from the application's view model factory, against a
 * StubApiServer with API retries set to zero. Each test calls view model methods, then reads their
 * LiveData, the data manager and the server's recorded state. await polls until a value exists
 * that is not a LOADING Resource, and seen collects every emission through observeForever. The
 * cases cover login routing, errors with retry and logout, the server-backed loads, coupons and
 * orders, deeplinks, progress and offline sync, WebEngage attributes, app sharing and stored
 * settings.
 */
package tutor.home

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.RuntimeEnvironment
import request.RequestParams
import homework.BatchDetailsActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.antmedia.TrialLiveClassData
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.jwplayer.SubscriberData
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.ui.base.BaseController
import co.classplus.app.ui.base.Status
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.classplus.app.ui.common.offline.manager.OfflineManager
import com.webengage.sdk.android.WebEngage
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rebus.permissionutils.PermissionEnum
import base.Resource
import server.StubApiServer

/**
 * Also used by HomeActivityTest in this package. Each round idles the main looper and sleeps 20 ms
 * until the condition holds or 5 s pass, then asserts it once more.
 */
internal fun until(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!cond() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("timed out", cond())
}

private fun <T> LiveData<T>.await(): T {
    // A value that is not a Resource is done as soon as it is non-null; a Resource must have left
    // LOADING.
    until { value.let { it != null && (it as? Resource<*>)?.status != Status.LOADING } }
    return value!!
}

/**
 * The observer is never removed, so the list keeps growing for the rest of the test; LiveData also
 * hands it the current value if one is set.
 */
private fun <T> LiveData<T>.seen() = ArrayList<T>().also { list -> observeForever { list.add(it) } }

@RunWith(RobolectricTestRunner::class)
class HomeScreensViewModelTest {
    private lateinit var server: StubApiServer
    private lateinit var app: ClassplusApplication
    private lateinit var vm: HomeScreensViewModel
    private val dm get() = app.dataManager

    @Before
    fun setUp() {
        server = StubApiServer.start()
        app = RuntimeEnvironment.getApplication() as ClassplusApplication
        // A static on ClassplusApplication, so it is set for every test before the view model is
        // built.
        ClassplusApplication.apiRetryCount = 0
        dm.accessToken = "tok-tutor-1"
        vm = app.viewModelFactory.create(HomeScreensViewModel::class.java)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun userDetailsRouteTheLoginAndLoadTheOrg() {
        dm.userId = 101
        // The stored last-logged-in id differs from the current one, and the routing answers with
        // a ClearSession notice and stores 101 in both fields.
        dm.lastLoggedInUserId = 102
        vm.fetchUserDetails()
        assertEquals("Asha Rao", (vm.userLoginLiveData.await().data as TutorLoginDetails).user.name)
        assertEquals(Status.SUCCESS, vm.orgDetailsLiveData.value!!.status)
        assertTrue(vm.orgReadyLiveData.value!! && vm.showCategoryLiveData.value!!)
        assertEquals(2, vm.toolbarItemsLiveData.value!!.data!!.size)
        assertTrue(vm.base.noticeLiveData.value is BaseController.Event.Notice.ClearSession)
        // Tutor id 11 and unread count 3 come from the server's answer.
        assertEquals(listOf(101, 101, 11, 3), listOf(dm.userId, dm.lastLoggedInUserId, dm.tutorId, dm.unreadCount))
        assertTrue(dm.voiceNote && dm.notificationStatus && vm.isDownloadAllowed() && !vm.isOfflineSyncAllowed())
    }

    @Test
    fun errorsLogOutWhenUnauthorisedAndElseOfferARetry() {
        dm.accessToken = "tok-unknown"
        vm.fetchUserDetails()
        // An unknown token is cleared, and userDataLiveData ends in ERROR.
        until { dm.accessToken == null && vm.userDataLiveData.value?.status == Status.ERROR }
        assertTrue(vm.base.noticeLiveData.value is BaseController.Event.Notice.ClearSession)

        dm.accessToken = "tok-tutor-1"
        val errors = vm.base.errorLiveData.seen()
        // Renaming the server's org makes the check fail; the name is restored before errors[0] is
        // retried, so the retried call succeeds.
        server.org.addProperty("orgCode", "renamed")
        vm.checkForceUpdate("wfhiy", "0.9")
        until { errors.size == 1 && vm.forceUpdateLiveData.value?.isSuccess == false }
        server.org.addProperty("orgCode", "wfhiy")
        vm.base.retry(errors[0])
        until { vm.forceUpdateLiveData.value?.isSuccess == true }
        assertEquals(1, vm.forceUpdateLiveData.value!!.data!!.isForceUpdate)

        // With the server down every call fails, and each retry adds one more error; the retried
        // WebEngage call keeps its "purchase" event in the bundle.
        server.shutdown()
        vm.fetchWebEngageData("purchase")
        until { errors.size == 2 }
        vm.base.retry(errors[1])
        until { errors.size == 3 }
        assertEquals("purchase", errors[2].bundle!!.getString("PARAM_EVENT"))
        vm.fetchOrgDetails(TutorLoginDetails())
        until { errors.size == 4 }
        assertEquals("API_ORG_DETAILS", errors[3].apiId)
        vm.base.retry(errors[3])
        until { errors.size == 5 }
        // Only the fifth error, from retrying the org-details failure, is marked as not retryable.
        assertEquals(listOf(true, true, true, true, false), errors.map { it.canRetry })
    }

    @Test
    fun loadsAnswerFromTheServer() {
        dm.userId = 101
        dm.userType = 3
        vm.fetchBottomTabs()
        vm.fetchRoadblocks()
        vm.fetchFeedback()
        vm.fetchGateways(null)
        vm.fetchDynamicCards()
        vm.fetchSurveys()
        vm.fetchUserActions()
        vm.sendUpdate("v2")
        vm.fetchBatchCodes("11")
        // All ten loads start before the first await, so each LiveData is checked once it settles.
        vm.fetchTrialClass(TrialLiveClassData("71", "c-9"))
        assertEquals(listOf("Home", "Batches", "Recharge"), vm.bottomTabsLiveData.await().data!!.data!!.tabs!!.map { it.name })
        assertEquals(0, dm.isReviewer)
        assertEquals(7, vm.roadblockLiveData.await().data!!.data!!.single().roadblockCategoryId)
        assertEquals(3, vm.feedbackLiveData.await().data!!.customerFeedbackModel!!.options!!.size)
        assertEquals(listOf("RAZORPAY", "PAYTM"), vm.gatewaysLiveData.await().data!!.gateways!!.map { it.code })
        assertEquals("Recharge live credits", vm.dynamicCardsLiveData.await().data!!.data!!.single().title)
        assertEquals("Tutor tools survey", vm.surveysLiveData.await().data!!.title)
        assertEquals("3 unread, 1 actions", vm.userActionLiveData.await().data!!.message)
        assertEquals("Update 'v2' received (1)", vm.updateLiveData.await().data!!.message)
        assertEquals("BATCH01", vm.batchCodeLiveData.await().data)
        assertEquals("c-9", vm.trialClassLiveData.await().data!!.courseId)

        // With "502" the feedback call fails, leaving the LiveData in ERROR.
        vm.fetchFeedback("502")
        until { vm.feedbackLiveData.value!!.status == Status.ERROR }
        dm.selectedBatchId = 12
        // A null id uses the stored selectedBatchId 12, which the server resolves to BATCH02.
        vm.fetchBatchDetail(null)
        assertEquals("BATCH02", vm.batchLookupLiveData.await().data)
        vm.fetchBatchDetail("99")
        until { vm.batchLookupLiveData.value!!.status == Status.ERROR }
        // The failed lookup keeps the requested id as its data, alongside the 404 error.
        assertEquals("99", vm.batchLookupLiveData.value!!.data)
        assertEquals(404, vm.batchLookupLiveData.value!!.error!!.code)
    }

    @Test
    fun couponOrderSessionAndFeedback() {
        vm.fetchUserDetails()
        vm.orgReadyLiveData.await()
        val order = vm.buildOrderPayload(arrayListOf(501), null, 900, "SAVE10", 1, -1, null, arrayListOf(1, 2), "", "app://done", null, "#fff").json
        // The built payload leaves out these four fields for the given arguments, keeps
        // installment numbers as a JSON array and sets the international flag to "0".
        assertFalse(listOf("deliveryAddressId", "installmentId", "gatewayCode", "paymentMethod").any { order.has(it) })
        assertEquals("[1,2]", order["installmentNumbers"].toString())
        assertEquals("0", order["isInternationalPayment"].asString)
        vm.applyCoupon("SAVE10", arrayListOf("501"))
        assertEquals(100, vm.couponLiveData.await().data!!.discount)
        vm.placeOrder("c1", "RAZORPAY", arrayListOf(501), null, 900, "SAVE10", 1, 5, "app://done", 2, arrayListOf(1), "upi", "#fff")
        assertEquals(900, vm.cartLiveData.await().data!!.amount)
        vm.fetchSessionToken()
        // The session token is kept on ClassplusApplication, not in LiveData, so it is polled
        // directly.
        until { ClassplusApplication.sessionToken == "sess-101-1" }

        val loader = vm.base.loaderLiveData.seen()
        vm.submitFeedback("Great")
        until { vm.base.messageLiveData.value == "Thanks for your feedback, Asha Rao" }
        // The loader is shown and then hidden once around the submit, and the server stores the
        // feedback with a JSON null batchId.
        assertEquals(listOf(true, false), loader)
        assertTrue(server.state.getAsJsonArray("feedbacks")[0].asJsonObject["batchId"].isJsonNull)
    }

    @Test
    fun deeplinksRequestTheirUrlOrOpenTheGraphAnswer() {
        val messages = vm.base.messageLiveData.seen()
        // Each method sends one request to the deeplink's path and adds one message; waiting after
        // each call keeps the messages in call order.
        for ((i, method) in listOf("GET", "POST", "PUT", "DELETE").withIndex()) {
            vm.handleDeeplink(DeeplinkModel().apply { paramOne = method; paramTwo = "actions/notify" }, app)
            until { messages.size == i + 1 }
        }
        assertEquals(listOf("Notifications are on", "actions/notify: 1 request(s)", "Updated actions/notify", "Deleted actions/notify"), messages)
        // A GRAPH deeplink sends the query with its variables and opens BatchDetailsActivity for
        // the batch code in the answer.
        vm.handleDeeplink(DeeplinkModel().apply {
            paramOne = "GRAPH"; paramTwo = "query { batch(code: \$code) }"; variables = RequestParams().apply { put("code", "BATCH01") }
        }, app)
        until { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(BatchDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("BATCH01", intent.getStringExtra("PARAM_BATCH_CODE"))
        // An OPEN deeplink with no path ends with the loader hidden.
        vm.handleDeeplink(DeeplinkModel().apply { paramOne = "OPEN" }, app)
        until { vm.base.loaderLiveData.value == false }
    }

    @Test
    fun progressSyncsAttributesAndAppSharing() {
        val progress = """{"courseId":1,"contentId":7,"activityType":"count","sourceType":2,"duration":30}"""
        dm.saveSubscriberData(progress, false)
        dm.setSubscriberSyncNeeded(true)
        vm.syncSubscriberData()
        // The first sync clears the stored data and the sync-needed flag; the second runs with
        // only the data saved, and the server records two updates.
        until { dm.isSubscriberDataEmpty && !dm.isSubscriberSyncNeeded }
        dm.saveSubscriberData(progress, false)
        vm.syncSubscriberData()
        until { dm.isSubscriberDataEmpty }
        val posted = server.state.getAsJsonArray("subscriberUpdates").apply { assertEquals(2, size()) }.last().asJsonObject
        assertEquals(7, posted["contentId"].asInt)
        // The posted update keeps contentId but leaves out duration.
        assertFalse(posted.has("duration"))

        val offline = OfflineManager()
        dm.saveOfflineItems(arrayListOf(SubscriberData().apply { contentId = 8; activityType = "watch" }, SubscriberData()))
        vm.syncOfflineItems(offline)
        // One of the two offline items is synced, and one stays stored.
        until { dm.offlineItems().blockingFirst().size == 1 }
        assertEquals(8, offline.syncedItems.single().contentId)

        vm.fetchWebEngageData("app_open")
        until { WebEngage.get().user().getAttribute("name") == "Asha Rao" }
        assertEquals(3, WebEngage.get().user().getAttribute("type"))

        val org = OrganizationDetails().apply { appSharingDataList = arrayListOf(AppSharingData().apply { appId = "a" }, AppSharingData().apply { appId = "b" }) }
        // Each call with the same org moves to the next app-sharing entry, "a" first and then "b".
        vm.storeAppSharingData(org)
        assertEquals("a", vm.appSharingLiveData.await().data!!.appId)
        vm.storeAppSharingData(org)
        until { vm.appSharingLiveData.value!!.data!!.appId == "b" }
    }

    @Test
    fun storedValuesAndControllerAnswers() {
        vm.saveTabIndex(2)
        assertEquals(2, vm.getSelectedTab())
        assertFalse(vm.isLoggedInMode())
        dm.accessToken = "tok-student-1"
        vm.fetchUserDetails()
        vm.userLoginLiveData.await()
        // After a student login loads, all four checks hold.
        assertTrue(vm.isLoggedInMode() && vm.isLoggedInUser() && vm.isDbReady() && vm.isNetworkAvailable())
        assertEquals("Meena Kumar", vm.buildStudentDetails().parents!!.single().name)
        vm.refreshCourseProgress(4)
        assertEquals(4, app.appComponent.courseCount)
        vm.resetNotificationCount()
        assertEquals(0, dm.unreadCount)
        // Only permissions not yet granted are returned, so the result is empty after CAMERA is
        // granted.
        assertArrayEquals(arrayOf(PermissionEnum.CAMERA), vm.requestPermissions("android.permission.CAMERA"))
        shadowOf(app).grantPermissions("android.permission.CAMERA")
        assertEquals(0, vm.requestPermissions("android.permission.CAMERA").size)
        vm.logout()
        assertFalse(vm.isAuthenticated() || vm.isLoggedInMode())
    }
}
