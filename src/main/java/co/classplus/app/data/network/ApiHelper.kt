/*
 * Declares the app's HTTP calls, which Retrofit implements. Every call except checkForceUpdate and
 * graphRequest takes the token as a header parameter, and Retrofit omits a header whose value is
 * null. All calls return RxJava Singles except requestSessionToken, which returns a Call that the
 * caller must execute or enqueue. Bodies are RequestParams, and responses are parsed into the
 * model classes named in each signature.
 */
package co.classplus.app.data.network

import request.RequestParams
import co.classplus.app.data.model.antmedia.TrialClassResponseModel
import co.classplus.app.data.model.base.ActiveSurveyResponseModel
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.ForceUpdateModel
import co.classplus.app.data.model.base.GraphResponseModel
import co.classplus.app.data.model.base.SessionResponseModel
import co.classplus.app.data.model.batch.BatchCodeModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysResponseModel
import co.classplus.app.data.model.bundlerecommendation.PlaceOrderResponseModel
import co.classplus.app.data.model.common.InAppRoadblockResponseModel
import co.classplus.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.classplus.app.data.model.feedback.CustomerFeedbackResponseModel
import co.classplus.app.data.model.homework.HomeworkListResponseModel
import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.sms.SmsDetailsModel
import co.classplus.app.data.model.tabs.BottomTabsResponse
import co.classplus.app.data.model.user.WebEngageUserDataResponseModel
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** The app's API, relative to OrgConfig.apiBaseUrl; the access token travels in the "x-access-token" header. */
interface ApiHelper {

    /** The signed-in user's login details (see UserLoginDetails). */
    @GET("v1/users/me")
    fun fetchUserDetails(@Header(TOKEN) token: String?): Single<RequestParams>

    /**
     * Both the nested data and the organization inside it may come back null.
     */
    @GET("v1/orgs/details")
    fun fetchOrgDetails(@Header(TOKEN) token: String?): Single<OrgDetailsResponse>

    /**
     * The user's tabs and reviewer flag.
     */
    @GET("v1/users/tabs")
    fun fetchBottomTabs(@Header(TOKEN) token: String?): Single<BottomTabsResponse>

    /**
     * Retrofit writes each query value with toString, so the ids go as decimal text and
     * isInternational as true or false. A null userType is left out.
     */
    @GET("v1/roadblocks")
    fun fetchRoadblocks(@Header(TOKEN) token: String?, @Query("userId") userId: Int, @Query("orgId") orgId: Int,
                        @Query("userType") userType: String?, @Query("isInternational") isInternational: Boolean): Single<InAppRoadblockResponseModel>

    /**
     * A null course drops the course parameter from the URL.
     */
    @GET("v1/feedback")
    fun fetchFeedback(@Header(TOKEN) token: String?, @Query("course") course: String?): Single<CustomerFeedbackResponseModel>

    /**
     * Payment gateways; a null param is left out of the URL.
     */
    @GET("v1/payments/gateways")
    fun fetchGateways(@Header(TOKEN) token: String?, @Query("param") param: String?): Single<GatewaysResponseModel>

    /**
     * Dynamic cards, each with a title and a deeplink.
     */
    @GET("v1/cards/dynamic")
    fun fetchDynamicCards(@Header(TOKEN) token: String?): Single<DynamicCardCommonResponseModel>

    /**
     * The active survey, if any, plus the base message.
     */
    @GET("v1/surveys/active")
    fun fetchSurveys(@Header(TOKEN) token: String?): Single<ActiveSurveyResponseModel>

    /** Body: the user params of HomeScreensViewModel.buildUserParams. */
    @POST("v1/sessions/token")
    fun requestSessionToken(@Header(TOKEN) token: String?, @Body params: RequestParams): Call<SessionResponseModel>

    /** Body: courseList (array), couponCode. */
    @POST("v1/coupons/apply")
    fun applyCoupon(@Header(TOKEN) token: String?, @Body params: RequestParams): Single<CourseCouponApplyModel>

    /** Body: HomeScreensViewModel.buildOrderPayload. */
    @POST("v1/carts/{cartId}/orders")
    fun placeOrder(@Header(TOKEN) token: String?, @Path("cartId") cartId: String?, @Body params: RequestParams): Single<PlaceOrderResponseModel>

