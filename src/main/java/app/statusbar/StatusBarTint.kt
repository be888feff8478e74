/*
 * Adds a top-aligned view to the window's decor view, sized to the status bar height measured at
 * construction. The view starts hidden, so nothing shows until tinting is enabled and a colour is
 * set. Every instance adds one more such view.
 */
package app.statusbar

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.common.UiUtils

/**
 * A coloured view behind a translucent status bar, for systems that cannot colour the bar itself.
 */
class StatusBarTint(activity: Activity) {
    private val tintView = View(activity)

    init {
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.getStatusBarHeight(activity.resources), Gravity.TOP
        )
        tintView.visibility = View.GONE
        (activity.window.decorView as ViewGroup).addView(tintView, params)
    }

    fun setStatusBarTintEnabled(enabled: Boolean) {
        tintView.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setStatusBarTintColor(color: Int) {
        tintView.setBackgroundColor(color)
    }
}
