/*
 * Login details extended with a guest id that defaults to -1.
 */
package co.classplus.app.data.model.login_signup_otp

class GuestLoginDetails(var guestId: Int = -1) : UserLoginDetails()
