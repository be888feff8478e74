/*
 * Acts as OkHttp's DNS resolver. It asks an HTTPDNS service first and falls back to the system
 * resolver. One instance is created lazily and shared by every NetRequest client. Its init creates
 * the HttpDns resolver from the configured account id, or from a placeholder id when none is
 * configured.
 */
package app.net

import android.content.Context
import android.text.TextUtils
import okhttp3.Dns
import httpdns.HttpDns
import httpdns.HttpDnsConfig
import httpdns.HttpDnsResolver
import config.AppConfig
import java.net.InetAddress
import app.common.LogUtils

class OkHttpDns private constructor(ctx: Context) : Dns {

    // httpdns解析服务
    private var resolver: HttpDnsResolver? = null

    companion object {
        @Volatile
        var instance: OkHttpDns? = null
        fun getOrCreate(ctx: Context): OkHttpDns {
            // Double-checked locking on the @Volatile field ensures that threads racing through
            // here create only one instance.
            if (instance == null) synchronized(OkHttpDns::class.java) {
                if (instance == null) instance = OkHttpDns(ctx)
            }
            return instance!!
        }
    }

    init {
        // 发布时请替换成实际的accountId
        val accountId = AppConfig.httpDnsAccountId
        // 第一步：创建HttpDnsConfig.Builder实例
        HttpDnsConfig.Builder()
            // 第二步：初始化HttpDnsConfig.Builder
            .enableHttps(true)
            .accountId(if (TextUtils.isEmpty(accountId)) "YOUR_HTTPDNS_ACCOUNT_ID" else accountId)
        // 第三步：获取HttpDnsResolver实例
        resolver = HttpDns.create(ctx, if (TextUtils.isEmpty(accountId)) "YOUR_HTTPDNS_ACCOUNT_ID" else accountId)
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // 解析不到时使用系统DNS
        return resolver?.resolve(hostname)?.takeIf {
            !TextUtils.isEmpty(it)
        }?.let { ip ->
            InetAddress.getAllByName(ip).toMutableList().also {
                LogUtils.logError("OkHttpDns", "inetAddresses:$it")
            }
        } ?: Dns.SYSTEM.lookup(hostname)
    }
}
