/*
 * These are stateless helpers, and each call asks the system service, resources or settings anew,
 * so every answer tracks the device's current state. Java code reaches the object through
 * instance. Network answers come from ConnectivityManager's active network, and identity and
 * locale come from secure settings and the current configuration. App facts and UI work are passed
 * on to AppInfoUtils and UiUtils.
 */
package app.common

import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.app.Activity
import config.AppConfig
import connectivity.ConnectResultListener
import org.json.JSONObject
import java.util.Locale

/**
 * The SDK's facade over app.common (UiUtils, AppInfoUtils) and the device queries it needs.
 */
object ApiFacade {
    @JvmField
    val instance = this

    /** Name of the current process; the SDK starts only in the main process. */
    fun getProcessName(context: Context): String? = UiUtils.getProcessName(context)

    fun disableHiddenApiWarning() = UiUtils.disableHiddenApiWarning()

    /** Reports whether the network towards Google Play services is reachable. */
    fun checkGooglePlayServices(listener: ConnectResultListener) {
        // The answer is given synchronously on the calling thread and uses AppConfig's application
        // context, so AppConfig must already be configured.
        listener.onResult(isNetworkConnected(AppConfig.appContext))
    }

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null, so the result is false rather than an
        // exception.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun getNetworkTypeName(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns an empty string when no network is active.
        return manager.activeNetworkInfo?.typeName ?: ""
    }

    fun isSimReady(context: Context): Boolean {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return manager.simState == TelephonyManager.SIM_STATE_READY
    }

    /**
     * When ANDROID_ID is absent, an empty string comes back instead of null.
     */
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    /**
     * Takes the first locale of the current configuration, so the result follows the user's
     * language settings.
     */
    fun getCountryCode(context: Context): String = context.resources.configuration.locales[0].country

    fun getLanguage(context: Context): String = context.resources.configuration.locales[0].language

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * Uses the system display density and rounds half up. For example, 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28, which becomes 28 px.
     */
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** App version name. */
    fun getAppVersionName(context: Context): String = AppInfoUtils.getVersionName(context)

    /** App version code. */
    fun getAppVersionCode(context: Context): Int = AppInfoUtils.getVersionCode(context)

    /** App name. */
    fun getAppName(context: Context): String = AppInfoUtils.getAppName(context)

    /** True on the day the app first ran. */
    fun isSameDayAsToday(context: Context): Boolean =
        AppInfoUtils.getFirstDay(context) == AppInfoUtils.formatDate(System.currentTimeMillis())

    fun copyJson(from: JSONObject, to: JSONObject) {
        // This is a shallow merge: keys already in to are overwritten, and nested objects or
        // arrays end up shared by both objects.
        from.keys().forEach { to.put(it, from.opt(it)) }
    }

    fun runOnMainThread(block: () -> Unit) {
        // The block is always posted, even from the main thread, so it runs later and never
        // inline.
        Handler(Looper.getMainLooper()).post(block)
    }

    fun applyStatusBarHeight(context: Context, view: View) = UiUtils.applyStatusBarHeight(context, view)

    fun setFullScreen(activity: Activity?, transparent: Boolean) = UiUtils.setStatusBarMode(activity, transparent)

    fun showToast(context: Context, msg: CharSequence) = UiUtils.showToastOnMainThread(context, msg)
}
