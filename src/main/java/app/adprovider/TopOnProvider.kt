/*
 * Prepares and starts the TopOn SDK and returns this object as the init result. After a classpath
 * check, it takes debug logging and logo visibility from the params' debug flag, logs the SDK
 * version, and registers a custom user id. It then runs the integration check, sets a bidding test
 * device, and calls ATSDK.init with the TopOn app id and key. Test-device info is registered last.
 * Every SDK call gets the application context, not the one passed in.
 */
package app.adprovider

import adbase.AdProviderInitResult
import android.content.Context
import android.util.Log
import appinfo.EssentialInfo
import com.ad.provider.R
import com.ad.provider.core.AdProviderParams
import com.anythink.core.api.ATSDK
import app.common.ApiFacade
import app.common.LogUtils

object TopOnProvider : AdProviderInitResult() {

    /**
     * Maps numeric network ids to display names. The ids are not contiguous, so a lookup for a gap
     * such as 18 returns null.
     */
    private var networkNames = mapOf(
        1 to "Facebook",
        2 to "Admob",
        3 to "Inmobi",
        4 to "Flurry",
        5 to "Applovin",
        6 to "Mintegral",
        7 to "Mopub",
        8 to "GDT",
        9 to "Chartboost",
        10 to "Tapjoy",
        11 to "Ironsource",
        12 to "UnityAds",
        13 to "Vungle",
        14 to "Adcolony",
        15 to "CSJ",
        16 to "聚量传媒",
        17 to "Oneway",
        19 to "金山云",
        22 to "Baidu",
        23 to "Nend",
        24 to "Maio",
        25 to "Start.io",
        26 to "SuperAwesome",
        28 to "快手",
        29 to "Sigmob",
        32 to "MyTarget",
        35 to "MyOffer",
        36 to "Ogury",
        37 to "Fyber",
        39 to "Huawei",
        40 to "Helium",
        45 to "Kidoz",
        49 to "米盟",
        50 to "Pangle",
        51 to "Klevin",
        66 to "TopOn Adx"
    )

    private fun checkModuleAvailable(context: Context) {
        try {
            // The check looks up ATAdInfo rather than ATSDK. Any exception from the lookup becomes
            // a NullPointerException with a localized message.
            Class.forName("com.anythink.core.api.ATAdInfo")
        } catch (e: Exception) {
            throw NullPointerException(context.getString(R.string.TopOn_Module_Null))
        }
    }

    fun initialize(context: Context, adProviderParams: AdProviderParams): AdProviderInitResult {
        checkModuleAvailable(context.applicationContext)
        //Debug 输出TopOn Log
        ATSDK.setNetworkLogDebug(adProviderParams.debug)
        //Debug 在广告上展示TopOn LOGO
        ATSDK.setAdLogoVisible(adProviderParams.debug)

        LogUtils.logInfo(
            "TopOn",
            "SDK version: ${ATSDK.getSDKVersionName()}"
        )
        // Joins the product id and the device id with a dash. For example, product id 100 and
        // device id abc give 100-abc.
        val userId = String.format("%s-%s", EssentialInfo.getPrdId(), ApiFacade.getDeviceId(context.applicationContext))
        //初始化SDK 前 添加以下代码
        val map = HashMap<String, Any>()
        map["user_id"] = userId
        ATSDK.initCustomMap(map)

        // The integration check runs on every initialize, whatever the value of debug.
        ATSDK.integrationChecking(context.applicationContext)

        Log.e("TopOn","adProviderParams.topOnAppId = ${adProviderParams.topOnAppId}")
        // A fixed bidding test device id is set on every initialize, whatever the value of
        // debug.
        ATSDK.setBiddingTestDevice("8cf7e0e663504abf")
        ATSDK.init(context.applicationContext, adProviderParams.topOnAppId, adProviderParams.topOnAppKey)

        //TopOn测试设备
        ATSDK.testModeDeviceInfo(context.applicationContext, TopOnTestDeviceInfo)

        return this
    }
}
