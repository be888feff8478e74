package channel.bridge

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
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
            // With a null handler the call gets no reply on result.
            if (handler != null) {
                val callResult = handler.invoke(methodCall.method, methodCall.arguments)
                result.success(callResult)
            }
        }
    }

    var channel: MethodChannel? = null

    /**
     * 设置MethodChannel回调
     */
    fun setMethodCallHandler(handler: ((String, Any?) -> String)?) {
        // init must run first; without a channel this throws.
        val call = channel ?: throw Exception("请先执行init方法")
        call.setMethodCallHandler { methodCall, result ->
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
    fun <T> callChannel(
        action: String,
        data: String,
        callback: ((ChannelMessage<T>) -> Unit)?
    ) {
        val call = channel ?: throw Exception("请先执行init方法")
        call.invokeMethod(action, data, ChannelResultCallback(callback))
    }

    /**
     * MethodChannel回调函数
     */
    class ChannelResultCallback<T>(
        private val callback: ((ChannelMessage<T>) -> Unit)?
    ) : MethodChannel.Result {
        override fun success(result: Any?) {
            // Parse failures are swallowed, and the callback is then not invoked.
            try {
                val gson = Gson()
                // T is erased at runtime, so Gson gets no concrete type for the payload.
                val messageType = object : TypeToken<ChannelMessage<T>>() {}.type
                val message = gson.fromJson<ChannelMessage<T>>(result.toString(), messageType)
                callback?.invoke(message)
            } catch (ignore: Exception) {}
        }

        /**
         * Dart errors and unimplemented methods never reach the callback.
         */
        override fun error(
            errorCode: String, errorMessage: String?, errorDetails: Any?
        ) {}

        override fun notImplemented() {}
    }
}
