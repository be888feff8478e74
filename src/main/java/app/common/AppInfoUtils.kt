/*
 * Reads the app's label, version code and version name from PackageManager, and keeps two values
 * in the "free_statistics_sdk" PrefsStore: a first-seen date and a one-shot first-load flag. The
 * version getters go through loadPackageInfo, which caches the PackageInfo in a shared field after
 * the first successful lookup so later calls reuse it. Lookup failures are printed and turned into
 * an empty string or zero.
 */
package app.common

import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Locale

object AppInfoUtils {
    /**
     * Built once with the device's default locale; formatDate yields a four-digit year, two-digit
     * month and two-digit day joined by hyphens.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private var packageInfo: PackageInfo? = null
    
    fun formatDate(time: Long): String {
        return dateFormat.format(time)
    }
    
    /**
     * 获取应用程序名称
     */
    fun getAppName(context: Context): String {
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            return packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
    
    /**
     * Returns the cached PackageInfo when present, otherwise queries PackageManager and stores the
     * result; a failed lookup leaves the cache null, so the next call tries again.
     */
    private fun loadPackageInfo(context: Context): PackageInfo? {
        if (packageInfo != null) {
            return packageInfo
        }
        
        var packageInfo = this.packageInfo
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            this.packageInfo = packageInfo
            return packageInfo
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageInfo
    }
    
    /**
     * 获取应用程序版本号
     */
    fun getVersionCode(context: Context): Int {
        var versionCode = 0
        if (loadPackageInfo(context) != null) {
            // Reads the shared field, which loadPackageInfo has filled whenever it returned
            // non-null.
            versionCode = this.packageInfo!!.versionCode
        }
        return versionCode
    }
    
    /**
     * 获取应用程序版本名称
     */
    fun getVersionName(context: Context): String {
        var versionName = ""
        if (loadPackageInfo(context) != null) {
            versionName = this.packageInfo!!.versionName ?: ""
        }
        return versionName
    }
    
    /**
     * The first call stores today's formatted date; every later call returns that stored date
     * unchanged, even on later days.
     */
    fun getFirstDay(context: Context): String {
        val appContext: Context = context.applicationContext
        val store = PrefsStore(appContext, "free_statistics_sdk")
        var firstDay = store.getString("FirstDay", "")
        if (TextUtils.isEmpty(firstDay)) {
            firstDay = formatDate(System.currentTimeMillis())
            store.putString("FirstDay", firstDay)
        }
        return firstDay
    }
    
    /**
     * Returns true only while the stored flag is still unset; the flag is written as false at
     * once, so any later call, even in the same process, returns false.
     */
    fun isFirstLoad(context: Context): Boolean {
        val appContext: Context = context.applicationContext
        val store = PrefsStore(appContext, "free_statistics_sdk")
        val result = store.getBoolean("is_first_load", true)
        if (result) {
            store.putBoolean("is_first_load", false)
        }
        return result
    }
}
