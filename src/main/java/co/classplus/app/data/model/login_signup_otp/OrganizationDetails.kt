/*
 * Organization settings whose many flags are Ints rather than Booleans. BaseController turns them
 * into Booleans through ViewUtils.isFlagSet, and UserLoginDetails compares them with YesNo values.
 * appSharingDataList starts as an empty list, while the other lists start null.
 */
package co.classplus.app.data.model.login_signup_otp

import co.classplus.app.data.model.base.ToolbarItem
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.ui.common.appSharability.data.AppSharingData

class OrganizationDetails {
    var id: Int = -1
    var orgCode: String? = null
    var name: String? = null
    var createdDate: String? = null
    var isInternational: Int = 0
    var toShowCategorySelection: Int = 0
    var isVoiceNotesEnabled: Int = 0
    var isNotificationEnabled: Int = 0
    var isDownloadEnabled: Int = 0
    var isOfflineSyncEnabled: Int = 0
    var helpVideos: ArrayList<HelpVideoData>? = null
    var toolbarItems: ArrayList<ToolbarItem>? = null
    var appSharingDataList: ArrayList<AppSharingData> = ArrayList()
}
