/*
 * Common user fields, open for subclassing. Id and type default to -1, and isSubAdmin is an Int
 * flag starting at 0.
 */
package co.classplus.app.data.model.base

open class UserBaseModel {
    var id: Int = -1
    var name: String? = null
    var type: Int = -1
    var mobile: String? = null
    var email: String? = null
    var imageUrl: String? = null
    var bio: String? = null
    var dob: String? = null
    var isSubAdmin: Int = 0
}
