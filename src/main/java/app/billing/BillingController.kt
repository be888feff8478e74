/*
 * Runs Google Play purchases on top of BillingClient. It connects to the billing service, loads
 * product details into a cache and launches the purchase flow. Each paid purchase is sent to a
 * store server for verification, then consumed or acknowledged, then claimed. Results go out
 * through the inherited notify methods and through PurchaseReporter, and a loading dialog is shown
 * and dismissed around the slow steps. A query that fails with service_disconnected sets a pending
 * flag for its type; a successful reconnect re-runs it, and running out of retries answers it as
 * empty or failed. initialize must run first, and fetchProductDetails must cache a product before
 * launchBillingFlow or a purchase callback can use it.
 */
package app.billing

import android.app.Activity
import android.os.Bundle
import androidx.core.app.util.EncodeUtils
import analytics2.TrackerHolder
import app.common.ApiFacade
import app.common.LogUtils
import app.net.NetRequest
import app.ActivityHolder
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import purchase.PurchaseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.iap.provider.R
import config.AppConfig
import connectivity.ConnectResultListener
import iap.billing.LoadingDialogFragment
import iap.billing.OverseasStoreService
import iap.billing.ProductType
import iap.billing.PurchasePreferences
import iap.billing.PurchaseState
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own PurchasesUpdatedListener: initialize registers this instance on the
 * BillingClient, so finished purchase flows arrive in onPurchasesUpdated.
 */
class BillingController : AbstractIapManager(), PurchasesUpdatedListener {
    /**
     * Assigned only inside showProgressDialog, on the UI thread; dismissDialogAsync reads it on
     * the UI thread as well.
     */
    private lateinit var dialog: LoadingDialogFragment
    /**
     * Counts reconnect attempts made from onBillingServiceDisconnected. It is reset to 0 on a
     * successful setup, and in logBillingResult once it has reached maxRetries.
     */
    private var retryCount = 0
    /**
     * Each pending flag here and the two history flags below marks one query that came back
     * service_disconnected with no results. flushPending re-runs that query after a reconnect, and
     * replayPending answers it with an empty or error result once reconnecting stops.
     */
    private var inappDetailsPending = false
    private var subsDetailsPending = false
    private var inappPurchasesPending = false
    private var subsPurchasesPending = false
    private val logTag = "IAP"
    private val billingChannel = "IAP"
    /**
     * With 3, onBillingServiceDisconnected reconnects at most three times in a row before giving
     * up and calling replayPending.
     */
    private val maxRetries = 3
    private var serverClient: OverseasStoreService? = null
    private var listener: PurchaseListener? = null
    private var billingClient: BillingClient? = null
    /**
     * Holds the last product id list requested for each type by fetchProductDetails, so
     * flushPending can repeat the details query with the same ids.
     */
    private val pendingProductLists: HashMap<ProductType, List<String>> = HashMap()
    private var inappHistoryPending = false
    private var subsHistoryPending = false
    /**
     * Keyed by product id and filled by querySkuDetails. Nothing here removes entries, so a later
     * query only adds or replaces them.
     */
    private val skuDetailsMap = HashMap<String, ProductDetails>()
    private val purchaseReporter = PurchaseReporter()
    /**
     * Persists confirmed order ids, user info, the last purchase quantity and the last launched
     * product JSON.
     */
    private var purchaseStore: PurchasePreferences = PurchasePreferences.instance

    /**
     * Builds a record with only the product id, message, lowercased type and channel set; it is
     * used for failures where no Purchase or server data is available.
     */
    private fun newRecord(
        productId: String,
        message: String,
        type: ProductType
    ): PurchaseRecord {
        val record = PurchaseRecord()
        record.productId = productId
        record.type = type.toString().lowercase()
        record.message = message
        record.channel = billingChannel
        return record
    }

    private fun onDialogUpdate(message: String) {
        // Intentionally empty.
    }

