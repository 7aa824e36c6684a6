/*
 * Holds a token and a count with private setters, so only reset and update change them; reset
 * returns them to null and zero.
 */
package co.classplus.app

/** Keeps the signed-in user's course count (HomeScreensViewModel.refreshCourseProgress). */
class AppComponent {
    var token: String? = null
        private set
    var courseCount = 0
        private set

    fun reset() {
        token = null
        courseCount = 0
    }

    fun update(token: String?, count: Int) {
        this.token = token
        courseCount = count
    }
}
