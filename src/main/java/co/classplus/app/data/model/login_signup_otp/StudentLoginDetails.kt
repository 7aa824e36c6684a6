/*
 * Student login details: a student id defaulting to -1 and a nullable list of parents.
 */
package co.classplus.app.data.model.login_signup_otp

import co.classplus.app.data.model.base.UserBaseModel

class StudentLoginDetails : UserLoginDetails() {
    var studentId: Int = -1
    var parents: ArrayList<UserBaseModel>? = null
}
