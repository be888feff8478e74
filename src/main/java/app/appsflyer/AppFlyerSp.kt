/*
 * Persists the last conversion JSON and whether a conversion ever succeeded, in the
 * "publisher_af_sdk" prefs store; reads fall back to an empty string and false.
 */
package app.appsflyer

import app.common.PrefsStore
import appinfo.EssentialInfo

class AppFlyerSp private constructor() {
    private val spStore: PrefsStore = PrefsStore(EssentialInfo.getApplication().applicationContext, "publisher_af_sdk")

    var conversionData: String
        get() = spStore.getString("af_data", "")
        set(value) {
            spStore.putString("af_data", value)
        }

    var isInitialized: Boolean
        get() = spStore.getBoolean("af_init", false)
        set(value) {
            spStore.putBoolean("af_init", value)
        }

    companion object {
        /**
         * Created once on first access, under a lock.
         */
        val instance: AppFlyerSp by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppFlyerSp() }
    }
}
