/*
 * Playback progress fields for a content item, all nullable; duration and seek are Longs.
 */
package co.classplus.app.data.model.jwplayer

class SubscriberData {
    var courseId: Int? = null
    var contentId: Int? = null
    var contentType: Int? = null
    var activityType: String? = null
    var sourceType: Int? = null
    var duration: Long? = null
    var lastSeek: Long? = null
}
