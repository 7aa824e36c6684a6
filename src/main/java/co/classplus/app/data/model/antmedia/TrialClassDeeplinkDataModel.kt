/*
 * A plain holder for a trial session's id, title, url and course id; the id defaults to -1.
 */
package co.classplus.app.data.model.antmedia

class TrialClassDeeplinkDataModel {
    var sessionId: Int = -1
    var title: String? = null
    var url: String? = null
    var courseId: String? = null
}
