/*
 * Records analytics events in memory. Each event is logged at info level and stored with a copy of
 * its properties, so later changes by the caller don't alter the stored entry.
 */
package analytics

import android.content.Context
import android.util.Log

object AnalyticsTracker {
    private const val MAX_EVENTS = 50

    /** The latest events, oldest first, as (name, properties). */
    val events = ArrayList<Pair<String, HashMap<String, Any>>>()

    fun logEvent(name: String, properties: HashMap<String, Any>, context: Context) {
        Log.i("AnalyticsTracker", "$name $properties")
        events.add(name to HashMap(properties))
        // One removal per add keeps the list at MAX_EVENTS at most: when the 51st event arrives,
        // the oldest is dropped.
        if (events.size > MAX_EVENTS) events.removeAt(0)
    }

    fun trackEvent(name: String, properties: HashMap<String, Any>, context: Context) =
        logEvent(name, properties, context)
}
