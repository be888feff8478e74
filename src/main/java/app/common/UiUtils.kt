/*
 * Gathers Android UI helpers for status bar styling and height, current process name lookup, URL
 * opening, main-thread toasts and silencing the hidden-API warning through reflection. Status bar
 * height falls through three sources in order: the internal R.dimen field read by reflection, the
 * public "status_bar_height" resource identifier, then a fixed fallback. applyStatusBarHeight uses
 * that chain to size a spacer view. setStatusBarMode feeds setStatusBar, which picks a path by API
 * level and calls setLightStatusBar for dark icons on M and above.
 */
package app.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import java.text.SimpleDateFormat
import app.statusbar.StatusBarTint

object UiUtils {
    private val formatCache: Map<String, ThreadLocal<SimpleDateFormat>> = HashMap()
    
    /**
     * Calls the hidden static ActivityThread.currentProcessName by reflection; any Throwable,
     * including linkage errors, gives null.
     */
    private fun currentProcessName(): String? {
        return try {
            val activityThread = Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
            val method = activityThread.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            method.invoke(null) as? String
        } catch (t: Throwable) {
            null
        }
    }
    
    /**
     * Used when resources are null or when both resource lookups give a non-positive height.
     */
    private fun getFallbackStatusBarHeight(): Int {
        return ApiFacade.dpToPx(36.0f)
    }
    
    /**
     * getIdentifier returns 0 when the resource is missing, so only positive ids are read.
     */
    private fun readStatusBarHeightDimen(resources: Resources): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) {
            return resources.getDimensionPixelSize(id)
        }
        return 0
    }
    
    private fun showToast(context: Context, msg: CharSequence) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
    
    // 通过反射关闭隐藏 API 的警告弹窗
    @SuppressLint("PrivateApi", "SoonBlockedPrivateApi")
    fun disableHiddenApiWarning() {
        // Below Android P the method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        // This block only makes the PackageParser$Package String constructor accessible; its
        // failure is logged and does not stop the second block.
        try {
            val pkgClz = Class.forName("android.content.pm.PackageParser\$Package")
            val ctor = pkgClz.getDeclaredConstructor(String::class.java)
            ctor.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val activityThreadClz = Class.forName("android.app.ActivityThread")
            val currentActivityThread = activityThreadClz.getDeclaredMethod("currentActivityThread")
            currentActivityThread.isAccessible = true
            val activityThread = currentActivityThread.invoke(null)
            val warningShown = activityThreadClz.getDeclaredField("mHiddenApiWarningShown")
            warningShown.isAccessible = true
            warningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun setLightStatusBar(activity: Activity) {
        // ORs the flag into the current visibility so flags set earlier are kept; below M nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = activity.window.decorView
            decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
    
    fun getProcessName(context: Context): String? {
        // On P and above the public API is tried first; a null or empty name falls through to the
        // pid search.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            if (!TextUtils.isEmpty(processName)) {
                return processName
            }
        }
        val pid = android.os.Process.myPid()
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = mActivityManager.runningAppProcesses
        // A null process list falls back to the reflective lookup, while a list with no entry for
        // this pid returns null without trying reflection.
        if (runningAppProcesses != null) {
            for (appProcess in runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
        } else {
            return currentProcessName()
        }
        return null
    }
    
    fun getStatusBarHeight(resources: Resources?): Int {
        if (resources == null) {
            return getFallbackStatusBarHeight()
        }
        
        var height = 0
        try {
            // Reads the resource id from the internal R$dimen class by reflection, then resolves
            // it to pixels; any exception leaves height at 0 so the next source is tried.
            val c = Class.forName("com.android.internal.R\$dimen")
            val o = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = field.get(o).toString().toInt()
            height = resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (height <= 0) {
            height = readStatusBarHeightDimen(resources)
        }
        if (height <= 0) {
            height = getFallbackStatusBarHeight()
        }
        return height
    }
    
    fun openUrl(context: Context?, url: String?) {
        if (context == null || TextUtils.isEmpty(url)) {
            return
        }
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Starting an activity from a non-Activity context needs NEW_TASK, otherwise startActivity
        // throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
    
    /**
     * Sets the view's height to the status bar height so it can act as a spacer; a view with no
     * layout params yet is left unchanged, as is everything below KitKat.
     */
    fun applyStatusBarHeight(context: Context, view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams: ViewGroup.LayoutParams? = view.layoutParams
            val statusBarHeight = getStatusBarHeight(context.resources)
            if (layoutParams != null) {
                layoutParams.height = statusBarHeight
                view.layoutParams = layoutParams
            }
        }
    }
    
    /**
     * On Lollipop and above it clears translucency, lays content behind the bar and paints the bar
     * itself, using bgColorLight on M and above and bgColorDark before M. On KitKat it makes the
     * bar translucent and tints it with bgColorDark through StatusBarTint, swallowing any
     * exception. The systemUiVisibility assignment replaces earlier flags, and only then does
     * setLightStatusBar OR in the light flag.
     */
    fun setStatusBar(activity: Activity, statusBarMode: Boolean, bgColorLight: Int, bgColorDark: Int) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.statusBarColor = bgColorLight
                if (statusBarMode) {
                    setLightStatusBar(activity)
                }
            } else {
                window.statusBarColor = bgColorDark
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            try {
                val tintManager = StatusBarTint(activity)
                tintManager.setStatusBarTintEnabled(true)
                tintManager.setStatusBarTintColor(bgColorDark)
            } catch (e: Exception) {
            }
        }
    }
    
    fun setStatusBarMode(activity: Activity?, transparent: Boolean) {
        if (activity == null) {
            return
        }
        // transparent = true gives blackText = false: no light-bar flag, and Color.TRANSPARENT for
        // pre-M; false requests dark icons and passes 0x33000000 for pre-M. Both set color 0 on M
        // and above.
        val blackText = transparent.not()
        setStatusBar(activity, blackText, 0, if (blackText) 0x33000000 else Color.TRANSPARENT)
    }
    
    fun showToastOnMainThread(context: Context, msg: CharSequence) {
        // Hands the long toast to ApiFacade.runOnMainThread instead of showing it directly.
        ApiFacade.runOnMainThread { showToast(context, msg) }
    }
}