    /**
     * Posts to the UI thread through the inherited activity, so nothing is posted when activity is
     * null. Exceptions from the fragment calls are printed and swallowed, so a failed dismissal
     * does not reach the caller.
     */
    private fun dismissDialogAsync() {
        activity?.runOnUiThread {
            try {
                if (!dialog.isAdded && !dialog.isVisible && !dialog.isHidden) {
                    dialog.dismissAllowingStateLoss()
                } else if (dialog.isAdded || dialog.isVisible) {
                    dialog.dismissAllowingStateLoss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Prefers the library's own debug message and falls back to a fixed name only when that
     * message is empty; for example, code 7 with an empty message gives item_already_owned. A code
     * outside -3 to 8 keeps the empty message, so callers log and report an empty string.
     */
    private fun describeResult(result: BillingResult): String {
        var debugMessage = result.debugMessage
        if (debugMessage.isEmpty()) {
            when (result.responseCode) {
                -3 -> debugMessage = "service_timeout"
                -2 -> debugMessage = "feature_not_supported"
                -1 -> debugMessage = "service_disconnected"
                0 -> debugMessage = "ok"
                1 -> debugMessage = "user_canceled"
                2 -> debugMessage = "service_unavailable"
                3 -> debugMessage = "billing_unavailable"
                4 -> debugMessage = "item_unavailable"
                5 -> debugMessage = "developer_error"
                6 -> debugMessage = "error"
                7 -> debugMessage = "item_already_owned"
                8 -> debugMessage = "item_not_owned"
            }
        }

        return debugMessage
    }

    /**
     * Flattens product details into the JSON sent to notifyProductList, cached for
     * PurchaseReporter and saved by launchBillingFlow. A subscription uses the first pricing phase
     * of its first offer, and a one-time product uses its single offer.
     */
    private fun toSkuJson(skuDetails: ProductDetails): JSONObject {
        val json = JSONObject()
        json.put("productId", skuDetails.productId)
        json.put("title", skuDetails.title)
        json.put("description", skuDetails.description)
        json.put("type", skuDetails.productType)
        var currency = ""
        if (skuDetails.productType == "subs") {
            val details = skuDetails.subscriptionOfferDetails?.get(0)
            val detail = details?.pricingPhases?.pricingPhaseList?.get(0)
            json.put("subscriptionPeriod", detail?.billingPeriod ?: "")
            json.put("price", detail?.formattedPrice ?: "")
            val micros = detail?.priceAmountMicros
            // priceAmount is micros divided by 10000, so 1990000 micros becomes 199, the price in
            // hundredths of the currency unit.
            json.put("priceAmount", if (micros == null) 0L else micros / 10000)
            json.put("priceAmountMicros", detail?.priceAmountMicros ?: 0L)
            currency = detail?.priceCurrencyCode ?: ""
        } else if (skuDetails.productType == "inapp") {
            val detail = skuDetails.oneTimePurchaseOfferDetails
            json.put("subscriptionPeriod", "")
            json.put("price", detail?.formattedPrice ?: "")
            val micros = detail?.priceAmountMicros
            json.put("priceAmount", if (micros == null) 0L else micros / 10000)
            json.put("priceAmountMicros", detail?.priceAmountMicros ?: 0L)
            currency = detail?.priceCurrencyCode ?: ""
        } else {
            // A product type other than subs or inapp returns only productId, title, description
            // and type, with no price or currency fields.
            return json
        }
        json.put("priceCurrencyCode", currency)
        return json
    }

    /**
     * Copies a Play Purchase into a record, using only the purchase's first product id. That
     * product must already be in skuDetailsMap, because the subscription flag is read from its
     * cached type and the !! throws otherwise.
     */
    private fun buildPurchaseRecord(
        purchase: Purchase,
        message: String,
        type: ProductType
    ): PurchaseRecord {
        val record = PurchaseRecord()
        record.productId = purchase.products[0]
        record.type = type.toString().lowercase()
        record.message = message
        record.channel = billingChannel
        record.orderId = purchase.orderId
        record.purchaseToken = purchase.purchaseToken
        record.purchaseTime = purchase.purchaseTime
        record.quantity = purchase.quantity
        record.accountId = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
        record.isSubscription = skuDetailsMap[purchase.products[0]]!!.productType == "subs"
        return record
    }

    /**
     * Called after a successful setup. Each flag is cleared before its query is re-issued, so if
     * the query again comes back disconnected it sets the flag again instead of being lost.
     * Product details are retried only when fetchProductDetails stored a list for that type.
     */
    private fun flushPending() {
        if (inappDetailsPending && pendingProductLists.containsKey(ProductType.INAPP)) {
            inappDetailsPending = false
            pendingProductLists[ProductType.INAPP]?.let { fetchProductDetails(it, ProductType.INAPP) }
        }

        if (subsDetailsPending && pendingProductLists.containsKey(ProductType.SUBS)) {
            subsDetailsPending = false
            pendingProductLists[ProductType.SUBS]?.let { fetchProductDetails(it, ProductType.SUBS) }
        }

        if (inappPurchasesPending) {
            inappPurchasesPending = false
            restorePurchases(ProductType.INAPP)
        }

        if (subsPurchasesPending) {
            subsPurchasesPending = false
            restorePurchases(ProductType.SUBS)
        }

        if (inappHistoryPending) {
            inappHistoryPending = false
            queryPurchaseHistory(ProductType.INAPP)
        }

        if (subsHistoryPending) {
            subsHistoryPending = false
            queryPurchaseHistory(ProductType.SUBS)
        }
    }

    /**
     * Turns server-verified purchase data into a record for notifyPurchaseState. productId,
     * orderId and purchaseToken must be non-null in the server data. The subscription flag comes
     * from the server's type string, not from the cache.
     */
    private fun reportPurchase(
        type: ProductType,
        purchase: ServerPurchase,
        state: PurchaseState,
        message: String,
        showLoading: Boolean
    ) {
        val record = newRecord(purchase.productId!!, message, type)
        record.orderId = purchase.orderId!!
        record.purchaseToken = purchase.purchaseToken!!
        record.purchaseTime = purchase.purchaseTime
        record.quantity = purchase.quantity
        record.accountId = purchase.accountId
        record.isSubscription = purchase.type == "subs"
        notifyPurchaseState(type, state, record, showLoading)
    }

    /**
     * Handles the result of both consume and acknowledge. On success the purchase is reported as
     * PURCHASED and claimed on the server; on failure it is reported as an error carrying the
     * described result. continueFlow gates only the PurchaseReporter calls, never the notify
     * calls.
     */
    private fun onConsumeResult(
        type: ProductType,
        purchase: ServerPurchase,
        result: BillingResult,
        continueFlow: Boolean,
        showLoading: Boolean
    ) {
        logBillingResult(activity!!.getString(R.string.GP_Consume_Order_Status), result)
        if (result.responseCode == 0) {
            reportPurchase(type, purchase, PurchaseState.PURCHASED, "purchasedSuccess", showLoading)
            LogUtils.instance.logError(
                logTag,
                String.format(
                    activity!!.getString(R.string.GP_Consume_Order_Success),
                    purchase.purchaseToken!!
                )
            )
            // The claim outcome does not change the reported state: success and failure both make
            // the same pending report, and only when continueFlow is set. Those reports name the
            // productId property last set by launchBillingFlow, not the purchase's own product id.
            serverClient!!.claim(
                purchase.purchaseToken!!,
                object : NetRequest.SuccessListener {
                    override fun onSuccess(response: JSONObject?) {
                        if (continueFlow) {
                            purchaseReporter.reportPurchasePending(
                                productId!!,
                                purchase.orderId!!,
                                purchase.quantity,
                                purchase.purchaseToken!!
                            )
                        }
                    }
                },
                object : NetRequest.FailureListener {
                    override fun onFailure(response: JSONObject?) {
                        if (continueFlow) {
                            purchaseReporter.reportPurchasePending(
                                productId!!,
                                purchase.orderId!!,
                                purchase.quantity,
                                purchase.purchaseToken!!
                            )
                        }
                    }
                }
            )
        } else {
            if (continueFlow) {
                purchaseReporter.reportPurchaseError(productId!!, describeResult(result))
            }
            notifyPurchaseState(
                type,
                PurchaseState.ERROR,
                newRecord(purchase.productId!!, describeResult(result), type),
                showLoading
            )
        }

        // Runs as soon as the claim request has been started, without waiting for its answer.
        dismissDialogAsync()
    }

    /**
     * Lists the purchases Play still holds for one type and sends each one either to verification
     * or to an OWNED notice. finishLoading decides whether the dialog is dismissed on the empty
     * and owned paths: restorePurchases passes false, and the already-owned branch of
     * onPurchasesUpdated passes true.
     */
    private fun queryPurchasesInternal(
        type: ProductType,
        finishLoading: Boolean,
        showLoading: Boolean
    ) {
        val params = QueryPurchasesParams
            .newBuilder()
            .setProductType(type.toString().lowercase())
            .build()

        billingClient!!.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode == 0) {
                if (purchases.size == 0) {
                    LogUtils.instance.logError(
                        logTag,
                        type.toString() + ":" + activity!!.getString(R.string.GP_No_Lost_Order)
                    )
                    notifyPurchaseState(type, PurchaseState.EMPTY, PurchaseRecord(), showLoading)
                    if (finishLoading) {
                        dismissDialogAsync()
                    }
                } else {
                    for (purchase in purchases) {
                        // State 1 is Purchase.PurchaseState.PURCHASED. A paid purchase that is not
                        // yet acknowledged is verified with continueFlow false, which skips the
                        // invalid-token report for restored purchases. Pending or already
                        // acknowledged purchases are reported as OWNED.
                        if (purchase.purchaseState == 1 && !purchase.isAcknowledged) {
                            verifyPurchase(
                                purchase.products[0],
                                purchase.purchaseToken,
                                purchase.quantity,
                                purchase.orderId,
                                type.toString().lowercase(),
                                false,
                                showLoading
                            )
                        } else {
                            LogUtils.instance.logError(
                                logTag,
                                "Sku: " + purchase.products[0] + "," + activity!!.getString(R.string.GP_Subs_Order)
                            )
                            notifyPurchaseState(
                                type,
                                PurchaseState.OWNED,
                                buildPurchaseRecord(purchase, "purchase owned", type),
                                showLoading
                            )
                            if (finishLoading) {
                                dismissDialogAsync()
                            }
                        }
                    }
                }
            } else if (result.responseCode == -1 && purchases.size == 0) {
                if (type == ProductType.INAPP) {
                    inappPurchasesPending = true
                } else if (type == ProductType.SUBS) {
                    subsPurchasesPending = true
                }
            } else {
                val record = PurchaseRecord()
                record.message = describeResult(result)
                notifyPurchaseState(type, PurchaseState.ERROR, record, showLoading)
            }

            // Logged after the flags above are set. For code -1 this call starts a reconnect whose
            // successful setup runs flushPending, so the flag must already be in place.
            logBillingResult(activity!!.getString(R.string.GP_Query_Inapp_Or_Sub), result)
        }
    }

    /**
     * Runs on the UI thread of the inherited activity but shows the dialog in the fragment manager
     * of the activity passed in. A new dialog is created only when no fragment with the tag
     * exists; otherwise the existing object is reused. If it is already added or visible, the
     * message goes to onDialogUpdate, which does nothing.
     */
    private fun showProgressDialog(activity: Activity, tag: String, message: String) {
        this.activity?.runOnUiThread {
            try {
                val fm = activity.fragmentManager
                if (fm.findFragmentByTag(tag) == null) {
                    dialog = LoadingDialogFragment()
                }

                if (!dialog.isAdded) {
                    if (!dialog.isVisible) {
                        val args = Bundle()
                        args.putString(message, "desc")
                        dialog.arguments = args
                        dialog.show(fm, tag)
                    } else {
                        onDialogUpdate(message)
                    }
                } else {
                    onDialogUpdate(message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Requests product details and caches each returned product both locally and in
     * PurchaseReporter before reporting the list.
     */
    private fun querySkuDetails(params: QueryProductDetailsParams, type: ProductType) {
        billingClient!!.queryProductDetailsAsync(params) { result, skuDetailsList ->
            if (result.responseCode == -1 && skuDetailsList.size == 0) {
                if (type == ProductType.INAPP) {
                    inappDetailsPending = true
                } else if (type == ProductType.SUBS) {
                    subsDetailsPending = true
                }
            } else {
                val array = JSONArray()
                for (skuDetails in skuDetailsList) {
                    val json = toSkuJson(skuDetails)
                    // launchBillingFlow, buildPurchaseRecord and onPurchasesUpdated look up these
                    // cached details by product id.
                    skuDetailsMap.put(skuDetails.productId, skuDetails)
                    purchaseReporter.cacheProductDetails(
                        skuDetails.productId,
                        GoogleProductDetails(json.toString())
                    )
                    array.put(json)
                }

                notifyProductList(type, array)
            }

            logBillingResult(activity!!.getString(R.string.GP_Check_Product_Status), result)
        }
    }

    /**
     * Logs every billing result and also triggers reconnects: a -1 result starts a new connection
     * unless the client is already connecting, which is state 1 in BillingClient.ConnectionState.
     * Once retryCount has reached maxRetries it is reset to 0 first, so after three failed
     * reconnects a later disconnected query gets a fresh set of three attempts.
     */
    private fun logBillingResult(stage: String, result: BillingResult) {
        val code = result.responseCode
        val msg = describeResult(result)
        LogUtils.instance.logError(
            logTag,
            String.format("%s : code = %d  MSG = %s", stage, code, msg)
        )
        if (code == -1) {
            if (billingClient!!.connectionState == 1) {
                LogUtils.instance.logError(logTag, "service is connecting, do not retry")
                return
            }

            if (retryCount >= maxRetries) {
                retryCount = 0
                LogUtils.instance.logError(logTag, " Reset service connect times")
            }

            LogUtils.instance.logError(logTag, "service disconnected,retry connect")
            startConnection()
        }
    }

    /**
     * Asks the store server to validate a purchase token. When the answer holds valid purchase
     * data, it reports the purchase as VERIFIED and moves on to consume or acknowledge. type is
     * the lowercase product type string, and anything but subs is treated as INAPP. The request is
     * sent only once serverClient has been created by initialize or deliverOrder.
     */
    private fun verifyPurchase(
        productId: String,
        purchaseToken: String,
        quantity: Int,
        orderId: String,
        type: String,
        continueFlow: Boolean,
        showLoading: Boolean
    ) {
        // The dialog uses the activity from ActivityHolder, so no dialog is shown when that
        // returns null, but verification still runs.
        val activity = ActivityHolder.getActivity()
        if (activity != null) {
            showProgressDialog(activity, logTag, activity.getString(R.string.GP_Verifying))
        }

        val productType =
            if (type == "subs") ProductType.SUBS else ProductType.INAPP
        if (serverClient != null) {
            serverClient!!.verify(
                productId,
                purchaseToken,
                type,
                object : NetRequest.SuccessListener {
                    override fun onSuccess(response: JSONObject?) {
                        if (response != null) {
                            val data = response.optJSONObject("data")
                            if (data != null) {
                                val purchase =
                                    ServerPurchase(data)
                                // Data that fails ServerPurchase.isValid is reported as an invalid
                                // token only when continueFlow is set, but the dialog is dismissed
                                // either way.
                                if (!purchase.isValid) {
                                    if (continueFlow) {
                                        reportInvalidToken(productId, productType, showLoading)
                                    }
                                    dismissDialogAsync()
                                } else {
                                    purchaseReporter.reportPurchaseUnverified(
                                        purchase.productId!!,
                                        purchase.orderId!!,
                                        purchase.quantity,
                                        purchase.purchaseToken!!
                                    )
                                    reportPurchase(
                                        productType,
                                        purchase,
                                        PurchaseState.VERIFIED,
                                        "purchase verified",
                                        showLoading
                                    )
                                    // Passes true for continueFlow whatever this method's own flag
                                    // is, so on this path onConsumeResult always makes its
                                    // reporter calls.
                                    consumeOrAcknowledge(purchase, type, true, showLoading)
                                }
                                // Returning here keeps both the valid and the invalid data paths
                                // from falling through to the missing-data error below.
                                return
                            }
                        }

                        // Reached when the response or its data object is null; this is reported
                        // as an invalid token without checking continueFlow.
                        reportInvalidToken(productId, productType, showLoading)

                        dismissDialogAsync()
                    }
                },
                object : NetRequest.FailureListener {
                    // Uses the server's msg text, or a fixed string when that text is absent or
                    // empty. The failure goes to PurchaseReporter with the full purchase identity
                    // and is then notified as an error.
                    override fun onFailure(response: JSONObject?) {
                        val msg: String
                        if (response != null) {
                            val serverMsg = response.optString("msg")
                            msg = if (!serverMsg.isNullOrEmpty()) serverMsg else "purchaseToken onFailure"
                        } else {
                            msg = "purchaseToken onFailure"
                        }
                        purchaseReporter.reportPurchaseFailed(
                            productId,
                            purchaseToken,
                            quantity,
                            orderId,
                            msg
                        )
                        notifyPurchaseState(
                            productType,
                            PurchaseState.ERROR,
                            newRecord(productId, msg, productType),
                            showLoading
                        )
                        dismissDialogAsync()
                    }
                }
            )
        }
    }

    /**
     * Sends the same invalid-token message to both PurchaseReporter and notifyPurchaseState, and
     * leaves dismissing the dialog to the caller.
     */
    private fun reportInvalidToken(productId: String, type: ProductType, showLoading: Boolean) {
        purchaseReporter.reportPurchaseError(productId, "purchaseToken invalid")
        notifyPurchaseState(
            type,
            PurchaseState.ERROR,
            newRecord(productId, "purchaseToken invalid", type),
            showLoading
        )
    }

    /**
     * One-time products are consumed, so they can be bought again, and subscriptions are
     * acknowledged; both results go to onConsumeResult with the matching ProductType. A type
     * string other than inapp or subs starts neither call, so nothing further happens.
     */
    private fun consumeOrAcknowledge(
        purchase: ServerPurchase,
        type: String,
        continueFlow: Boolean,
        showLoading: Boolean
    ) {
        if (type == "inapp") {
            val consumeParams = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.purchaseToken!!)
                .build()

            billingClient!!.consumeAsync(consumeParams) { result, _ ->
                onConsumeResult(
                    ProductType.INAPP,
                    purchase,
                    result,
                    continueFlow,
                    showLoading
                )
            }
        } else if (type == "subs") {
            val params = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.purchaseToken!!)
                .build()

            billingClient!!.acknowledgePurchase(params) { result ->
                onConsumeResult(
                    ProductType.SUBS,
                    purchase,
                    result,
                    continueFlow,
                    showLoading
                )
            }
        }
    }

    /**
     * Runs when reconnecting stops in onBillingServiceDisconnected. Each pending query is cleared
     * and answered at once, so callers waiting on it still get a reply. Product lists and
     * histories get empty arrays, and purchase queries get a service_disconnected error with
     * showLoading true.
     */
    private fun replayPending() {
        if (inappDetailsPending) {
            inappDetailsPending = false
            notifyProductList(ProductType.INAPP, JSONArray())
        }

        if (subsDetailsPending) {
            subsDetailsPending = false
            notifyProductList(ProductType.SUBS, JSONArray())
        }

        if (inappPurchasesPending) {
            inappPurchasesPending = false
            val record = PurchaseRecord()
            record.message = "service_disconnected"
            notifyPurchaseState(ProductType.INAPP, PurchaseState.ERROR, record, true)
        }

        if (subsPurchasesPending) {
            subsPurchasesPending = false
            val record = PurchaseRecord()
            record.message = "service_disconnected"
            notifyPurchaseState(ProductType.SUBS, PurchaseState.ERROR, record, true)
        }

        if (inappHistoryPending) {
            inappHistoryPending = false
            notifyPurchaseHistory(ProductType.INAPP, JSONArray())
        }

        if (subsHistoryPending) {
            subsHistoryPending = false
            notifyPurchaseHistory(ProductType.SUBS, JSONArray())
        }
    }

    /**
     * Re-sends every non-empty stored confirmed order. deliverOrder stores each id again before
     * sending and removes an id only when the server's success data names it.
     */
    private fun restoreOrders() {
        for (orderId in purchaseStore.getConfirmedOrders()) {
            if (!orderId.isNullOrEmpty()) {
                deliverOrder(orderId!!)
            }
        }
    }

    /**
     * Connects the client. A successful setup resets retryCount and re-runs deferred queries
     * through flushPending.
     */
    private fun startConnection() {
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Setup results also pass through logBillingResult, so a -1 setup result itself
                // starts another connection.
                logBillingResult(activity!!.getString(R.string.GP_Status), result)
                LogUtils.instance.logDebug(logTag, "service connected")
                if (result.responseCode == 0) {
                    retryCount = 0
                    flushPending()
                }
            }

            override fun onBillingServiceDisconnected() {
                LogUtils.instance.logError(
                    logTag,
                    activity!!.getString(R.string.GP_Status_Failed)
                )
                // With maxRetries 3, the first three disconnects raise retryCount to 1, 2 and 3
                // and reconnect each time, and the fourth goes to replayPending. A disconnect
                // while the client is still connecting goes straight to replayPending.
                if (retryCount < maxRetries && billingClient!!.connectionState != 1) {
                    ++retryCount
                    LogUtils.instance.logError(logTag, "service connect:$retryCount")
                    startConnection()
                } else {
                    replayPending()
                }
            }
        })
    }

    /**
     * Public query of past purchases for one type; the answer is reported through
     * notifyPurchaseHistory as a JSON array.
     */
    fun queryPurchaseHistory(type: ProductType) {
        val params = QueryPurchaseHistoryParams.newBuilder()
            .setProductType(type.toString().lowercase()).build()

        billingClient!!.queryPurchaseHistoryAsync(params) { result, purchases ->
            if (result.responseCode == -1 && (purchases == null || purchases.size == 0)) {
                if (type == ProductType.INAPP) {
                    inappHistoryPending = true
                } else if (type == ProductType.SUBS) {
                    subsHistoryPending = true
                }
            } else {
                val array = JSONArray()
                if (purchases != null) {
                    for (record in purchases) {
                        val json = JSONObject()
                        // Only the first product id of each record is written, under the key
                        // productID.
                        json.put("productID", record.products[0])
                        json.put("purchaseTime", record.purchaseTime)
                        json.put("purchaseToken", record.purchaseToken)
                        json.put("quantity", record.quantity)
                        json.put("type", type.toString().lowercase())
                        array.put(json)
                    }
                }

                notifyPurchaseHistory(type, array)
            }

            logBillingResult(
                type.toString().lowercase() + ":" + activity!!.getString(R.string.GP_Query_History_Inapp_Or_Sub),
                result
            )
        }
    }

    /**
     * Asks the store server to deliver the goods for an order id, creating serverClient on first
     * use when initialize has not yet done so.
     */
    fun deliverOrder(orderId: String) {
        if (serverClient == null) {
            serverClient = OverseasStoreService(activity!!.applicationContext)
        }

        // The order is stored before the request is sent. A failed or lost delivery therefore
        // stays stored, and restoreOrders sends it again on the next initialize or
        // launchBillingFlow.
        purchaseStore.addConfirmedOrder(orderId)
        if (serverClient != null) {
            serverClient!!.deliver(
                orderId,
                object : NetRequest.SuccessListener {
                    // The id removed from the store is the orderId read from the server's data. A
                    // null response or a missing data object leaves the order stored for the next
                    // restoreOrders.
                    override fun onSuccess(response: JSONObject?) {
                        if (response != null) {
                            val data = response.optJSONObject("data")
                            if (data != null) {
                                val deliveredOrderId = data.optString("orderId")
                                val productId = data.optString("productId")
                                purchaseReporter.reportPurchaseAcknowledged(productId, deliveredOrderId)
                                purchaseStore.removeConfirmedOrder(deliveredOrderId)
                            }
                        }
                    }
                },
                object : NetRequest.FailureListener {
                    override fun onFailure(response: JSONObject?) {
                        // Failures are only logged, and the order stays stored.
                        LogUtils.instance.logDebug(logTag, "Delivery Failure:" + response?.optString("msg"))
                    }
                }
            )
        }
    }

    /**
     * Receives the outcome of a purchase flow from BillingClient. Each successful purchase is
     * reported, bound to the stored user, notified as BILLED and then verified with continueFlow
     * true and no loading dialog.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode == 0) {
            if (purchases != null) {
                for (purchase in purchases) {
                    // Overwritten for each purchase, so after a list of purchases only the last
                    // quantity remains.
                    purchaseStore.productQuantity = purchase.quantity
                    purchaseReporter.reportPurchaseConsumed(
                        purchase.products[0],
                        purchase.orderId,
                        purchase.quantity,
                        purchase.purchaseToken
                    )
                    // The type comes from the cached details, so a purchase for a product missing
                    // from skuDetailsMap throws here.
                    val type = if (skuDetailsMap[purchase.products[0]]!!
                            .productType == "subs"
                    ) ProductType.SUBS else ProductType.INAPP
                    if (listener != null) {
                        listener!!.onUserBound(
                            purchaseStore.billingUserInfo,
                            purchase.purchaseToken
                        )
                    }
                    notifyPurchaseState(
                        type,
                        PurchaseState.BILLED,
                        buildPurchaseRecord(purchase, "purchased billed", type),
                        false
                    )
                    verifyPurchase(
                        purchase.products[0],
                        purchase.purchaseToken,
                        purchase.quantity,
                        purchase.orderId,
                        skuDetailsMap[purchase.products[0]]!!
                            .productType,
                        true,
                        false
                    )
                }
            }
        } else {
            // A failure result carries no purchase, so the product and its type come from the
            // productId property set by the last launchBillingFlow.
            logBillingResult(activity!!.getString(R.string.GP_Billing_Failed), result)
            val type = if (skuDetailsMap[productId]!!
                    .productType == "subs"
            ) ProductType.SUBS else ProductType.INAPP
            var message: String
            // Code 1 is user_canceled.
            if (result.responseCode == 1) {
                message = String.format(
                    "code = %d \uff0c msg = %s",
                    result.responseCode,
                    describeResult(result)
                )
                purchaseReporter.reportPurchaseCanceled(productId!!, message)
                notifyPurchaseState(
                    type,
                    PurchaseState.CANCELED,
                    newRecord(productId!!, message, type),
                    false
                )
            } else if (result.responseCode == 7) {
                // For item_already_owned, this looks up the owned purchases instead of reporting
                // an error, so an unacknowledged one gets verified. It returns early because that
                // query dismisses the dialog itself on its empty and owned paths.
                queryPurchasesInternal(type, true, false)
                return
            } else {
                message = String.format(
                    "code=%d ,msg=%s",
                    result.responseCode,
                    describeResult(result)
                )
                purchaseReporter.reportPurchaseError(productId!!, message)
                notifyPurchaseState(
                    type,
                    PurchaseState.ERROR,
                    newRecord(productId!!, message, type),
                    false
                )
            }

            // Reached only by the canceled and generic error branches.
            dismissDialogAsync()
        }
    }

    /**
     * Re-checks held purchases with loading shown, and leaves the dialog open on the empty and
     * owned paths because finishLoading is false.
     */
    override fun restorePurchases(type: ProductType) {
        queryPurchasesInternal(type, false, true)
    }

    /**
     * Creates the server client and the BillingClient once each, registering this instance as the
     * purchase listener and enabling pending purchases. It then tags analytics with the channel,
     * connects, and re-sends stored orders. A second call reuses both clients but starts another
     * connection.
     */
    override fun initialize() {
        if (serverClient == null) {
            serverClient = OverseasStoreService(activity!!.applicationContext)
        }

        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(activity!!.applicationContext)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
        }

        val tracker = TrackerHolder.getInstance()
        val props = JSONObject()
        props.put("cur_channel", billingChannel)
        tracker.setSuperProperties(props)
        startConnection()
        restoreOrders()
    }

    /**
     * Starts a purchase for a cached product and returns the signed order string at once; the
     * purchase outcome arrives later through onPurchasesUpdated. Stored orders that were not yet
     * delivered are re-sent first.
     */
    override fun launchBillingFlow(
        activity: Activity,
        productId: String,
        type: ProductType
    ): String {
        restoreOrders()
        var orderId = ""
        orderId = EncodeUtils.doSign(
            orderId,
            AppConfig.instance.signKey,
            System.currentTimeMillis()
        )
        // A product not fetched through fetchProductDetails fails here with an error notification
        // and no dialog.
        if (skuDetailsMap.isEmpty() || !skuDetailsMap.containsKey(productId)) {
            LogUtils.instance.logError(
                logTag,
                activity.getString(R.string.GP_Billing_Status_Failed)
            )
            notifyPurchaseState(
                type,
                PurchaseState.ERROR,
                newRecord(
                    productId,
                    activity.getString(R.string.GP_Billing_Status_Failed),
                    type
                ),
                false
            )
        } else {
            showProgressDialog(activity, logTag, activity.getString(R.string.GP_Billing))
            // The flow continues only after the Play services check reports back; a failed check
            // notifies a network error and dismisses the dialog.
            ApiFacade.instance.checkGooglePlayServices(
                object : ConnectResultListener {
                    override fun onResult(success: Boolean) {
                        val errorMessage: String
                        if (!success) {
                            errorMessage = activity.getString(R.string.GP_Network_Error)
                            LogUtils.instance.logError(logTag, errorMessage)
                            notifyPurchaseState(
                                type,
                                PurchaseState.ERROR,
                                newRecord(
                                    productId,
                                    errorMessage,
                                    type
                                ),
                                false
                            )
                            dismissDialogAsync()
                        } else {
                            // Stored so onPurchasesUpdated and onConsumeResult can name the
                            // product when the library gives no purchase for it.
                            this@BillingController.productId = productId
                            // Subscriptions need an offer token; the first offer's token is used,
                            // or an empty string when there are no offers.
                            val detailParams = if (skuDetailsMap[productId]!!.productType == "subs") {
                                val details = skuDetailsMap[productId]!!
                                val offerToken =
                                    details.subscriptionOfferDetails?.get(0)?.let { offer -> offer.offerToken } ?: ""
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).setOfferToken(offerToken)
                            } else {
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetailsMap[productId]!!)
                            }.build()

                            val detailsList: ArrayList<BillingFlowParams.ProductDetailsParams> = ArrayList()
                            detailsList.add(detailParams)
                            val flowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(orderId)
                                .setProductDetailsParamsList(detailsList)
                                .build()
                            val flowResult = billingClient!!.launchBillingFlow(
                                activity,
                                flowParams
                            )
                            logBillingResult(
                                activity.getString(R.string.GP_Billing_Status),
                                flowResult
                            )
                            // Code 0 only means the purchase screen opened. The product JSON is
                            // saved, and the dialog stays up until the purchase callback path
                            // dismisses it.
                            if (flowResult.responseCode == 0) {
                                purchaseReporter.reportPurchaseSucceeded(productId)
                                purchaseStore.setProductInfo(toSkuJson(
                                    skuDetailsMap[productId]!!
                                ).toString())
                            } else {
                                errorMessage = String.format(
                                    "code=%d ,msg=%s",
                                    flowResult.responseCode,
                                    describeResult(flowResult)
                                )
                                notifyPurchaseState(
                                    type,
                                    PurchaseState.ERROR,
                                    newRecord(
                                        productId,
                                        errorMessage,
                                        type
                                    ),
                                    false
                                )
                                purchaseReporter.reportPurchaseError(
                                    productId,
                                    errorMessage
                                )
                                dismissDialogAsync()
                            }
                        }
                    }
                }
            )
        }

