/*
 * Shows a full-screen dialog with an animated progress image that the user cannot dismiss.
 * onCreate sets the style and loads the animation, and onCreateView inflates the layout and keeps
 * its image view. onActivityCreated then uses both to start the animation, after setting up the
 * dialog window and the key listener. onDismiss stops the animation again.
 */
package iap.billing

import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView

class LoadingDialogFragment : DialogFragment() {
    private var loadingAnimation: Animation? = null
    private var progressImage: ImageView? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (dialog == null) {
            // With no dialog, the fragment shows its view inline instead of in a dialog window.
            super.setShowsDialog(false)
        }
        // Hides the navigation bar in immersive mode; the dialog is null-checked because it may be
        // absent.
        dialog?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        // Returning true for the back key consumes it; any other key returns false and is handled
        // normally.
        dialog?.setOnKeyListener { dialog, keyCode, event -> isBackKey(dialog, keyCode, event) }
        super.onActivityCreated(savedInstanceState)
        // The image is null if onCreateView returned without reaching findViewById.
        if (progressImage == null) {
            return
        }
        progressImage!!.startAnimation(loadingAnimation!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, com.iap.provider.R.style.FullScreenDialogStyle)
        // Stops cancel by back press or outside touch at the fragment level; the key listener
        // blocks the back key as well.
        isCancelable = false
        loadingAnimation = AnimationUtils.loadAnimation(activity, com.iap.provider.R.anim.iap_sdk_loading_xml)
        if (loadingAnimation != null) {
            // A linear interpolator keeps the animation at a constant speed.
            loadingAnimation!!.interpolator = LinearInterpolator()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflaterView = inflater.inflate(com.iap.provider.R.layout.iap_sdk_progress_circle_bar, container, false)
        progressImage = inflaterView.findViewById<ImageView>(com.iap.provider.R.id.progressBar_circle)
        return inflaterView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (progressImage != null) {
            progressImage!!.clearAnimation()
        }
    }

    // Consumes the back key so the loading dialog cannot be dismissed
    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
