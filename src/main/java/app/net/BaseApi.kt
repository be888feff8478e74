/*
 * Builds request URLs for subclasses and passes request builders on to RequestFactory and
 * NetRequest. A subclass supplies its API path, and getUrl joins the base URL, that path and an
 * action, then appends an rd timestamp parameter. send and sendEncrypted return without doing
 * anything when the builder has no url or data. Otherwise they build an OkHttp request and run it
 * through a new NetRequest that holds the application context.
 */
package app.net

import android.content.Context
import android.text.TextUtils
import config.AppConfig

/**
 * 网络请求公用类
 */
abstract class BaseApi protected constructor(context: Context) {

    protected abstract fun getApiPath(): String

    /**
     * Environment 0 selects the test host. Any other value uses the custom URL from config, or the
     * default API host when that URL is null or empty.
     */
    open val baseUrl: String
        get() = if (AppConfig.environment == 0)
            "https://test.example"
        else {
            val url = AppConfig.customBaseUrl
            if (TextUtils.isEmpty(url)) "https://api.example" else url
        }

    private var context: Context = context.applicationContext

    // 获取 流程处理 所用的 URL地址
    protected fun getUrl(path: String): String = buildUrl(apiPath = getApiPath(), apiAction = path)

    private fun buildUrl(apiPath: String, apiAction: String): String =
        formatUrl(baseUrl, apiPath, apiAction)

    private fun formatUrl(baseUrl: String, apiName: String, apiAction: String): String = "$baseUrl$apiName$apiAction".run { plus(if (indexOf("?") != -1) "&" else "?") }.run { plus("rd=${System.currentTimeMillis()}") }


    protected fun send(netRequestBuilder: NetRequest.Builder) {
        val url: String = netRequestBuilder.url ?: return
        val data = netRequestBuilder.data ?: return
        RequestFactory().buildRequest(url, data).let {
            NetRequest(context, netRequestBuilder).execute(
                it
            )
        }
    }

    /**
     * 加密
     */
    protected fun sendEncrypted(netRequestBuilder: NetRequest.Builder, encrypted: Boolean) {
        val url: String = netRequestBuilder.url ?: return
        val data = netRequestBuilder.data ?: return
        RequestFactory().buildEncryptedRequest(url, data, encrypted).let {
            // Marks the builder as encrypted so NetRequest decrypts the response body before
            // parsing it.
            netRequestBuilder.isEncrypted = encrypted
            NetRequest(context, netRequestBuilder).execute(
                it
            )
        }
    }
}
