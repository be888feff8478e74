/*
 * Empty failure callback for user property uploads; failures are ignored.
 */
package analytics2

import app.net.NetRequest
import org.json.JSONObject

class PropertyFailureHandler : NetRequest.FailureListener {
    override fun onFailure(json: JSONObject?) {
    }
}
