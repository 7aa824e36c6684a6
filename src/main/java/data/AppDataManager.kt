/*
 * Implements DataManager over one private SharedPreferences file and a Retrofit client. Stored
 * values go through small typed helpers: ints, strings and booleans are stored directly, while
 * objects and lists are stored as Gson JSON strings, and absent keys fall back to a default or
 * null. API methods forward to ApiHelper, which is built lazily on the first network call. Most of
 * them take the token from the caller, while the four URL methods read the stored access token
 * themselves. clearSession removes only the subscriber, offline-item and user-cache keys, so the
 * defaults of those getters take over afterwards.
 */
package data

import android.content.Context
import request.RequestParams
import config.OrgConfig
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.jwplayer.SubscriberData
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.classplus.app.data.model.utm.UtmModel
import co.classplus.app.data.network.ApiHelper
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppDataManager(context: Context) : DataManager {
    /**
     * MODE_PRIVATE keeps the file readable only by this app, and every key below lives in this one
     * file.
     */
    private val prefs = context.getSharedPreferences("classplus_prefs", Context.MODE_PRIVATE)
    /**
     * One Gson instance serves both the stored JSON and Retrofit's converter, so both use the same
     * settings.
     */
    private val gson = Gson()

    /**
     * Built on first use, so OrgConfig.apiBaseUrl, and the system property behind it, is read once
     * at that moment; later changes to the property do not reach this client. Retrofit rejects a
     * base URL that does not end in a slash.
     */
    private val api: ApiHelper by lazy {
        Retrofit.Builder()
                .baseUrl(OrgConfig.apiBaseUrl)
                .client(OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
                .build()
                .create(ApiHelper::class.java)
    }

    /**
     * Defaults to -1 unless the caller passes another value; the getters below choose 0 for
     * counts, tab index and several flags, and keep -1 for ids and a few int flags.
     */
    private fun int(key: String, default: Int = -1) = prefs.getInt(key, default)
    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after a write sees the new value.
     */
    private fun put(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    private fun str(key: String): String? = prefs.getString(key, null)
    /**
     * SharedPreferences treats a null string as removal, so writing null makes the key absent and
     * the next read falls back to its default.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun bool(key: String, default: Boolean) = prefs.getBoolean(key, default)
    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    /**
     * Returns null when the key is absent. The TypeToken carries the full generic type, so Gson
     * rebuilds, say, HashMap<Long, String> with Long keys instead of a raw map. Malformed stored
     * JSON makes Gson throw.
     */
    private fun <T> fromJson(key: String, type: TypeToken<T>): T? = str(key)?.let { gson.fromJson(it, type.type) }
    /**
     * A null value stores null, which removes the key, so the matching getter returns its default
     * or null next time. Example: a map {5L to "Fees"} is written as {"5":"Fees"} and read back
     * with the key 5L.
     */
    private fun toJson(key: String, value: Any?) = put(key, value?.let { gson.toJson(it) })

    override fun getAccessToken() = str("accessToken")
    override fun setAccessToken(accessToken: String?) = put("accessToken", accessToken)
    override fun getAppMode() = int("appMode", 0)
    override fun setAppMode(appMode: Int) = put("appMode", appMode)
    override fun getSelectedTabIndex() = int("selectedTabIndex", 0)
    override fun setSelectedTabIndex(index: Int) = put("selectedTabIndex", index)
    override fun getSelectedBatchId() = int("selectedBatchId")
    override fun setSelectedBatchId(batchId: Int) = put("selectedBatchId", batchId)
    override fun getUserId() = int("userId")
    override fun setUserId(userId: Int) = put("userId", userId)
    override fun getLastLoggedInUserId() = int("lastLoggedInUserId")
    override fun setLastLoggedInUserId(userId: Int) = put("lastLoggedInUserId", userId)
    override fun getUserType() = int("userType")
    override fun setUserType(userType: Int) = put("userType", userType)
    override fun getTutorId() = int("tutorId")
    override fun setTutorId(tutorId: Int) = put("tutorId", tutorId)
    override fun getStudentId() = int("studentId")
    override fun setStudentId(studentId: Int) = put("studentId", studentId)
    override fun getParentId() = int("parentId")
    override fun setParentId(parentId: Int) = put("parentId", parentId)
    override fun getGuestId() = int("guestId")
    override fun setGuestId(guestId: Int) = put("guestId", guestId)
    override fun getPremiumType() = int("premiumType")
    override fun setPremiumType(premiumType: Int) = put("premiumType", premiumType)
    override fun getPremiumStatus() = int("premiumStatus")
    override fun setPremiumStatus(premiumStatus: Int) = put("premiumStatus", premiumStatus)
    /**
     * Defaults to 0, the YesNo.NO value, while isReviewer below defaults to -1, so a comparison
     * with NO gives different results for the two when nothing is stored.
     */
    override fun getIsSubAdmin() = int("isSubAdmin", 0)
    override fun setIsSubAdmin(isSubAdmin: Int) = put("isSubAdmin", isSubAdmin)
    override fun getIsReviewer() = int("isReviewer")
    override fun setIsReviewer(isReviewer: Int) = put("isReviewer", isReviewer)
    override fun getIsTrialSessionActive() = int("isTrialSessionActive", 0)
    override fun setIsTrialSessionActive(isTrialSessionActive: Int) = put("isTrialSessionActive", isTrialSessionActive)
    override fun getRenewedFlag() = int("renewedFlag", 0)
    override fun setRenewedFlag(renewedFlag: Int) = put("renewedFlag", renewedFlag)
    override fun getStoreFlag() = int("storeFlag", 0)
    override fun setStoreFlag(storeFlag: Int) = put("storeFlag", storeFlag)
    override fun getUserName() = str("userName")
    override fun setUserName(userName: String?) = put("userName", userName)
    override fun getUserPhone() = str("userPhone")
    override fun setUserPhone(userPhone: String?) = put("userPhone", userPhone)
    override fun getUserEmail() = str("userEmail")
    override fun setUserEmail(userEmail: String?) = put("userEmail", userEmail)
    override fun getUserBio() = str("userBio")
    override fun setUserBio(userBio: String?) = put("userBio", userBio)
    override fun getUserDob() = str("userDob")
    override fun setUserDob(userDob: String?) = put("userDob", userDob)
    override fun getImageUrl() = str("imageUrl")
    override fun setImageUrl(imageUrl: String?) = put("imageUrl", imageUrl)
    override fun getOrgName() = str("orgName")
    override fun setOrgName(orgName: String?) = put("orgName", orgName)
    override fun getOrgCreatedDate() = str("orgCreatedDate")
    override fun setOrgCreatedDate(orgCreatedDate: String?) = put("orgCreatedDate", orgCreatedDate)
    override fun getPremiumExpiry() = str("premiumExpiry")
    override fun setPremiumExpiry(premiumExpiry: String?) = put("premiumExpiry", premiumExpiry)
    /**
     * Raw JSON text stored as given; nothing here parses it.
     */
    override fun getChildrenJson() = str("childrenJson")
    override fun setChildrenJson(childrenJson: String?) = put("childrenJson", childrenJson)
    override fun getParentsJson() = str("parentsJson")
    override fun setParentsJson(parentsJson: String?) = put("parentsJson", parentsJson)
    override fun getVoiceNote() = bool("voiceNote", false)
    override fun setVoiceNote(enabled: Boolean) = put("voiceNote", enabled)
    override fun getNotificationStatus() = bool("notificationStatus", false)
    override fun setNotificationStatus(enabled: Boolean) = put("notificationStatus", enabled)
    override fun getUnreadCount() = int("unreadCount", 0)
    override fun setUnreadCount(unreadCount: Int) = put("unreadCount", unreadCount)
    override fun getSessionCount() = int("sessionCount", 0)
    override fun setSessionCount(sessionCount: Int) = put("sessionCount", sessionCount)
    /**
     * Stored as a long with a default of 0; only this pair uses the long calls, directly on prefs.
     */
    override fun getOfflineDeletionStartTime() = prefs.getLong("offlineDeletionStartTime", 0L)
    override fun setOfflineDeletionStartTime(time: Long) = prefs.edit().putLong("offlineDeletionStartTime", time).apply()
    override fun isVideoAutoPlay() = bool("videoAutoPlay", false)
    override fun setVideoAutoPlay(enabled: Boolean) = put("videoAutoPlay", enabled)
    override fun isDownloadEnabled() = bool("downloadEnabled", false)
    override fun setDownloadEnabled(enabled: Boolean) = put("downloadEnabled", enabled)
    override fun isOfflineSyncEnabled() = bool("offlineSyncEnabled", false)
    override fun setOfflineSyncEnabled(enabled: Boolean) = put("offlineSyncEnabled", enabled)

    /**
     * Written on its own; saveUtmData does not touch this flag.
     */
    override fun setUtmSent(sent: Boolean) = put("utmSent", sent)
    /**
     * Two separate edits: a null model removes utmData while orgCode is still written, and the
     * other way round.
     */
    override fun saveUtmData(utmModel: UtmModel?, orgCode: String?) {
        toJson("utmData", utmModel)
        put("utmOrgCode", orgCode)
    }

    /**
     * Defaults to true, so before any save, and again after clearSession, the subscriber data
     * counts as empty.
     */
    override fun isSubscriberDataEmpty() = bool("subscriberDataEmpty", true)
    override fun isSubscriberSyncNeeded() = bool("subscriberSyncNeeded", false)
    override fun setSubscriberSyncNeeded(needed: Boolean) = put("subscriberSyncNeeded", needed)
    override fun getSubscriberJson() = str("subscriberJson")
    /**
     * One editor writes the JSON and the empty flag together, so a single apply() carries both.
     */
    override fun saveSubscriberData(json: String?, isEmpty: Boolean) =
            prefs.edit().putString("subscriberJson", json).putBoolean("subscriberDataEmpty", isEmpty).apply()

    /**
     * Copied into a new set because Android forbids changing the set that getStringSet returns;
     * null when the key is absent.
     */
    override fun appSharingIds(): HashSet<String>? = prefs.getStringSet("appSharingIds", null)?.let { HashSet(it) }
    /**
     * Passing null removes the key, after which appSharingIds returns null.
     */
    override fun saveAppSharingIds(ids: HashSet<String>?) = prefs.edit().putStringSet("appSharingIds", ids).apply()

    /**
     * Stored as JSON under userCacheMap; clearSession removes it together with cachedUserIndex.
     */
    override fun setUserCacheMap(map: HashMap<String, String>?) = toJson("userCacheMap", map)
    override fun setCachedUserIndex(index: Int) = put("cachedUserIndex", index)

    /**
     * Leaves the profile, org and settings keys in place. Afterwards isSubscriberDataEmpty reads
     * true, isSubscriberSyncNeeded reads false, getSubscriberJson returns null and offlineItems
     * emits an empty list.
     */
    override fun clearSession() = prefs.edit()
            .remove("userCacheMap").remove("cachedUserIndex")
            .remove("subscriberJson").remove("subscriberDataEmpty").remove("subscriberSyncNeeded")
            .remove("offlineItems").apply()

    /**
     * Never null: an absent key yields a new empty map, and changes to that map persist only
     * through setRoadblockCategoryMap.
     */
    override fun getRoadblockCategoryMap() =
            fromJson("roadblockCategoryMap", object : TypeToken<HashMap<Long, String>>() {}) ?: HashMap()
    override fun setRoadblockCategoryMap(map: HashMap<Long, String>?) = toJson("roadblockCategoryMap", map)

    /**
     * Same pattern: an empty list when the key is absent, and a freshly parsed list on each call.
     */
    override fun getHelpVideos() = fromJson("helpVideos", object : TypeToken<ArrayList<HelpVideoData>>() {}) ?: ArrayList()
    override fun setHelpVideos(helpVideos: ArrayList<HelpVideoData>?) = toJson("helpVideos", helpVideos)

    /**
     * Unlike the two getters above, returns null when nothing is saved, as getSavedOrganization
     * does.
     */
    override fun orgSettings() = fromJson("orgSettings", object : TypeToken<OrgSettingsResponse>() {})
    override fun setOrgSettings(orgSettings: OrgSettingsResponse?) = toJson("orgSettings", orgSettings)

    override fun getSavedOrganization() = fromJson("organization", object : TypeToken<OrganizationDetails>() {})
    override fun saveOrganization(organizationDetails: OrganizationDetails?) = toJson("organization", organizationDetails)

    /**
     * fromCallable defers the read and parse until subscription, on whatever scheduler subscribes.
     * It emits one list and completes, or delivers a parse failure as onError.
     */
    override fun offlineItems(): Observable<ArrayList<SubscriberData>> = Observable.fromCallable {
        fromJson("offlineItems", object : TypeToken<ArrayList<SubscriberData>>() {}) ?: ArrayList()
    }
    /**
     * Overwrites the whole list, so adding one item means reading offlineItems, appending and
     * saving again.
     */
    override fun saveOfflineItems(items: ArrayList<SubscriberData>?) = toJson("offlineItems", items)

    /**
     * The first API method called here triggers the lazy Retrofit build.
     */
    override fun fetchUserDetails(token: String?) = api.fetchUserDetails(token)
    override fun fetchOrgDetails(token: String?) = api.fetchOrgDetails(token)
    override fun fetchBottomTabs(token: String?) = api.fetchBottomTabs(token)
    override fun fetchRoadblocks(token: String?, userId: Int, orgId: Int, userType: String?, isInternational: Boolean) =
            api.fetchRoadblocks(token, userId, orgId, userType, isInternational)
    override fun fetchFeedback(token: String?, course: String?) = api.fetchFeedback(token, course)
    override fun fetchGateways(token: String?, param: String?) = api.fetchGateways(token, param)
    override fun fetchDynamicCards(token: String?) = api.fetchDynamicCards(token)
    override fun fetchSurveys(token: String?) = api.fetchSurveys(token)
    /**
     * execute() runs the call on the calling thread. It returns the Response for any HTTP status,
     * so the caller checks isSuccessful, and it throws IOException on a network failure.
     */
    override fun requestSessionToken(token: String?, params: RequestParams) = api.requestSessionToken(token, params).execute()
    override fun applyCoupon(token: String?, params: RequestParams) = api.applyCoupon(token, params)
    override fun placeOrderApi(token: String?, cartId: String?, params: RequestParams) = api.placeOrder(token, cartId, params)
    override fun fetchTrialClass(token: String?, sessionId: Int) = api.fetchTrialClass(token, sessionId)
    override fun fetchBatchDetails(token: String?, batchId: String?, selectedBatchId: Int?) =
            api.fetchBatchDetails(token, batchId, selectedBatchId)
    override fun fetchBatchCodes(token: String?, batchId: String?) = api.fetchBatchCodes(token, batchId)
    override fun fetchWebEngageData(token: String?, event: String?) = api.fetchWebEngageData(token, event)
    /**
     * Sends no token, only the org code and the version name.
     */
    override fun checkForceUpdateApi(orgCode: String?, versionName: String?) = api.checkForceUpdate(orgCode, versionName)
    override fun fetchUserActions(token: String?) = api.fetchUserActions(token)
    override fun sendUpdateApi(token: String?, value: String?) = api.sendUpdate(token, value)
    override fun submitFeedbackApi(token: String?, feedback: String?, batchId: Int?) = api.submitFeedback(token, feedback, batchId)
    override fun postSubscriberUpdate(token: String?, params: RequestParams) = api.postSubscriberUpdate(token, params)
    /**
     * accessToken here is the stored value, read at each call, so a token saved after login
     * applies to later calls; callers cannot pass a different one.
     */
    override fun getRequest(url: String?) = api.getRequest(accessToken, url)
    override fun putRequest(url: String?) = api.putRequest(accessToken, url)
    override fun postRequest(url: String?) = api.postRequest(accessToken, url)
    override fun deleteRequest(url: String?) = api.deleteRequest(accessToken, url)
    /**
     * Sends no token at all, only the params.
     */
    override fun graphRequest(params: RequestParams) = api.graphRequest(params)
    override fun getSmsDetails(token: String?) = api.getSmsDetails(token)
    override fun getLiveData(token: String?) = api.getLiveData(token)
    override fun rechargeLive(token: String?, params: RequestParams) = api.rechargeLive(token, params)
    override fun rechargeSms(token: String?, params: RequestParams) = api.rechargeSms(token, params)
    /**
     * Paging values pass through unchanged, and batchCode, batchId and search go out as given,
     * null included.
     */
    override fun fetchHomeworks(token: String?, batchCode: String?, batchId: Int?, search: String?, offset: Int, limit: Int) =
            api.fetchHomeworks(token, batchCode, batchId, search, offset, limit)
}
