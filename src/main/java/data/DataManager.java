/*
 * Contract for everything presenters read from storage or fetch from the server: paired getters
 * and setters for persisted session, profile and setting values, stored objects and lists, and
 * Rx-returning API calls. BasePresenter holds an instance and passes it to LogoutHelper on a 401.
 * AppDataManager implements it with SharedPreferences for storage and Retrofit for the network, so
 * setters return nothing and getters fall back to defaults for keys never written.
 */
package data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import request.RequestParams;
import co.classplus.app.data.model.antmedia.TrialClassResponseModel;
import co.classplus.app.data.model.base.ActiveSurveyResponseModel;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.base.ForceUpdateModel;
import co.classplus.app.data.model.base.GraphResponseModel;
import co.classplus.app.data.model.base.SessionResponseModel;
import co.classplus.app.data.model.batch.BatchCodeModel;
import co.classplus.app.data.model.bundlerecommendation.GatewaysResponseModel;
import co.classplus.app.data.model.bundlerecommendation.PlaceOrderResponseModel;
import co.classplus.app.data.model.common.InAppRoadblockResponseModel;
import co.classplus.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel;
import co.classplus.app.data.model.feedback.CustomerFeedbackResponseModel;
import co.classplus.app.data.model.homework.HomeworkListResponseModel;
import co.classplus.app.data.model.jwplayer.HelpVideoData;
import co.classplus.app.data.model.jwplayer.SubscriberData;
import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel;
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails;
import co.classplus.app.data.model.sms.SmsDetailsModel;
import co.classplus.app.data.model.splash.OrgSettingsResponse;
import co.classplus.app.data.model.tabs.BottomTabsResponse;
import co.classplus.app.data.model.user.WebEngageUserDataResponseModel;
import co.classplus.app.data.model.utm.UtmModel;
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel;
import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.Response;

/** The app's stored values (SharedPreferences) and its API calls. Ids read -1 when none is stored. */
public interface DataManager {

    /**
     * Null until set; the four URL request methods below read this value themselves.
     */
    String getAccessToken();
    void setAccessToken(String accessToken);

    /**
     * Defaults to 0 in AppDataManager, not -1.
     */
    int getAppMode();
    void setAppMode(int appMode);

    int getSelectedTabIndex();
    void setSelectedTabIndex(int index);

    int getSelectedBatchId();
    void setSelectedBatchId(int batchId);

    int getUserId();
    void setUserId(int userId);

    int getLastLoggedInUserId();
    void setLastLoggedInUserId(int userId);

    /**
     * AppConstants.UserType values run from 1 to 4, so the unset value of -1 matches none of them.
     */
    int getUserType();
    void setUserType(int userType);

    int getTutorId();
    void setTutorId(int tutorId);

    int getStudentId();
    void setStudentId(int studentId);

    int getParentId();
    void setParentId(int parentId);

    int getGuestId();
    void setGuestId(int guestId);

    /**
     * premiumType and premiumStatus read -1 when unset.
     */
    int getPremiumType();
    void setPremiumType(int premiumType);

    int getPremiumStatus();
    void setPremiumStatus(int premiumStatus);

    int getIsSubAdmin();
    void setIsSubAdmin(int isSubAdmin);

    /**
     * An unset value reads -1, which is neither YesNo value, while isSubAdmin above reads 0.
     */
    int getIsReviewer();
    void setIsReviewer(int isReviewer);

    int getIsTrialSessionActive();
    void setIsTrialSessionActive(int isTrialSessionActive);

    int getRenewedFlag();
    void setRenewedFlag(int renewedFlag);

    int getStoreFlag();
    void setStoreFlag(int storeFlag);

    /**
     * String getters return null for keys never written or set to null.
     */
    String getUserName();
    void setUserName(String userName);

    String getUserPhone();
    void setUserPhone(String userPhone);

    String getUserEmail();
    void setUserEmail(String userEmail);

    String getUserBio();
    void setUserBio(String userBio);

    String getUserDob();
    void setUserDob(String userDob);

    String getImageUrl();
    void setImageUrl(String imageUrl);

    String getOrgName();
    void setOrgName(String orgName);

    String getOrgCreatedDate();
    void setOrgCreatedDate(String orgCreatedDate);

    String getPremiumExpiry();
    void setPremiumExpiry(String premiumExpiry);

    /**
     * Holds JSON text as a plain string; parsing is left to callers.
     */
    String getChildrenJson();
    void setChildrenJson(String childrenJson);

    String getParentsJson();
    void setParentsJson(String parentsJson);

    /**
     * Boolean settings default to false when never written.
     */
    boolean getVoiceNote();
    void setVoiceNote(boolean enabled);

    boolean getNotificationStatus();
    void setNotificationStatus(boolean enabled);

    /**
     * Counts default to 0.
     */
    int getUnreadCount();
    void setUnreadCount(int unreadCount);

    int getSessionCount();
    void setSessionCount(int sessionCount);

    /**
     * Defaults to 0 when unset; the unit is whatever the caller stores.
     */
    long getOfflineDeletionStartTime();
    void setOfflineDeletionStartTime(long time);

    boolean isVideoAutoPlay();
    void setVideoAutoPlay(boolean enabled);

    boolean isDownloadEnabled();
    void setDownloadEnabled(boolean enabled);

