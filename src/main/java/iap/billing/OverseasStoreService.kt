package iap.billing

import android.content.Context
import app.base.EssentialInfo
import app.common.LogUtils
import app.net.BaseApi
import app.net.NetRequest
import org.json.JSONObject

class OverseasStoreService(context: Context) : BaseApi(context) {

    override fun getApiPath() : String {
        return "/overseas_store_service";
    }

    companion object {
        /**
         * One shared instance, created on first access under a lock and bound to the application
         * context rather than an activity.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OverseasStoreService(EssentialInfo.getApplication().applicationContext)
        }
    }

    // 测试 Sandbox
    private var testDevice = false
    fun getIsTestDevice() = testDevice

    var number = ""

    // ================================ 网络请求 ==========================================================

    fun checkTestDevice() {
        val builder = NetRequest.Builder()
        builder.setUrl(getUrl("/api/purchases/isTestMachine"))
                .setData(JSONObject())

        builder.setSuccessListener(object : NetRequest.SuccessListener {
            override fun onSuccess(json: JSONObject?) {
                // A missing data object or field reads as false, so only an explicit true marks a
                // test device.
                testDevice = json?.optJSONObject("data")?.optBoolean("testDevice") ?: false
                LogUtils.instance.logWarn("IAP", "Test Device:$testDevice")
            }
        }).setFailureListener (object : NetRequest.FailureListener {
            override fun onFailure(json: JSONObject?) {
                // A failed request clears the flag instead of keeping an earlier result.
                testDevice = false
                LogUtils.instance.logWarn("IAP", "Test Device:$testDevice")
            }
        })

        builder.setRetryCount(3)
        sendEncrypted(builder, true)
    }
}
