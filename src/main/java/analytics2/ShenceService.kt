/*
 * Sends analytics data as JSON request bodies through the BaseApi request machinery, with one
 * method for events and one for user properties. Each method wraps its payload, builds a
 * NetRequest with the caller's listeners and hands it to send. Outcomes reach the caller only
 * through those listeners.
 */
package analytics2

import android.content.Context
import app.net.BaseApi
import app.net.NetRequest
import org.json.JSONException
import org.json.JSONObject

class ShenceService(context: Context) : BaseApi(context) {

    /**
     * Overrides the BaseApi path hook with this service's fixed path.
     */
    override fun getApiPath() : String {
        return "/overseas_shence_service"
    }

    fun uploadEvent(eventName: String, properties: JSONObject, successListener: NetRequest.SuccessListener, failureListener: NetRequest.FailureListener) {
        val postData = JSONObject()
        try {
            postData.put("eventName", eventName)
            postData.put("params", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val builder = NetRequest.Builder()
        builder.setUrl(getUrl(ApiPath.UPLOAD_EVENT))
            .setData(postData)
        builder.setSuccessListener(successListener)
            .setFailureListener(failureListener)
        send(builder)
    }

    fun uploadUserProperty(params: JSONObject, successListener: NetRequest.SuccessListener, failureListener: NetRequest.FailureListener) {
        val data = JSONObject()
        try {
            // create is sent as true on every user property upload.
            data.put("create", true)
            data.put("params", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val builder = NetRequest.Builder()
        builder.setUrl(getUrl(ApiPath.USER_PROPERTY))
            .setData(data)
        builder.setSuccessListener(successListener)
            .setFailureListener(failureListener)
        send(builder)
    }


    companion object {
        private object ApiPath {
            const val UPLOAD_EVENT = "/api/shence/uploadEvent"
            const val USER_PROPERTY = "/api/shence/uploadUserProperty"
        }
    }
}
