/*
 * Clears the stored session and access token, switches the app mode to logged out, and resets the
 * application's session token and its fetched flag.
 */
package utils

import co.classplus.app.ClassplusApplication
import co.classplus.app.utils.AppConstants
import data.DataManager

object LogoutHelper {
    fun logout(dataManager: DataManager) {
        dataManager.clearSession()
        dataManager.accessToken = null
        dataManager.appMode = AppConstants.AppTheme.MODE_LOGGED_OUT.type
        ClassplusApplication.sessionToken = null
        ClassplusApplication.isSessionTokenFetched = false
    }
}
