package channel.bridge

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.reflect.Type
import model.ChannelMessage

/**
 * MethodChannel 桥接类
 */
class ChannelBridge {
    companion object {
        val instance: ChannelBridge
            get() = lazyInstance.value
        private val lazyInstance = lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = { ChannelBridge() }
        )

        private fun dispatch(
            handler: ((String, Any?) -> String)?,
            methodCall: MethodCall,
            result: MethodChannel.Result
        ) {
            // With a null handler the call is answered as not implemented.
            if (handler != null) {
                result.success(handler.invoke(methodCall.method, methodCall.arguments))
            } else {
                result.notImplemented()
            }
        }
    }

    var channel: MethodChannel? = null

    /**
     * 设置MethodChannel回调
     */
    fun setMethodCallHandler(handler: ((String, Any?) -> String)?) {
        // init must run first; without a channel this throws.
        val methodChannel = channel ?: throw Exception("请先执行init方法")
        methodChannel.setMethodCallHandler { methodCall, result ->
            dispatch(handler, methodCall, result)
        }
    }

    fun init(binaryMessenger: BinaryMessenger, channelName: String) {
        // Calling init again replaces the channel; a handler set earlier stays on the old one.
        this.channel = MethodChannel(binaryMessenger, channelName)
    }

    /**
     * 调用Dart端方法
     */
    inline fun <reified T> callChannel(
        action: String,
        data: String,
        noinline callback: ((ChannelMessage<T>) -> Unit)?
    ) {
        val methodChannel = channel ?: throw Exception("请先执行init方法")
        // T is reified here, so Gson gets the payload's concrete type.
        methodChannel.invokeMethod(action, data, ChannelResultCallback(callback, object : TypeToken<ChannelMessage<T>>() {}.type))
    }

    /**
     * MethodChannel回调函数
     */
    class ChannelResultCallback<T>(
        private val callback: ((ChannelMessage<T>) -> Unit)?,
        private val messageType: Type
    ) : MethodChannel.Result {
        override fun success(result: Any?) {
            // A reply that doesn't parse reaches the callback with code "parseError" and no data.
            val message = try {
                Gson().fromJson<ChannelMessage<T>>(result.toString(), messageType)
            } catch (e: Exception) {
                ChannelMessage<T>("", "parseError", null)
            }
            try {
                callback?.invoke(message)
            } catch (ignore: Exception) {}
        }

        /**
         * Dart errors reach the callback with their error code, unimplemented methods with code
         * "notImplemented", both with no data.
         */
        override fun error(
            errorCode: String, errorMessage: String?, errorDetails: Any?
        ) {
            callback?.invoke(ChannelMessage("", errorCode, null))
        }

        override fun notImplemented() {
            callback?.invoke(ChannelMessage("", "notImplemented", null))
        }
    }
}
