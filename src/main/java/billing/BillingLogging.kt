/*
 * Starts in-app purchase logging once it has been enabled, picking one of two loggers. enable sets
 * a shared flag and then calls logBillingEvents, which does nothing until that flag is set, so
 * logBillingEvents only has an effect after enable has run. The choice between loggers depends on
 * a feature flag and on the billing library major version, which is read from the app's manifest
 * meta-data.
 */
package billing

import android.content.Context
import android.content.pm.PackageManager
import com.facebook.FacebookSdk
import com.facebook.appevents.iap.InAppPurchaseActivityLifecycleTracker
import com.facebook.appevents.iap.InAppPurchaseAutoLogger
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.concurrent.atomic.AtomicBoolean

object BillingLogging {
    /**
     * Set by enable and never cleared here; it is the only gate that stops logBillingEvents before
     * enable has run.
     */
    private val initialized = AtomicBoolean(false)

    @JvmStatic
    fun enable() {
        // Every entry point checks CrashShieldHandler first, so a disabled class does nothing and
        // any thrown error is reported rather than propagated.
        if (CrashShieldHandler.isObjectCrashing(BillingLogging::class.java)) {
            return
        }
        try {
            initialized.set(true)
            logBillingEvents()
        } catch (error: Throwable) {
            CrashShieldHandler.handleThrowable(error, BillingLogging::class.java)
        }
    }

    @JvmStatic
    fun logBillingEvents() {
        if (CrashShieldHandler.isObjectCrashing(BillingLogging::class.java)) {
            return
        }
        try {
            if (!initialized.get()) {
                return
            }
            // Both conditions must hold for the newer auto logger; if either fails, control falls
            // through to the lifecycle tracker below.
            if (isBillingVersionAtLeast2() && FeatureManager.isEnabled(FeatureManager.Feature.IapLoggingLib2)) {
                InAppPurchaseAutoLogger.startIapLogging(FacebookSdk.getApplicationContext())
                return
            }
            InAppPurchaseActivityLifecycleTracker.startIapLogging()
        } catch (error: Throwable) {
            CrashShieldHandler.handleThrowable(error, BillingLogging::class.java)
        }
    }

    private fun isBillingVersionAtLeast2(): Boolean {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return false
        }
        try {
            val context: Context = FacebookSdk.getApplicationContext()
            val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // If the meta-data key is absent, the version is treated as below 2.
            val billingVersion = ai.metaData.getString("com.google.android.play.billingclient.version") ?: return false
            // Major version of the billing library, read from the manifest meta-data
            val major = billingVersion.split(".", limit = 3)[0].toInt()
            // Example: "4.0.1" splits into ["4", "0", "1"], giving major 4 and true, while "1.2"
            // gives 1 and false. A non-numeric first part throws NumberFormatException, which the
            // Exception branch swallows, so the result is false.
            return major >= 2
        } catch (error: Exception) {
            // Do nothing
        } catch (error: Throwable) {
            // Exceptions are caught by the branch above, so only Errors reach the handler here.
            CrashShieldHandler.handleThrowable(error, this)
        }
        return false
    }
}
