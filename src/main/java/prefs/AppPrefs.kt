/*
 * Declares the contract for reading and writing single app-wide values: session tokens,
 * organisation and user profile fields, counters, paging positions, UI settings and a few cached
 * response models. Each value is reached through its own getter, setter or both. Nothing here ties
 * one call to another, so any ordering between calls is left to implementations and callers.
 * Several setters accept null while the matching getter returns a non-null type, so an
 * implementation must decide what a null write reads back as. Three values are mutable properties
 * instead of method pairs.
 */
package prefs

import co.classplus.app.data.model.dynamiccards.cards.FetchCardsResponseModel
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.classplus.app.data.model.utm.UtmModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.utils.AppConstants.AppTheme

interface  AppPrefs {

    fun setLastSyncDate(lastSyncDate: String?)

    /**
     * Accepts null, but getGSTNumber returns a non-null String, so an implementation has to turn a
     * null write into some non-null read.
     */
    fun setGstNumber(gstNumber: String?)

    fun getStateName(): String

    fun setAppTheme(appTheme: AppTheme)

    fun getStateId(): Int

    fun getCountryId(): Int

    fun setNotificationsOn(notificationsOn: Boolean)

    /**
     * Both dimensions are written in one call, so a caller cannot update one without also passing
     * the other.
     */
    fun setScreenSize(vertical: Int, horizontal: Int)

    fun setRefreshToken(refreshToken: String?)

    fun setLoginRequired(isLoginRquired: Boolean)

    fun setCountryId(countryId: Int)

    fun getCategoryId(): Int

    fun setPlatform(platform: Int)

    fun getPlatform(): Int

    fun setCountryName(countryName: String)

    fun setStateId(stateId: Int)

    fun setRegistrationId(registrationId: String)

    /**
     * Paired with setSortOrder just below; both are plain Int, so the value read before any write
     * is whatever default the implementation picks.
     */
    fun getSortOrder(): Int

    fun setStateName(stateName: String)

    fun setDarkMode(darkMode: Boolean)

    fun setCategoryId(categoryId: Int)

    fun setMaxUploadSize(size: Int)

    fun getMaxUploadSize(): Int

    fun getDisplayName(): String

    /**
     * Unlike most string values here, the session id is nullable on both read and write, so
     * callers must handle a null read.
     */
    fun getSessionId(): String?

    fun setSortOrder(sortOrder: Int)

    fun setLanguage(locale: String)

    fun getPageSize(): Int

    fun setPageSize(pageSize: Int)

    fun getVideoCount(): Int

    fun getUserName(): String

    fun setDeviceId(androidID: String?)

    /**
     * Both this and setPageCount take a single Int, while getPageCount is the only page-count
     * getter; which setter feeds it is decided by the implementation.
     */
    fun setPageCountValue(pageCount: Int)

    fun fileDir(): String

    fun getPageCount(): Int

    fun setSessionId(sessionId: String?)

    fun setVideoCount(count: Int)

    fun setPlayerQuality(quality: Int)

    fun getPlayerQuality(): Int

    fun getPendingOrders(): Int

    fun setPageCount(tutorialVideoPageCount: Int)

    fun getPlaybackVolume(): Float

    fun getSelectedIds(): HashSet<String>

    fun setPlaybackVolume(volume: Float)

    fun getCartItems(): Int

    fun setCartItems(cartItems: Int)

    fun discount(): Int

    fun setSelectedIdSet(selectedExamId: HashSet<String>)

    fun resetCount()

    fun isUserLoggedIn(): Boolean

    fun getLocale(): String

    fun setFcmToken(fcmToken: String)

    fun getFcmToken(): String


    fun getRank(): Int

    fun setRank(rank: Int)


    /**
     * Writes three values in one call; name must be non-null while org_name and orgCode may be
     * null.
     */
    fun saveCredentials(name: String, org_name: String?, orgCode: String?)


    fun setTrialDays(value: Int)

    fun getTrialDays(): Int


    fun getLastSeen(): Long

    fun setLastSeen(lastSeen: Long)

    fun getOrgId(): Int

    fun setOrgId(orgId: Int)

    fun getBranchName(): String

    fun setPincode(pincode: String?)

    fun setTimezone(timezone: String?)

    fun setEmail(email: String)

