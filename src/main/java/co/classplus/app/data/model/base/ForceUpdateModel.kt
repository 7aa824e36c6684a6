/*
 * A force-update response: an Int flag starting at 0 and a minimum version string.
 */
package co.classplus.app.data.model.base

class ForceUpdateModel : BaseResponseModel() {
    var forceUpdate: ForceUpdate? = null

    class ForceUpdate {
        var isForceUpdate: Int = 0
        var minimumVersion: String? = null
    }
}
