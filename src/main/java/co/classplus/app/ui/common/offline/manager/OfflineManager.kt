package co.classplus.app.ui.common.offline.manager

import co.classplus.app.data.model.jwplayer.SubscriberData

/** Keeps track of the offline progress items the server has taken. */
class OfflineManager {
    /**
     * Kept in memory only, in arrival order. Adding the same item twice lists it twice.
     */
    val syncedItems = ArrayList<SubscriberData>()

    fun onItemSynced(item: SubscriberData) {
        syncedItems.add(item)
    }
}