    fun getUserPageCount(): Int

    fun getStudentCount(): Int

    fun setStudentCount(studentCount: Int)

    fun getTransactionCount(): Int

    fun setTransactionCount(transactionCount: Int)

    fun getFeedbackCount(): Int

    fun setFeedbackCount(feedbackCount: Int)

    fun setFacebook(facebook: String?)

    fun setName(name: String?)

    fun setAddress(address: String?)

    fun setUrl(url: String?)

    fun setMobile(mobile: String?)

    fun setState(state: String?)

    fun setCity(city: String?)

    fun setYouTube(youTube: String?)

    fun setInstagram(instagram: String?)

    fun getOrgName(): String

    fun setTelegram(telegram: String?)

    fun isOnBoarded(): Boolean

    fun setCountryCode(countryCode: String?)

    fun loggedInUsingOtp(): Boolean

    fun isIvrCallEnabled(): Boolean

    fun setAppTopic(appTopic: String?)

    /**
     * Nullable, unlike getBannerUrl just below, which must always return a String.
     */
    fun getAvatarUrl(): String?

    fun getBannerUrl(): String

    fun setBannerUrl(bannerUrl: String)

    fun getQuotaTotal(): Int

    fun getOptionTime(): Int

    fun setCourseCreated(courseCreated: Boolean)

    fun setOfferBg(offerBg: String?)

    fun setOfferTitle(offerTitle: String?)

    fun setOfferSubtitle(offerSubTitle: String?)

    fun setOfferCta(offerCta: String?)

    fun setDisplayName(displayName: String)

    fun setUserFcmTopic(topicName: String?)

    fun isCallDriverEnabled(): Boolean

    fun getCurrency(): String

    fun getLastSynced(): String

    fun setOrgCreationDate(orgCreationDate: String?)

    fun setOrgCoverImage(orgCoverImage: String?)

    fun setCartChange(cartChange: Boolean)

    fun isPrepaidDeductionMsgSent(): Boolean

    fun setPrepaidDeductionMsgSent(prepaidDeductionMsgSent: Boolean)

    fun setOrgRegTypes(orgRegTypes: String?)

    fun setOrgRegNumbers(orgRegNumbers: String?)

    fun getUserMobile(): String

    fun setWhatsAppCount(whatsAppCount: Int)

    fun getWhatsAppCount(): Int

    fun setRazorpayXCount(razorpayXCount: Int)

    fun setReferrals(referrals: String?)

    fun isIntroShown(): Boolean

    fun isLmsRestricted(): Boolean

    fun setLmsRestricted(lmsRestricted: Boolean)

    fun setLeadCount(leadCount: Int)

    fun getLeadCount(): Int

    fun setUserRole(userRole: String?)

    fun setPermissionIds(permissionIds: String?)

    fun setOrgStagingUrl(data: String?)

    /**
     * Same nullable-in, non-null-out split as the staging URL: getTagLine always returns a String.
     */
    fun setTagLineText(tagLine: String?)

    fun getTagLine(): String

    fun setTagCount(noOfCount: Int)

    fun getTagCount(): Int

    fun getHash(): String

    /**
     * The help video list is exchanged as a whole ArrayList. There is no per-entry method, so
     * changing one entry means reading the list, altering it and writing it back.
     */
    fun getHelpVideos(): ArrayList<HelpVideoData>

    fun setHelpVideos(data: ArrayList<HelpVideoData>)

    fun setCardLayout(cardLayout: Int)

    fun getCardLayout(): Int

    fun setHelpVideoUrl(url: String?)

    fun getOrgStagingUrl(): String

    fun setMaxSetCount(maxSetCount: Int)

    fun getMaxSetCount(): Int

    fun setMaxCoupon(maxCoupon: Int)

    fun getMaxCoupon(): Int

    fun setIsReceiptDownloadState(isReceiptDownloadState: Int)

    fun setQRRecentCount(recentCount: Int)

    fun setAdminOrgId(adminOrgId: Int)

    fun getAdminOrgId(): Int

    fun getCountryName(): String

    fun getOrgDomain(): String

    fun getPackage(): String

    fun getGSTNumber(): String

    fun getCaPer(): String

    fun getAgreementUrl(): String

    fun getLogoUrl(): String

    fun getTypeOfReg(): String

