/*
 * Bridges a Flutter app to Android services: string actions arriving on the "module_plugin"
 * channel are dispatched by handleCall to the package manager, the SdkFacade billing calls, and
 * AppsFlyer and Facebook event logging. Billing results travel the other way, from the
 * BillingProductCallback listener through sendEvent onto the "module_plugin_event" EventChannel as
 * one-key JSON maps. The callback and the plugin share state: productList, saved by the
 * product-list callback, is later searched to price a purchase, and the resulting purchaseParams
 * is returned by "gePurchaseData". onAttachedToEngine must run before any action, because it fills
 * pluginBinding, packageManager, componentName and fbLogger, which the handlers dereference.
 */
package bridge

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLink
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import model.ChannelMessage
import model.MessageModel
import channel.bridge.ChannelBridge
import iap.billing.ProductType
import iap.billing.PurchaseState
import app.ActivityHolder
import org.json.JSONArray
import org.json.JSONObject
import sdkcore.SdkFacade
import purchase.IapListener
import app.billing.PurchaseRecord
import purchase.PurchaseListener
import java.math.BigDecimal
import java.time.Instant
import java.util.Currency

class AnalyticsBridgePlugin : FlutterPlugin, EventChannel.StreamHandler {

    /**
     * Written by BillingProductCallback.onBillingState as amount and currency strings and read
     * back by the "gePurchaseData" action; it stays null until the first billing state arrives.
     */
    var purchaseParams: Map<String, Any>? = null
    /**
     * Set by "setFBPurchaseBiStatus"; onBillingState logs a Facebook purchase only while this is
     * true.
     */
    private var fbPurchaseBiEnabled: Boolean = true
    /**
     * The last product array delivered by onProductList; while it is null, onBillingState cannot
     * find a price and reports amount "0.0" with an empty currency.
     */
    private var productList: JSONArray? = null
    /**
     * Epoch milliseconds taken when the plugin attaches to the engine, returned as text by
     * "getAppStartTimestamp".
     */
    private var appStartTimestamp: Long? = null
    private var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        appStartTimestamp = Instant.now().toEpochMilli()
        pluginBinding = binding
        packageManager = binding.applicationContext.packageManager
        // The launcher component becomes the alias that "setAppIcon" first disables; it is null
        // when the package has no launch intent.
        componentName = packageManager!!.getLaunchIntentForPackage(binding.applicationContext.packageName)?.component

        val channel = ChannelBridge.instance
        channel.init(binding.binaryMessenger, channelName)

        eventChannel = EventChannel(binding.binaryMessenger, "module_plugin_event").also {
            it.setStreamHandler(this)
        }
        fbLogger = AppEventsLogger.newLogger(binding.applicationContext)
        // The fetch completes asynchronously, so "getFacebookDeepLinkUrl" returns an empty string
        // until this callback has stored a target URI.
        AppLinkData.fetchDeferredAppLinkData(binding.applicationContext) { pendingUri = it?.targetUri }

        // Whatever string handleCall returns becomes the reply to the Dart caller.
        channel.setMethodCallHandler { action, arguments -> handleCall(action, arguments) }

