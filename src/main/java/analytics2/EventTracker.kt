/*
 * Common contract for the Shence and ThinkingData trackers: events, super properties, app start.
 */
package analytics2

import org.json.JSONObject

interface EventTracker {

    fun track(eventName: String, eventProperties: JSONObject?)

    fun setSuperProperties(superProperties: JSONObject)

    fun trackAppStart(fromBackground: Boolean)
}