    boolean isOfflineSyncEnabled();
    void setOfflineSyncEnabled(boolean enabled);

    void setUtmSent(boolean sent);
    /**
     * In AppDataManager a null utmModel clears the stored model, while orgCode is saved either
     * way.
     */
    void saveUtmData(UtmModel utmModel, String orgCode);

    /**
     * Reads true until saveSubscriberData stores false, and again after clearSession.
     */
    boolean isSubscriberDataEmpty();
    boolean isSubscriberSyncNeeded();
    void setSubscriberSyncNeeded(boolean needed);
    String getSubscriberJson();
    /**
     * Saves the JSON and the empty flag together in one edit.
     */
    void saveSubscriberData(String json, boolean isEmpty);

    /** Null when none was saved. */
    HashSet<String> appSharingIds();
    /**
     * A null set removes the stored ids.
     */
    void saveAppSharingIds(HashSet<String> ids);

    void setUserCacheMap(HashMap<String, String> map);
    void setCachedUserIndex(int index);

    /** Clears the session's cached data (user cache, cached user index, subscriber data, offline items); keeps the token. */
    void clearSession();

    /**
     * Never null in AppDataManager: an empty map comes back when nothing is stored.
     */
    HashMap<Long, String> getRoadblockCategoryMap();
    void setRoadblockCategoryMap(HashMap<Long, String> map);

    /**
     * Never null: an empty list comes back when nothing is stored.
     */
    ArrayList<HelpVideoData> getHelpVideos();
    void setHelpVideos(ArrayList<HelpVideoData> helpVideos);

    /**
     * May return null when nothing is saved.
     */
    OrgSettingsResponse orgSettings();
    void setOrgSettings(OrgSettingsResponse orgSettings);

    OrganizationDetails getSavedOrganization();
    void saveOrganization(OrganizationDetails organizationDetails);

    /**
     * Reads lazily on subscription and emits one list, which is empty when none is stored.
     */
    Observable<ArrayList<SubscriberData>> offlineItems();
    /**
     * Replaces the whole stored list; null removes it.
     */
    void saveOfflineItems(ArrayList<SubscriberData> items);

    // API; token is the access token

    Single<RequestParams> fetchUserDetails(String token);

    /**
     * Adding the subscription's Disposable to the presenter's CompositeDisposable lets onDetach
     * dispose it.
     */
    Single<OrgDetailsResponse> fetchOrgDetails(String token);

    Single<BottomTabsResponse> fetchBottomTabs(String token);

    /**
     * userType is a string here, while getUserType stores an int.
     */
    Single<InAppRoadblockResponseModel> fetchRoadblocks(String token, int userId, int orgId, String userType, boolean isInternational);

    Single<CustomerFeedbackResponseModel> fetchFeedback(String token, String course);

    Single<GatewaysResponseModel> fetchGateways(String token, String param);

    Single<DynamicCardCommonResponseModel> fetchDynamicCards(String token);

    Single<ActiveSurveyResponseModel> fetchSurveys(String token);

    /** Blocking: run it off the main thread. */
    Response<SessionResponseModel> requestSessionToken(String token, RequestParams params) throws java.io.IOException;

    Single<CourseCouponApplyModel> applyCoupon(String token, RequestParams params);

    Single<PlaceOrderResponseModel> placeOrderApi(String token, String cartId, RequestParams params);

    Single<TrialClassResponseModel> fetchTrialClass(String token, int sessionId);

    /**
     * selectedBatchId may be null; AppDataManager passes it to the API unchanged.
     */
    Single<BatchCodeModel> fetchBatchDetails(String token, String batchId, Integer selectedBatchId);

    Single<BatchCodeModel> fetchBatchCodes(String token, String batchId);

    Single<WebEngageUserDataResponseModel> fetchWebEngageData(String token, String event);

    /**
     * Sends no token; graphRequest is the only other call here without one.
     */
    Single<ForceUpdateModel> checkForceUpdateApi(String orgCode, String versionName);

    Single<BaseResponseModel> fetchUserActions(String token);

    Single<BaseResponseModel> sendUpdateApi(String token, String value);

    /**
     * batchId is a boxed Integer and may be null.
     */
    Single<BaseResponseModel> submitFeedbackApi(String token, String feedback, Integer batchId);

    Single<BaseResponseModel> postSubscriberUpdate(String token, RequestParams params);

    /** The url is relative to the API base; the stored token goes with it. */
    Single<BaseResponseModel> getRequest(String url);

    /**
     * Like getRequest, it uses the stored token and a relative url.
     */
    Single<BaseResponseModel> putRequest(String url);

    Single<BaseResponseModel> postRequest(String url);

    Single<BaseResponseModel> deleteRequest(String url);

    /**
     * Takes no token; only the params go out.
     */
    Single<GraphResponseModel> graphRequest(RequestParams params);

    Single<SmsDetailsModel> getSmsDetails(String token);

    Single<LiveStreamResponseModel> getLiveData(String token);

    Single<BaseResponseModel> rechargeLive(String token, RequestParams params);

    Single<BaseResponseModel> rechargeSms(String token, RequestParams params);

    /**
     * offset and limit page through the homework list; batchCode, batchId and search may each be
     * null.
     */
    Single<HomeworkListResponseModel> fetchHomeworks(String token, String batchCode, Integer batchId, String search, int offset, int limit);
}
