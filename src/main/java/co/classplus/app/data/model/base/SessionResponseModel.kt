/*
 * A session response whose nested data may carry a token string.
 */
package co.classplus.app.data.model.base

class SessionResponseModel : BaseResponseModel() {
    var data: SessionData? = null

    class SessionData {
        var token: String? = null
    }
}
