/*
 * Tutor login details: an id and premium fields, with the Ints defaulting to -1.
 */
package co.classplus.app.data.model.login_signup_otp

class TutorLoginDetails : UserLoginDetails() {
    var tutorId: Int = -1
    var premiumType: Int = -1
    var premiumStatus: Int = -1
    var premiumExpiry: String? = null
}
