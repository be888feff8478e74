/*
 * Plays the Flutter host around the plugin. The constructor starts Facebook's init provider and
 * builds an activity, then attaches the plugin and records every event string. call sends one
 * method call and returns its success reply. await polls the recorded events through
 * TestBackend.await until one contains all the given parts.
 */
package support;

import android.app.Activity;

import bridge.AnalyticsBridgePlugin;
import com.facebook.internal.FacebookInitProvider;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Dart side of the app's plugin: a new AnalyticsBridgePlugin attached to the running app
 * through the Flutter-host stand-in, calls on module_plugin, events heard on module_plugin_event.
 */
public final class PluginHost {
    public final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * A copy-on-write list lets find iterate while the listener appends, even from another thread,
     * without a ConcurrentModificationException.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Activity activity;

    public PluginHost() {
        // Android creates the manifest's providers at process start; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AnalyticsBridgePlugin().onAttachedToEngine(
                new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger));
        messenger.listen("module_plugin_event", null, event -> events.add((String) event));
    }

    /** Names a temporary file holding this JSON as the billing stand-in's catalogue. */
    public static void catalogue(String json) throws Exception {
        File file = File.createTempFile("catalogue", ".json");
        Files.writeString(file.toPath(), json);
        // Readers find the catalogue through this JVM-wide property, so it stays set until the
        // next call replaces it.
        System.setProperty("billing.catalogue", file.getPath());
    }

    public String call(String method, Object arguments) {
        String[] reply = new String[1];
        messenger.sendMethodCall("module_plugin", method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = (String) result;
            }

            public void error(String code, String message, Object details) {
            }

            public void notImplemented() {
            }
        });
        // The reply is read as soon as sendMethodCall returns. So this gives null after error or
        // notImplemented, or when the reply only comes later.
        return reply[0];
    }

    /** Waits for an event whose JSON text holds every part; returns that text. */
    public String await(String... parts) throws InterruptedException {
        TestBackend.await(() -> find(parts) != null);
        // find runs again because the condition only says a match exists. The first matching event
        // in arrival order is returned.
        return find(parts);
    }

    private String find(String... parts) {
        for (String event : events) {
            if (Arrays.stream(parts).allMatch(event::contains)) {
                return event;
            }
        }
        return null;
    }
}
