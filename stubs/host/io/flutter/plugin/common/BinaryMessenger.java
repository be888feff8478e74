// Stand-in for the Flutter engine's BinaryMessenger: an in-process messenger. Channels register
// their platform handlers here by name, and the "Dart side" (a test or the runner) calls, answers
// and listens through the public methods below. Values pass as they are, with no codec.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, while Flutter's BinaryMessenger is an interface sending ByteBuffer messages; these
 * Dart-side methods have no counterpart there.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, EventChannel.EventSink> dartListeners = new HashMap<>();

    /** Dart side: calls a method on the platform handler of a channel; with none, notImplemented. */
    public void sendMethodCall(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
    }

    /** Dart side: answers the plugin's invokeMethod calls on a channel (null removes it). */
    public void setDartMethodHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(dartHandlers, channel, handler);
    }

    /** Dart side: listens to an event channel; its events go to listener. */
    public void listen(String channel, Object arguments, EventChannel.EventSink listener) {
        dartListeners.put(channel, listener);
        // Flutter cancels an active stream before a new listen; here onListen runs again without
        // onCancel.
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onListen(arguments, event -> {
                EventChannel.EventSink current = dartListeners.get(channel);
                if (current != null) {
                    current.success(event);
                }
            });
        }
    }

    /** Dart side: stops listening to an event channel. */
    public void cancel(String channel, Object arguments) {
        dartListeners.remove(channel);
        // Flutter skips onCancel and replies with an error when nothing listens; here onCancel
        // runs whenever a handler is set.
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }

    void setPlatformHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(platformHandlers, channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        put(streamHandlers, channel, handler);
    }

    void invokeDart(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }

    private static <T> void put(Map<String, T> map, String channel, T value) {
        if (value == null) {
            map.remove(channel);
        } else {
            map.put(channel, value);
        }
    }
}
