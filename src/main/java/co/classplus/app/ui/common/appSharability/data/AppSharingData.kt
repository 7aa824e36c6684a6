/*
 * Mutable holder of an app id, title and image URL, all nullable.
 */
package co.classplus.app.ui.common.appSharability.data

class AppSharingData {
    var appId: String? = null
    var title: String? = null
    var imageUrl: String? = null
}
