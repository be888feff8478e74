package analytics

import org.json.JSONObject

/**
 * Type of integration tracker
 */
interface AnalyticsReporter {
    /**
     * analytics event
     */
    fun reportEvent(evenName: String, properties: JSONObject)

    /**
     * To start
     */
    fun initialize()

    /**
     * Set default parameters
     */
    fun setDefaultParameters(params: JSONObject)
}
