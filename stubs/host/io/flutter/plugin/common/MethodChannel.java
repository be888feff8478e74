// Stand-in for the Flutter engine's MethodChannel: a named channel on the in-process messenger.
// Its handler answers the Dart side's calls; invokeMethod reaches the Dart side's handler.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    /**
     * Flutter's MethodChannel also takes a MethodCodec, defaulting to StandardMethodCodec; none
     * exists here.
     */
    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setPlatformHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        Result reply = callback != null ? callback : new Result() {
            public void success(Object result) {}

            public void error(String errorCode, String errorMessage, Object errorDetails) {}

            public void notImplemented() {}
        };
        messenger.invokeDart(name, new MethodCall(method, arguments), reply);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
