package co.classplus.app.data.model.login_signup_otp

import request.RequestParams
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.utils.AppConstants
import com.google.gson.Gson

/** The signed-in user as the server sends it: the user, the type's own ids, and the unread notification count. */
open class UserLoginDetails {
    var user: UserBaseModel = UserBaseModel()
    var unreadCount: Int = 0
    var organizationDetails: OrganizationDetails? = null

    companion object {
        /** The login details of the user's type, or null when the JSON has no user of a known type. */
        fun parseUserDetails(dataJSON: RequestParams?): UserLoginDetails? {
            val json = dataJSON?.json ?: return null
            // A missing user object or type field returns null before any parsing.
            val type = json.getAsJsonObject("user")?.get("type")?.asInt ?: return null
            val cls = when (type) {
                AppConstants.UserType.TUTOR.value -> TutorLoginDetails::class.java
                AppConstants.UserType.STUDENT.value -> StudentLoginDetails::class.java
                AppConstants.UserType.PARENT.value -> ParentLoginDetails::class.java
                AppConstants.UserType.GUEST.value -> GuestLoginDetails::class.java
                else -> return null
            }
            // Parses the whole JSON as the subclass, so the type's own ids are filled alongside
            // the shared fields.
            return Gson().fromJson(json, cls)
        }

        /**
         * Only an exact YES value counts; a null organization gives false.
         */
        fun parseIsVoiceNotesEnabled(organizationDetails: OrganizationDetails?): Boolean =
                organizationDetails?.isVoiceNotesEnabled == AppConstants.YesNo.YES.value

        fun parseIsNotificationEnabled(organizationDetails: OrganizationDetails?): Boolean =
                organizationDetails?.isNotificationEnabled == AppConstants.YesNo.YES.value

        /**
         * 0 when there are no details.
         */
        fun parseNotificationCount(loginDetails: UserLoginDetails?): Int = loginDetails?.unreadCount ?: 0
    }
}
