// The app runner: an example doing the hosts' part, kept out of the test run (its name matches no
// test pattern). Robolectric starts the real app, the backend stand-in takes its SDK calls, and the
// plugin is attached through the Flutter-host stand-in as the engine would attach it. It then plays
// the file named by -Dcalls, one `method json-argument` a line (`#` starts a comment), as Dart
// would, printing each reply and each event; `open WebViewActivity` opens that screen and prints
// what it shows. The backend's request log ends the output.
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;
import bridge.AnalyticsBridgePlugin;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.Gson;
import com.telredex.positive_sdk.base.activity.webview.WebViewActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    private static BackendServer backend;

    /** Robolectric creates the app after this: its start reaches the backend through its base-URL setting. */
    @BeforeClass
    public static void startBackend() throws Exception {
        // The secret key NovelApplication configures; the app does not exist yet to be asked.
        backend = new BackendServer("YOUR_SECRET_KEY");
        System.setProperty("positive_sdk.base_url", backend.getBaseUrl());
    }

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("calls", "stubs/runner/sample.calls");
        File file = new File(calls);
        // A relative name is looked up from the working directory and its parents (the repo root).
        for (File dir = new File("").getAbsoluteFile(); !file.isFile() && dir != null; dir = dir.getParentFile()) {
            file = new File(dir, calls);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Every device has an ANDROID_ID; the login, 10 s after the start at the latest, sends it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "runner-device");
        // Android creates the manifest's providers at process start; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // The engine runs in the app's Flutter activity; a plain activity stands in for it.
        Robolectric.buildActivity(Activity.class).setup();

        BinaryMessenger messenger = new BinaryMessenger();
        messenger.setDartMethodHandler("module_plugin", (call, result) -> {
            System.out.println("[dart] invoked " + call.method + " " + call.arguments);
            result.notImplemented();
        });
        new AnalyticsBridgePlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
        messenger.listen("module_plugin_event", null, event -> System.out.println("[event] " + event));

        for (String line : Files.readAllLines(file.toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("[call] " + line);
            try {
                if (line.equals("open WebViewActivity")) {
                    show(Robolectric.buildActivity(WebViewActivity.class).setup().get().getWindow().getDecorView(), "  ");
                } else {
                    String[] parts = line.split("\\s+", 2);
                    Object argument = parts.length > 1 ? new Gson().fromJson(parts[1], Object.class) : null;
                    messenger.sendMethodCall("module_plugin", parts[0], argument, new MethodChannel.Result() {
                        public void success(Object reply) {
                            System.out.println("[reply] " + reply);
                        }

                        public void error(String code, String message, Object details) {
                            System.out.println("[error] " + code + " " + message);
                        }

                        public void notImplemented() {
                            System.out.println("[not implemented]");
                        }
                    });
                }
            } catch (Exception | LinkageError e) {
                System.out.println("[failed] " + e);
            }
            // The app runs on for a second: main-looper time and network replies.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        System.out.println("[backend] " + backend.served.size() + " requests:");
        for (BackendServer.Served served : backend.served) {
            System.out.println("[backend]   " + served.path + " " + served.data);
        }
        // Unlike an engine's teardown, the plugin's onDetachedFromEngine is never called before
        // the backend stops.
        backend.stop();
    }

    private static void show(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() > 0) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view.getVisibility() != View.VISIBLE) {
            line += view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof WebView) {
            line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
