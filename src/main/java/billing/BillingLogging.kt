package billing

import android.content.Context
import android.content.pm.PackageManager
import features.FeatureManager
import guard.CrashGuard
import java.util.concurrent.atomic.AtomicBoolean
import sdk.AppContext

object BillingLogging {
    private val initialized = AtomicBoolean(false)

    @JvmStatic
    fun enable() {
        // Every entry point checks CrashGuard first, so a disabled class does nothing and any
        // thrown error is reported rather than propagated.
        if (CrashGuard.isDisabled(BillingLogging::class.java)) {
            return
        }
        try {
            // The flag is set first because logBillingEvents returns early while it is false.
            initialized.set(true)
            logBillingEvents()
        } catch (error: Throwable) {
            CrashGuard.handleThrowable(error, BillingLogging::class.java)
        }
    }

    @JvmStatic
    fun logBillingEvents() {
        if (CrashGuard.isDisabled(BillingLogging::class.java)) {
            return
        }
        try {
            if (!initialized.get()) {
                return
            }
            // The V2 logger is used only when the billing major version is 2 or later and
            // IapLoggingLib2 is on; otherwise the tracker runs.
            if (isBillingVersionAtLeast2() && FeatureManager.isEnabled(FeatureManager.Feature.IapLoggingLib2)) {
                InAppPurchaseV2Logger.startLogging(AppContext.getApplicationContext())
                return
            }
            InAppPurchaseTracker.startTracking()
        } catch (error: Throwable) {
            CrashGuard.handleThrowable(error, BillingLogging::class.java)
        }
    }

    private fun isBillingVersionAtLeast2(): Boolean {
        if (CrashGuard.isDisabled(this)) {
            return false
        }
        try {
            val context: Context = AppContext.getApplicationContext()
            val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // A missing key returns false. A non-numeric major part throws NumberFormatException,
            // which is caught and yields false. Example: "5.2.1" gives major 5, so true.
            val billingVersion = ai.metaData.getString("com.google.android.play.billingclient.version") ?: return false
            // Major version of the billing library, read from the manifest meta-data
            val major = billingVersion.split(".", limit = 3)[0].toInt()
            return major >= 2
        } catch (error: Exception) {
            // Do nothing
        } catch (error: Throwable) {
            CrashGuard.handleThrowable(error, this)
        }
        return false
    }
}
