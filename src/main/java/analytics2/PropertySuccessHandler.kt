/*
 * Empty success callback for user property uploads; responses are ignored.
 */
package analytics2

import app.net.NetRequest
import org.json.JSONObject

class PropertySuccessHandler : NetRequest.SuccessListener {
    override fun onSuccess(json: JSONObject?) {
    }
}
