/*
 * Runs one OkHttp call asynchronously and sends its outcome to the builder's listeners. execute
 * enqueues the call. An IO failure or a non-2xx response re-executes the same request until
 * retryCount reaches zero, and then reports a failure. A successful body is read in full,
 * decrypted if the builder is marked encrypted, and parsed as JSON. It goes to the success
 * listener only when its "code" equals the builder's expected code; every other outcome goes to
 * the failure listener. The retry counter belongs to each NetRequest instance and is copied from
 * the builder when the instance is created.
 */
package app.net

import android.content.Context
import androidx.core.app.util.AESUtils
import app.common.LogUtils
import com.telredex.network.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class NetRequest(private val context: Context, private val netRequestBuilder: Builder) {

    private val tag = "NetRequest"
    /**
     * Each NetRequest builds its own OkHttpClient, but all of them share the OkHttpDns singleton
     * for host resolution.
     */
    private val client = OkHttpClient.Builder().dns(OkHttpDns.getOrCreate(context.applicationContext)).build()
    /**
     * Counts down on each retry. With a value of 2, a request can be attempted three times in
     * total before failing.
     */
    private var retryCount = netRequestBuilder.retryCount

    interface SuccessListener {
        @Throws(JSONException::class)
        fun onSuccess(data: JSONObject?)
    }

    interface FailureListener {
        @Throws(JSONException::class)
        fun onFailure(data: JSONObject?)
    }

    // 对外提供的网络请求调用方法
    fun execute(request: Request?) {
        client.newCall(request!!).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Once retries are used up, the failure listener receives the default
                // network-error object, because null is passed here.
                if (retryCount <= 0) {
                    e.printStackTrace()
                    handleError(null)
                    return
                }
                LogUtils.logVerbose(
                    tag,
                    context.getString(R.string.network_retry) + retryCount)
                // Decrements the counter, then enqueues the same request again from inside the
                // callback.
                retryCount--
                execute(request)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status takes the failure path, with its retries, and never reaches
                // parseBody.
                if (!response.isSuccessful) {
                    response.close()
                    onFailure(call, IOException("Unexpected code $response"))
                    return
                }
                val stream = DataInputStream(response.body!!.byteStream())
                val buffer = ByteArray(4096)
                // 先收集全部字节再解码，避免多字节字符被分块截断
                val bo = ByteArrayOutputStream()
                var read: Int
                while (stream.read(buffer).also { read = it } != -1) {
                    bo.write(buffer, 0, read)
                }
                stream.close()
                // Kotlin's String(ByteArray) decodes the collected bytes as UTF-8.
                parseBody(String(bo.toByteArray()))
            }
        })
    }

    private fun parseBody(body: String) {
        try {
            val decryptBody = if (netRequestBuilder.isEncrypted) AESUtils.decrypt(body) else body
            val responseData = JSONObject(decryptBody)
            // The expected code defaults to 0. With that default, {"code":0} succeeds, while
            // {"code":1} or a body with no "code" field is passed to the failure listener as the
            // parsed object.
            if (responseData.has("code") && responseData.optInt("code") == netRequestBuilder.code) {
                handleSuccess(responseData)
                return
            }
            handleError(responseData)
        } catch (e: Exception) {
            e.printStackTrace()
            handleError(null)
        }
    }

    @Throws(JSONException::class)
    private fun handleSuccess(data: JSONObject?) {
        LogUtils.logVerbose(
            tag,
            "Response:${data?.toString() ?: ""}")
        LogUtils.logVerbose(tag, "============================")
        netRequestBuilder.successListener?.onSuccess(data)
    }

    private fun handleError(data: JSONObject?) {
        try {
            LogUtils.logVerbose(tag,
                "Response:${data?.toString() ?: context.getString(R.string.network_error)}")
            LogUtils.logVerbose(tag, "============================")
            // A null result is replaced by {"msg": network error text}, so the listener gets an
            // object rather than null.
            netRequestBuilder.failureListener?.onFailure(
                data ?: JSONObject().apply { put("msg", context.getString(R.string.network_error)) }
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Each setter returns the builder for chaining. isEncrypted and code are set directly as
     * properties, and code defaults to 0.
     */
    class Builder {
        var url: String? = null
            private set
        var isEncrypted = false
        var code = 0
        var data: JSONObject? = null
            private set
        var successListener: SuccessListener? = null
            private set
        var failureListener: FailureListener? = null
            private set
        var retryCount = 0
            private set

        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setData(data: JSONObject): Builder {
            this.data = data
            return this
        }

        fun setSuccessListener(successListener: SuccessListener): Builder {
            this.successListener = successListener
            return this
        }

        fun setFailureListener(failureListener: FailureListener): Builder {
            this.failureListener = failureListener
            return this
        }

        fun setRetryCount(count: Int): Builder {
            // Values above 10 are capped, so 25 becomes 10. Zero or negative values mean no
            // retries, because execute retries only while the count is above 0.
            retryCount = minOf(count, 10)
            return this
        }
    }
}