    /**
     * sessionId is placed into the path, and Retrofit URL-encodes path values by default.
     */
    @GET("v1/trial-classes/{sessionId}")
    fun fetchTrialClass(@Header(TOKEN) token: String?, @Path("sessionId") sessionId: Int): Single<TrialClassResponseModel>

    /** The code of batch batchId (selectedBatchId: the batch open in the app, if any). */
    @GET("v1/batches/details")
    fun fetchBatchDetails(@Header(TOKEN) token: String?, @Query("batchId") batchId: String?,
                          @Query("selectedBatchId") selectedBatchId: Int?): Single<BatchCodeModel>

    /**
     * Same response type as fetchBatchDetails, but queried only by batchId.
     */
    @GET("v1/batches/codes")
    fun fetchBatchCodes(@Header(TOKEN) token: String?, @Query("batchId") batchId: String?): Single<BatchCodeModel>

    /**
     * The user's key-value data for the named event.
     */
    @GET("v1/users/webengage")
    fun fetchWebEngageData(@Header(TOKEN) token: String?, @Query("event") event: String?): Single<WebEngageUserDataResponseModel>

    /**
     * Sends no token; only the org code and version name go out, as query parameters.
     */
    @GET("v1/app/force-update")
    fun checkForceUpdate(@Query("orgCode") orgCode: String?, @Query("versionName") versionName: String?): Single<ForceUpdateModel>

    /**
     * Parsed only as BaseResponseModel, so the message is the only field kept from the body.
     */
    @GET("v1/users/actions")
    fun fetchUserActions(@Header(TOKEN) token: String?): Single<BaseResponseModel>

    /**
     * A POST with no body; value travels in the query string.
     */
    @POST("v1/users/updates")
    fun sendUpdate(@Header(TOKEN) token: String?, @Query("value") value: String?): Single<BaseResponseModel>

    /**
     * Both the feedback text and the batch id go as query parameters; a null batchId is omitted.
     */
    @POST("v1/feedback")
    fun submitFeedback(@Header(TOKEN) token: String?, @Query("feedback") feedback: String?,
                       @Query("batchId") batchId: Int?): Single<BaseResponseModel>

    /** Body: courseId, contentId, contentType, activityType, sourceType (+ duration, lastSeek). */
    @POST("v1/subscribers/update")
    fun postSubscriberUpdate(@Header(TOKEN) token: String?, @Body params: RequestParams): Single<BaseResponseModel>

    @GET
    fun getRequest(@Header(TOKEN) token: String?, @Url url: String?): Single<BaseResponseModel>

    @PUT
    fun putRequest(@Header(TOKEN) token: String?, @Url url: String?): Single<BaseResponseModel>

    @POST
    fun postRequest(@Header(TOKEN) token: String?, @Url url: String?): Single<BaseResponseModel>

    @DELETE
    fun deleteRequest(@Header(TOKEN) token: String?, @Url url: String?): Single<BaseResponseModel>

    /** Body: query, variables (with the token). */
    @POST("v1/graph")
    fun graphRequest(@Body params: RequestParams): Single<GraphResponseModel>

    /**
     * SMS details, whose data holds a Long credit count.
     */
    @GET("v1/sms/details")
    fun getSmsDetails(@Header(TOKEN) token: String?): Single<SmsDetailsModel>

    /**
     * Live details, whose data holds a Long credit count.
     */
    @GET("v1/live/details")
    fun getLiveData(@Header(TOKEN) token: String?): Single<LiveStreamResponseModel>

    /** Body: paymentId, totalAmount, credits. */
    @POST("v1/live/recharge")
    fun rechargeLive(@Header(TOKEN) token: String?, @Body params: RequestParams): Single<BaseResponseModel>

    /** Body: paymentId, totalAmount, rechargedSMS. */
    @POST("v1/sms/recharge")
    fun rechargeSms(@Header(TOKEN) token: String?, @Body params: RequestParams): Single<BaseResponseModel>

    /**
     * Offset and limit are plain Ints and are always sent; a null batchCode, batchId or search is
     * left out.
     */
    @GET("v1/homeworks")
    fun fetchHomeworks(@Header(TOKEN) token: String?, @Query("batchCode") batchCode: String?, @Query("batchId") batchId: Int?,
                       @Query("search") search: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<HomeworkListResponseModel>

    /**
     * The header name shared by every token parameter above.
     */
    companion object {
        // Annotation arguments must be compile-time constants, so this has to stay const.
        const val TOKEN = "x-access-token"
    }
}