    fun getRegOfBusiness(): String

    fun getGstTax(): String

    fun getHelpLine(): String

    fun getKycType(): String

    fun getCaseSensitive(): String

    fun getSkipPan(): String

    fun getFeeTag(): String

    fun getKycInitState(): String

    fun getVideoTopic(): String

    fun getOrgDescription(): String

    fun getPaymentGateway(): String

    fun getOrgEmail(): String

    fun getBatchLabel(): String

    fun getStudentLabel(): String

    fun getAccessToken(): String

    fun getAccountId(): Int

    fun setAccountId(accountId: Int)

    fun getPosition(): Int

    fun setPosition(position: Int)


    fun getStudyMode(): Int

    fun setStudyMode(studyMode: Int)

    fun setDiscount(value: Int)

    /**
     * Takes a non-null model plus extendedType, but getUtm returns only the nullable model, so
     * extendedType cannot be read back through this contract and callers must handle null. Org
     * settings, just below, are nullable on both read and write.
     */
    fun setUtm(utm: UtmModel, extendedType: String)

    fun getUtm(): UtmModel?

    fun getOrgSettings(): OrgSettingsResponse?

    fun setOrgSettings(orgSettings: OrgSettingsResponse?)


    fun setReviewCount(reviewCount: Int)

    fun getReviewCount(): Int

    fun setVideoLimit(videoLimit: Int)

    fun getVideoLimit(): Int

    fun setSoundEnabled(soundEnabled: Boolean)

    fun setCartCount(cartCount: Int)

    fun getCartCount(): Int

    fun setNotificationCount(notificationCount: Int)

    fun getNotificationCount(): Int

    fun setStorageLimit(storageLimit: Int)

    fun getStorageLimit(): Int

    /**
     * Writes one flag under a nullable name, whereas getFeatureFlags and setFeatureFlags exchange
     * the whole map. How a single write and a bulk write combine is up to the implementation.
     */
    fun setFeatureFlag(featureName: String?, enabled: Boolean)

    fun getFeatureFlags(): Map<String, Boolean>

    fun setFeatureFlags(featureFlags: Map<String, Boolean>)

    fun setAutoPlay(autoPlay: Boolean)

    fun setCategoryCount(categoryCount: Int)

    fun isAdmin(): Boolean

    /**
     * The selected batch and item ids are nullable Longs for both getter and setter, so null can
     * be written and must be handled on read.
     */
    fun getSelectedBatchId(): Long?

    fun setSelectedBatchId(selectedBatchId: Long?)

    fun getSelectedItemId(): Long?

    fun setSelectedItemId(selectedItemId: Long?)

    fun getVerified(): Boolean

    fun setVerified(verified: Boolean)

    fun setViewCount(viewCount: Int)

    fun getPhoneVerifiedCount(): Int

    fun setPhoneVerifyCount(phoneVerifyCount: Int)

    fun setLastSeenCount(lastSeenCount: Int)

    /**
     * Positions are keyed by a string, so each distinct key written through setPage holds its own
     * Int.
     */
    fun getPage(page: String): Int

    fun setPage(
        page: String,
        pos: Int
    )

    /**
     * The Int argument selects which count is returned; the set of accepted values is fixed by the
     * implementation.
     */
    fun getCount(type: Int): Int

    fun putString(key: String, value: String)

    fun getIdNameMap(): Map<Long, String>

    fun setIdNameMap(idNameMap: Map<Long, String>)

    fun getOverviewState(): GetOverviewModel.States

    fun setEditionId(editionId: Int)

    fun getEditionId(): Int

    /**
     * Declared as var, so every implementation must supply both a getter and a setter; the same
     * holds for isCounsellor and lastProfileFetch below.
     */
    var appCreditAlertBottomSheetShow: Boolean
    fun setCouponCount(couponCount: Int)
    fun getCouponCount(): Int

    fun geUserCampusCount(): Int

    var isCounsellor: Boolean
    var lastProfileFetch: Long
    /**
     * Takes a non-null model while getDynamicCardData returns a nullable one, so callers must
     * handle null on read even though null cannot be written.
     */
    fun setDynamicCardData(dynamicCards: FetchCardsResponseModel)

    fun getDynamicCardData(): FetchCardsResponseModel?
}
