/*
 * Parent login details: a parent id defaulting to -1 and a nullable list of children.
 */
package co.classplus.app.data.model.login_signup_otp

import co.classplus.app.data.model.base.StudentBaseModel

class ParentLoginDetails : UserLoginDetails() {
    var parentId: Int = -1
    var children: ArrayList<StudentBaseModel>? = null
}