        return orderId
    }

    /**
     * Stores the listener and user info that onPurchasesUpdated later passes to onUserBound; no
     * request is made here.
     */
    override fun fetchUserInfo(userInfo: String, listener: PurchaseListener) {
        this.listener = listener
        purchaseStore.billingUserInfo = userInfo
    }

    /**
     * Requests details for a list of product ids of one type, and stores the list first so
     * flushPending can repeat a deferred request. Subscription support is checked on every call
     * but blocks only SUBS requests: -1 defers them, and any other failing code answers with an
     * empty list.
     */
    override fun fetchProductDetails(
        productList: List<String>,
        type: ProductType
    ) {
        pendingProductLists[type] = productList
        val subsFeatureResult = billingClient!!.isFeatureSupported("subscriptions")
        if (subsFeatureResult.responseCode != 0 && type == ProductType.SUBS) {
            if (subsFeatureResult.responseCode == -1) {
                subsDetailsPending = true
            } else {
                notifyProductList(type, JSONArray())
            }

            // Logged after the flag is set, so a -1 result here starts the reconnect that later
            // flushes it.
            logBillingResult(
                activity!!.getString(R.string.GP_Check_Product_Status),
                subsFeatureResult
            )
        } else {
            // Every id is queried with the same product type, and the answer goes to
            // querySkuDetails, which caches and reports it.
            val builder = QueryProductDetailsParams.newBuilder()
            val params: MutableList<QueryProductDetailsParams.Product> = ArrayList()
            for (id in productList) {
                params.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType(type.toString().lowercase())
                        .build()
                )
            }

            builder.setProductList(params)
            querySkuDetails(builder.build(), type)
        }
    }
}
