/*
 * Holds tracker setup options, copied from a Builder once at construction, so later builder
 * changes do not reach a built instance.
 */
package analytics2

import org.json.JSONObject

class EventReportParams constructor(builder: Builder) {

    var channel: String = ""
        private set
    /**
     * Only the reference is copied, so callers and trackers share one JSONObject.
     */
    var extraProperties: JSONObject? = null
        private set
    var crashTrackingEnabled: Boolean = false
        private set

    init {
        channel = builder.channel
        extraProperties = builder.extraProperties
        crashTrackingEnabled = builder.crashTrackingEnabled
    }

    class Builder {
        var channel: String = ""
        var extraProperties: JSONObject? = null
        var crashTrackingEnabled: Boolean = false

        fun build(): EventReportParams {
            return EventReportParams(this)
        }
    }
}
