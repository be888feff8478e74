/*
 * Wraps AppsFlyerHelper for app code: init passes an InitCallback that caches the delivered bean,
 * and registerListener hands that cached result to a listener that arrives late, so a listener
 * gets the result whether it registers before or after it exists.
 */
package app.appsflyer

import android.content.Context
import androidx.core.app.util.EncodeUtils
import app.common.ApiFacade
import com.appsflyer.AppsFlyerLib

object AppsFlyerManager {

    /**
     * Only one listener is held; registering again replaces the previous one.
     */
    private var listener: BeansListener? = null

    private var ready = false
    private var cachedData: AppFlyerDataBeans? = null

    val conversionData: String
        get() = AppFlyerSp.instance.conversionData

    fun init(applicationContext: Context, devKey: String, prdId: String) {
        AppsFlyerHelper.init(applicationContext, devKey, prdId, InitCallback())
    }

    /**
     * Turns Android ID collection on or off; IMEI collection is always off.
     */
    fun configureDeviceIds(enabled: Boolean, applicationContext: Context) {
        if (!enabled) {
            AppsFlyerLib.getInstance().setCollectAndroidID(false)
        } else {
            try {
                AppsFlyerLib.getInstance().setCollectAndroidID(true)
                val androidId = ApiFacade.getDeviceId(applicationContext)
                val androidIdSin = EncodeUtils.androidSin(androidId)
                AppsFlyerLib.getInstance().setAndroidIdData(androidIdSin)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        // imei
        AppsFlyerLib.getInstance().setCollectIMEI(false)
    }

    fun registerListener(listener: BeansListener) {
        this.listener = listener
        // Before any result arrives nothing is sent here; InitCallback delivers it later.
        if (ready) {
            listener.onDataReceived(cachedData ?: AppFlyerDataBeans())
        }
    }

    private class InitCallback : BeansListener {
        /**
         * Each later delivery overwrites the cache and is forwarded to the current listener, if
         * any.
         */
        override fun onDataReceived(beans: AppFlyerDataBeans) {
            ready = true
            cachedData = beans
            listener?.onDataReceived(cachedData ?: AppFlyerDataBeans())
        }
    }
}
