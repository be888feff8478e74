/*
 * Application entry point that configures and starts the SDK, then listens for AppsFlyer deep
 * links. onCreate builds an SdkConfig with debug off, mode 1, channel "1", credentials, the
 * THINK_DATA report channel and a result callback, passes it to SdkFacade.init, and only
 * afterwards subscribes for deep links. Attribution data and any found deep link are stored on
 * AnalyticsBridgePlugin for other code to read.
 */
package com.fentevel.ryenovel.miles_land_ryenovels_app

import android.util.Log
import analytics2.ReportChannel
import app.appsflyer.AppFlyerDataBeans
import app.model.ResultBuilder
import callback.ResultCallback
import bridge.AnalyticsBridgePlugin
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkResult
import com.telredex.positive_sdk.PositiveSdkApplication
import settings.SdkSettings
import sdkcore.SdkConfig
import sdkcore.SdkFacade

class NovelApplication : PositiveSdkApplication() {
    /**
     * Created with the application object and handed to the config as its app settings.
     */
    private var appConfig = SdkSettings();


    override fun onCreate() {
        super.onCreate()
        val config = SdkConfig.Builder().apply {
            setDebug(false)
            setMode(1)
            setAppId("YOUR_APP_ID")
            setChannel("1")
            setAppKey("YOUR_APP_KEY")
            setSecretKey("YOUR_SECRET_KEY")
            setReportChannel(ReportChannel.THINK_DATA)
            setAppConfig(appConfig)
            setResultCallback(object : ResultCallback {
                override fun onResult(success: Boolean, result: ResultBuilder) {}

                // The AppsFlyer data the SDK hands over is what getAFChannelData replies.
                override fun onDataReceived(beans: AppFlyerDataBeans) {
                    AnalyticsBridgePlugin.afChannelParams = mapOf(
                        "isOrganic" to beans.isOrganic, "channel" to beans.channel,
                        "mediaSource" to beans.mediaSource, "campaign" to beans.campaign,
                        "adgroup" to beans.adgroup, "installTime" to beans.installTime,
                        "isFirstLaunch" to beans.isFirstLaunch
                    )
                }
            })

        }.build()
        // Init is called before subscribing, so SDK setup precedes the AppsFlyer deep-link
        // listener.
        SdkFacade.init(this, config)
        subscribeForDeepLink();
    }


    /**
     * FOUND stores the deep link on AnalyticsBridgePlugin; NOT_FOUND and any other status, such as
     * an error, are only logged.
     */
    fun subscribeForDeepLink() = AppsFlyerLib.getInstance().subscribeForDeepLink { it ->
        when (it.status) {
            DeepLinkResult.Status.FOUND -> {
                Log.d("!!!subscribeForDeepLink", "Deep link found")
                AnalyticsBridgePlugin.deepLink = it.deepLink;
            }
            DeepLinkResult.Status.NOT_FOUND -> Log.d(
                "!!!subscribeForDeepLink",
                "Deep link not found"
            )
            else -> {
                Log.d("!!!subscribeForDeepLink", "There was an error getting Deep Link data: ${it.error}")
            }

        }
    }
}
