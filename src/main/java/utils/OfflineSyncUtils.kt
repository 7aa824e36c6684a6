/*
 * Sends stored offline progress items to the server one by one and saves back what failed.
 */
package utils

import request.RequestParams
import co.classplus.app.data.model.jwplayer.SubscriberData
import co.classplus.app.ui.common.offline.manager.OfflineManager
import data.DataManager

object OfflineSyncUtils {
    /**
     * Posts each offline progress item (blocking: call it off the main thread) and stores back
     * the ones not sent, unless discardUnsent; onDone gets those unsent items.
     */
    fun sync(dataManager: DataManager, offlineManager: OfflineManager?, items: ArrayList<SubscriberData>,
             discardUnsent: Boolean, onDone: ((ArrayList<SubscriberData>) -> Unit)?) {
        val unsent = ArrayList<SubscriberData>()
        // A failure of one item is caught and the loop goes on, so a single bad item does not stop
        // the rest.
        for (item in items) {
            try {
                dataManager.postSubscriberUpdate(dataManager.accessToken, RequestParams().apply {
                    put("courseId", item.courseId)
                    put("contentId", item.contentId)
                    put("contentType", item.contentType)
                    put("activityType", item.activityType)
                    put("sourceType", item.sourceType)
                    put("duration", item.duration)
                    put("lastSeek", item.lastSeek)
                }).blockingGet()
                offlineManager?.onItemSynced(item)
            } catch (e: Exception) {
                unsent.add(item)
            }
        }
        // Three items with the second failing store just that one, or nothing with discardUnsent;
        // onDone gets it in both cases.
        dataManager.saveOfflineItems(if (discardUnsent) ArrayList() else unsent)
        onDone?.invoke(unsent)
    }
}
