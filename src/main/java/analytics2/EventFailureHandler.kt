/*
 * Empty failure callback for event uploads; the failure response is ignored.
 */
package analytics2

import app.net.NetRequest
import org.json.JSONObject

class EventFailureHandler : NetRequest.FailureListener {
    override fun onFailure(json: JSONObject?) {
    }
}
