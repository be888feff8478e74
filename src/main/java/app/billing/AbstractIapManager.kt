/*
 * Maps each BillingService call straight onto an abstract hook that a concrete store manager
 * implements, with attachActivity storing the activity before running initialize. Results come
 * back through the notify methods, which pass them to the one IapListener set by setIapListener
 * and drop them when none is set. The companion lazily creates the shared BillingService as a
 * BillingController.
 */
package app.billing

import android.app.Activity
import purchase.BillingService
import purchase.IapListener
import purchase.PurchaseListener
import iap.billing.ProductType
import iap.billing.PurchaseState
import org.json.JSONArray

/**
 * 支付模块抽象类
 */
abstract class AbstractIapManager : BillingService {
	/**
	 * Holds at most one listener; each setIapListener call replaces the previous one.
	 */
	private var iapListener: IapListener? = null
	/**
	 * Assigned only in attachActivity and null before it; subclasses may read it but not reassign
	 * it.
	 */
	protected var activity: Activity? = null
		private set
	protected var productId: String? = null

	abstract fun initialize()

	abstract fun launchBillingFlow(
		activity: Activity,
		productId: String,
		productType: ProductType,
	): String

	abstract fun restorePurchases(productType: ProductType)

	abstract fun fetchProductDetails(productList: List<String>, productType: ProductType)

	abstract fun fetchUserInfo(userInfo: String, purchaseListener: PurchaseListener)

	override fun attachActivity(activity: Activity) {
		this.activity = activity
		initialize()
	}

	override fun startPurchase(
		activity: Activity,
		productId: String,
		productType: ProductType,
	): String = launchBillingFlow(activity, productId, productType)

	override fun requestUserInfo(userInfo: String, purchaseListener: PurchaseListener) =
		fetchUserInfo(userInfo, purchaseListener)

	override fun queryPurchases(productType: ProductType) = restorePurchases(productType)

	override fun queryProductDetails(productList: List<String>, productType: ProductType) =
		fetchProductDetails(productList, productType)

	override fun setIapListener(iapListener: IapListener) {
		this.iapListener = iapListener
	}

	/*....................回调处理...........................*/
	protected open fun notifyProductList(purchaseType: ProductType, jsonArray: JSONArray) {
		iapListener?.onProductList(purchaseType, jsonArray)
	}

	internal open fun notifyPurchaseState(
		purchaseType: ProductType,
		purchaseState: PurchaseState,
		productInfo: PurchaseRecord,
		isNeedResp: Boolean,
	) {
		iapListener?.onBillingState(purchaseType, purchaseState, productInfo, isNeedResp)
	}

	protected open fun notifyPurchaseHistory(purchaseType: ProductType, json: JSONArray) {
		iapListener?.onBillingHistory(purchaseType, json)
	}

	companion object {
		@Volatile
		var instance: BillingService? = null
			get() {
				// Double-checked locking: the outer check skips the lock once created, and the
				// inner check stops two threads that both saw null from each creating a
				// BillingController.
				if (field == null) {
					synchronized(AbstractIapManager::class.java) {
						if (field == null) {
							field = BillingController()
						}
					}
				}
				return field!!
			}
			private set
	}
}
