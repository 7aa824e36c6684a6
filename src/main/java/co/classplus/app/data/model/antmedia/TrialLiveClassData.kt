/*
 * Session and course ids as strings; only the course id can change after construction.
 */
package co.classplus.app.data.model.antmedia

class TrialLiveClassData(val sessionId: String? = null, var courseId: String? = null)
