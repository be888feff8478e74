/*
 * ChannelBridge sends a method call to Dart over "module_plugin" and parses the reply JSON into a
 * ChannelMessage that carries a typed payload; each test installs the Dart side's handler on the
 * messenger. Failed replies come back through the same callback with a code and no data. Clearing
 * the native handler makes incoming calls answer notImplemented.
 */
package channel.bridge

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import model.ChannelMessage
import model.MessageModel
import org.junit.Assert.assertEquals
import org.junit.Test

/** ChannelBridge on the plugin's channel, with the Flutter-host stand-in as the Dart side. */
class ChannelBridgeTest {
    private val messenger = BinaryMessenger()
    /**
     * init runs for each test with that test's new messenger.
     */
    private val bridge = ChannelBridge.instance.apply { init(messenger, "module_plugin") }

    @Test
    fun callChannelParsesDartsReplyIntoThePayloadsType() {
        // Echoes the call into a reply, so ping with "hello" becomes action "ping", code "0",
        // message "hello" and value "1".
        messenger.setDartMethodHandler("module_plugin") { call, result ->
            result.success("{\"action\":\"${call.method}\",\"code\":\"0\",\"data\":{\"message\":\"${call.arguments}\",\"value\":\"1\"}}")
        }
        val got = mutableListOf<ChannelMessage<MessageModel>>()
        // The assertion right after this call relies on the callback running before callChannel
        // returns.
        bridge.callChannel<MessageModel>("ping", "hello") { got.add(it) }
        assertEquals(listOf(ChannelMessage("ping", "0", MessageModel("hello", "1"))), got)
    }

    @Test
    fun unparsableRefusedAndUnimplementedRepliesReachTheCallback() {
        messenger.setDartMethodHandler("module_plugin") { call, result ->
            when (call.method) {
                "broken" -> result.success("<html>")
                "refused" -> result.error("E42", "no", null)
                else -> result.notImplemented()
            }
        }
        val got = mutableListOf<ChannelMessage<MessageModel>>()
        for (method in listOf("broken", "refused", "missing")) {
            bridge.callChannel<MessageModel>(method, "") { got.add(it) }
        }
        // Unparsable text gives code "parseError", an error reply keeps its own code, and a
        // notImplemented reply gives "notImplemented".
        assertEquals(listOf("parseError", "E42", "notImplemented"), got.map { it.code })
        assertEquals(listOf(null, null, null), got.map { it.data })
    }

    @Test
    fun aNullHandlerAnswersNotImplemented() {
        bridge.setMethodCallHandler(null)
        var answer = "no reply"
        messenger.sendMethodCall("module_plugin", "action", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                answer = "success"
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                answer = "error"
            }

            override fun notImplemented() {
                answer = "notImplemented"
            }
        })
        assertEquals("notImplemented", answer)
    }
}
