/*
 * Nested data holding a Long credit count that defaults to 0.
 */
package co.classplus.app.data.model.liveClasses

// JSON: {"data": {"liveCredits": 50}}
class LiveStreamResponseModel(var data: LiveStreamData? = null)

class LiveStreamData(var liveCredits: Long = 0)
