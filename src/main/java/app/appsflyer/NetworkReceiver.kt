/*
 * Waits for connectivity on behalf of AppsFlyerHelper: registered when init finds no network, it
 * listens for connectivity broadcasts, confirms availability after a one-second delay, then calls
 * resumeInit and unregisters itself.
 */
package app.appsflyer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import app.common.LogUtils

class NetworkReceiver constructor(context: Context) : BroadcastReceiver() {
    private val connectivityManager: ConnectivityManager
    private val context: Context
    /**
     * True while a delayed re-check is pending; the broadcast and the posted check both run on the
     * main thread.
     */
    private var receiving = false
    private val handler = Handler(Looper.getMainLooper())

    init {
        this.connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        this.context = context
    }

    fun register() {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(this, filter)
    }

    fun unregister() {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == null || intent.action != ConnectivityManager.CONNECTIVITY_ACTION) {
            return
        }

        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        // Broadcasts reporting no usable network are ignored and the receiver stays registered.
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
            LogUtils.logDebug("AppFlyerApi","network is not available")
            return
        }

        // Debounces bursts: further broadcasts within the pending second are dropped.
        if (receiving) return

        receiving = true

        // Network state is read again after 1000 ms, so a connection that drops within that second
        // does not resume init and the receiver keeps listening.
        handler.postDelayed({
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable) {
                LogUtils.logDebug("AppFlyerApi","network is available")
                AppsFlyerHelper.resumeInit(context!!.applicationContext)
                unregister()
            } else {
                LogUtils.logDebug("AppFlyerApi","network is not available")
            }
            receiving = false
        }, 1000)
    }
}