        channel.callChannel<Any>("", "") {
            // the reply is ignored
        }
    }

    /**
     * Actions that return early reply with their own string; every other action, and any unknown
     * or null action, falls through to the fixed Gson-encoded ChannelMessage at the end.
     */
    private fun handleCall(action: String?, arguments: Any?): String {
        when (action) {
            "setAppIcon" -> {
                println("----------setAppIcon----------")
                println(arguments)
                val iconEntry = arguments as String
                // The current alias is turned off before the new one is turned on. DONT_KILL_APP
                // keeps the process alive across the switch.
                packageManager?.setComponentEnabledSetting(
                    componentName!!, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
                packageManager?.setComponentEnabledSetting(
                    ComponentName(pluginBinding!!.applicationContext, iconEntry),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )
                // The new alias is remembered so that the next switch disables it in turn.
                componentName = ComponentName(pluginBinding!!.applicationContext, iconEntry)
            }

            "queryPurchases" -> {
                println("-------------queryPurchases-------------")
                SdkFacade.queryPurchases(ProductType.INAPP)
            }

            "gePurchaseData" -> {
                println("----------gePurchaseData $purchaseParams----------")
                // No billing state has been seen yet, so the caller gets an empty string rather
                // than JSON.
                if (purchaseParams == null) {
                    return ""
                }
                return purchaseParams?.let { JSONObject(it).toString() } ?: ""
            }

            "getAppStartTimestamp" -> {
                println("-------getAppStartTimestamp----------")
                return appStartTimestamp?.toString() ?: ""
            }

            "isPlayStoreInstalled" -> {
                return if (checkPlayStoreInstalled(pluginBinding!!.applicationContext)) "1" else "0"
            }

            "getDeeplinkJump" -> {
                println("----------getDeeplinkJump----------")
                // The reply is the click event's toString(); the Gson JSON built on the next lines
                // is only printed. deepLink is never assigned in this class.
                return if (deepLink != null) {
                    val jsonString = Gson().toJson(deepLink?.clickEvent)
                    println("----------getDeeplinkJump----------${deepLink?.clickEvent}   $jsonString")
                    deepLink?.clickEvent.toString()
                } else {
                    ""
                }
            }

            "action" -> {}

            "getAFChannelData" -> {
                println("----------getAFChannelData $afChannelParams----------")
                // afChannelParams is never assigned in this class, so this stays empty unless
                // other code sets the companion field.
                return if (afChannelParams == null) "" else JSONObject(afChannelParams).toString()
            }

            "setDynamicSuperProperties" -> {
                println("----------setCommonProperties----------")
                println(arguments)
                @Suppress("UNCHECKED_CAST")
                val params = arguments as Map<String, Any>
                SdkFacade.sendProfile(mapToJson(params))
            }

            "reportEvent" -> {
                println("----------reportEvent----------")
                println(arguments)
                @Suppress("UNCHECKED_CAST")
                val params = arguments as Map<String, Map<String, Any>>
                // The argument map needs "name" and "values" keys; a missing name reaches the SDK
                // as the text "null", and missing values become an empty JSONObject through
                // mapToJson.
                SdkFacade.logEvent(
                    params["name"].toString(),
                    mapToJson(params["values"])
                )
            }

            "setFBPurchaseBiStatus" -> {
                println("----------setFBPurchaseBiStatus $arguments----------")
                // Any non-Boolean argument makes this cast throw a ClassCastException.
                fbPurchaseBiEnabled = arguments as Boolean
            }

            "bindPurchaseUserInfo" -> {
                val uid = arguments as String
                // BillingBindCallback only prints the bound user info and token; nothing is sent
                // back to Dart.
                SdkFacade.requestUserInfo(uid, BillingBindCallback())
            }

            "getAppInstallTime" -> {
                // The reply is firstInstallTime in epoch milliseconds, or an empty string when the
                // package lookup fails.
                return try {
                    val pkgInfo = pluginBinding!!.applicationContext.packageManager.getPackageInfo(
                        pluginBinding!!.applicationContext.packageName, 0
                    )
                    val installTime = pkgInfo.firstInstallTime
                    println("first install time : $installTime last update time :${pkgInfo.lastUpdateTime}")
                    installTime.toString()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    ""
                }
            }

            "queryProducts" -> {
                println("-----------queryProducts------------")
                println(arguments)
                @Suppress("UNCHECKED_CAST")
                val productIds = arguments as List<String>
                SdkFacade.queryProductDetails(productIds, ProductType.INAPP)
                // The product details are not in this reply; the reply is only the action name.
                return "queryProducts"
            }

            "getFacebookDeepLinkUrl" -> return pendingUri?.toString() ?: ""

            "initBilling" -> {
                println("-----------initBilling------------")
                // Passing this plugin into the listener is what lets product lists, billing states
                // and history update productList and purchaseParams and reach Dart as events.
                SdkFacade.initBilling(SdkFacade.getCurrentActivity(), BillingProductCallback(this))
                return "init"
            }

            "reportAFEvent" -> {
                println("----------reportAFEvent----------")
                println(arguments)
                @Suppress("UNCHECKED_CAST")
                val params = arguments as Map<String, Map<String, Any>>
                // The "values" map goes to AppsFlyer exactly as Dart sent it, with no conversion.
                AppsFlyerLib.getInstance().logEvent(
                    pluginBinding!!.applicationContext,
                    params["name"].toString(),
                    params["values"]
                )
            }

            "reportFBEvent" -> {
                println("----------reportFBEvent----------")
                println(arguments)
                @Suppress("UNCHECKED_CAST")
                val params = arguments as Map<String, Map<String, Any>>
                val bundle = Bundle()
                // Every value is sent as a string: null becomes "" and anything else uses
                // toString(), so the number 3 becomes "3".
                for ((key, value) in params["values"] as Map<String, Any>) {
                    if (value == null) {
                        bundle.putString(key, "")
                    } else {
                        bundle.putString(key, value.toString())
                    }
                }
                // Each event is logged with a valueToSum of 1.0.
                fbLogger.logEvent(params["name"].toString(), 1.0, bundle)
            }

            "launchAppDetail" -> {
                @Suppress("UNCHECKED_CAST")
                val details = arguments as Map<String, String>
                // The map must carry both "appPkg" and "marketPkg"; a missing key makes the String
                // cast throw.
                val appId = details["appPkg"] as String
                val specifiedPkg = details["marketPkg"] as String
                openMarketPage(appId, specifiedPkg)
                // "1" is returned even when openMarketPage quietly returns or fails.
                return "1"
            }

            "launchBilling" -> {
                println("----------launchBilling----------")
                println(arguments)
                SdkFacade.startPurchase(
                    SdkFacade.getCurrentActivity(),
                    arguments as String,
                    ProductType.INAPP
                )
            }
        }
        return Gson().toJson(
            ChannelMessage(
                "action_get_version", "", MessageModel("haha", "")
            )
        )
    }

    /**
     * Only the ChannelBridge handler and channel are cleared; eventSink, the companion fields and
     * the Facebook logger keep their values.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        ChannelBridge.instance.run {
            channel?.setMethodCallHandler(null)
            channel = null
        }
    }

    fun openMarketPage(appPkg: String, specifiedPkg: String?) {
        try {
            // An empty package name does nothing and gives no error.
            if (TextUtils.isEmpty(appPkg)) {
                return
            }
            var marketUri = Uri.parse("market://details?id=" + appPkg)
            val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
            if (!TextUtils.isEmpty(specifiedPkg)) {
                // A non-empty specifiedPkg limits the intent to that store app; otherwise the
                // system picks any app that handles market URIs.
                marketIntent.setPackage(specifiedPkg)
            }
            // The new-task flag allows the intent to be started from a context that is not an
            // activity.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityHolder.start(marketIntent)
        } catch (e: Exception) {
            // Any exception is printed and swallowed, so the caller never learns that the page
            // failed to open.
            e.printStackTrace()
        }
    }

    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
        // sendEvent can deliver only while a sink is held; events sent before onListen or after
        // onCancel are dropped.
        this.eventSink = eventSink
    }

    override fun onCancel(arguments: Any?) {
        this.eventSink = null
    }

    fun sendEvent(name: String, data: Any) {
        // Flutter requires sink calls on the platform thread, so events are posted to the main
        // looper whatever thread the billing callback uses.
        Handler(Looper.getMainLooper()).post {
            // Each event is a one-key JSON object, for example
            // {"billingProductList":{"hasProduct":"1"}}.
            eventSink?.success(Gson().toJson(mapOf(name to data)))
        }
    }

    private fun checkPlayStoreInstalled(context: Context): Boolean {
        return try {
            // com.android.vending is the Play Store package; an installed but disabled store gives
            // false, and a missing one gives false through the catch.
            context.packageManager.getPackageInfo("com.android.vending", 0).applicationInfo!!.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * A null map gives an empty JSONObject; each entry is put under its own key without
     * conversion.
     */
    fun mapToJson(params: Map<String, Any>?): JSONObject {
        val json = JSONObject()
        params?.forEach { (key, value) ->
            json.put(key, value)
        }
        return json
    }

    class BillingBindCallback : PurchaseListener {
        override fun onUserBound(userInfo: String, token: String) {
            println("------支付成功返回绑定信息与购买凭证-------")
            println(userInfo)
            println(token)
        }
    }

    internal class BillingProductCallback(private val bridge: AnalyticsBridgePlugin) : IapListener {
        override fun onProductList(purchaseType: ProductType, productArray: JSONArray) {
            println("----------billingProductList----------")
            println(productArray)
            // An empty array is reported to Dart as "0", any non-empty array as "1".
            val productsAvailable = productArray.length() != 0
            val availableFlag = if (productsAvailable) "1" else "0"
            println("----------是否有可用产品 $availableFlag-----------")
            bridge.productList = productArray
            bridge.sendEvent("billingProductList", mapOf("hasProduct" to availableFlag))
        }

        override fun onBillingState(
            purchaseType: ProductType,
            purchaseState: PurchaseState,
            productInfo: PurchaseRecord,
            isNeedResp: Boolean
        ) {
            println("---------billingState $purchaseState--------")
            println(productInfo)
            // Dart receives the codes 1 purchased, 2 canceled, 3 error and 5 billed; every other
            // state becomes 0.
            val stateCode = when (purchaseState) {
                PurchaseState.PURCHASED -> '1'
                PurchaseState.CANCELED -> '2'
                PurchaseState.ERROR -> '3'
                PurchaseState.BILLED -> '5'
                else -> '0'
            }
            val productInfoMap = mapOf(
                "productId" to productInfo.productId,
                "orderId" to productInfo.orderId,
                "purchaseToken" to productInfo.purchaseToken,
                "billingChannel" to productInfo.channel,
                "purchaseTime" to productInfo.purchaseTime,
                "isAutoRenewing" to productInfo.isSubscription,
                "errorMsg" to productInfo.message
            )
            val payload = mapOf(
                "purchaseState" to stateCode,
                "productInfo" to productInfoMap
            )
            bridge.sendEvent("billingState", payload)

            val productId = productInfo.productId
            var currencyCode = ""
            var priceAmount = 0.0
            // This is a linear scan of the saved list; if a productId appears twice, the last
            // match supplies the currency and price.
            bridge.productList?.let { list ->
                for (idx in 0 until list.length()) {
                    val item = list.getJSONObject(idx)
                    if (item.getString("productId") == productId) {
                        currencyCode = item.getString("priceCurrencyCode")
                        priceAmount = item.getDouble("priceAmount")
                    }
                }
            }
            // The stored price is divided by 100, so a priceAmount of 499.0 becomes 4.99.
            val convertedAmount = priceAmount / 100
            val purchaseData = mapOf(
                "amount" to BigDecimal(convertedAmount.toString()).toString(),
                "currency" to currencyCode
            )
            // This is overwritten on every state, including cancel and error, so "gePurchaseData"
            // always reflects the most recent callback.
            bridge.purchaseParams = purchaseData

            // The Facebook purchase is logged only for BILLED, only while setFBPurchaseBiStatus
            // last passed true, which is the default, and only with a known currency.
            if (purchaseState == PurchaseState.BILLED && bridge.fbPurchaseBiEnabled && currencyCode.isNotEmpty()) {
                val attrs = Bundle()
                attrs.putString("fb_currency", currencyCode)
                attrs.putString("fb_content_type", "product")
                attrs.putString("fb_content_id", productId)
                // Currency.getInstance needs an ISO 4217 code such as "USD", which is why an empty
                // code is excluded above.
                bridge.fbLogger.logPurchase(
                    BigDecimal(convertedAmount.toString()),
                    Currency.getInstance(currencyCode),
                    attrs
                )
            }
        }

        override fun onBillingHistory(purchaseType: ProductType, historyArray: JSONArray) {
            println("----------billingHistory-------------")
            println(historyArray)
            // Reparsing into a Gson JsonElement makes the history appear as a real JSON array
            // inside the event map.
            bridge.sendEvent("billingHistory", JsonParser.parseString(historyArray.toString()))
        }
    }

    /**
     * Set by onListen and cleared by onCancel; sendEvent reads it on the main thread.
     */
    private var eventSink: EventChannel.EventSink? = null
    private var eventChannel: EventChannel? = null
    /**
     * Created in onAttachedToEngine; "reportFBEvent" and the BILLED branch of onBillingState use
     * it.
     */
    private lateinit var fbLogger: AppEventsLogger

    companion object {
        private var channelName = "module_plugin"
        /**
         * Public and writable from outside; this class only reads it, in "getAFChannelData".
         */
        var afChannelParams: Map<String, Any>? = null
        var deepLink: DeepLink? = null
        /**
         * Filled by the deferred app-link callback in onAttachedToEngine and read by
         * "getFacebookDeepLinkUrl".
         */
        var pendingUri: Uri? = null
        /**
         * Writes are kept private; it is set only in onAttachedToEngine and, for componentName, in
         * "setAppIcon".
         */
        var packageManager: PackageManager? = null
            private set
        var componentName: ComponentName? = null
            private set
    }
}
