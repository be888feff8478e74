/*
 * destroy drops the activity reference, so a presenter that outlives its activity no longer keeps
 * it reachable.
 */
package qb;

import android.app.Activity;

/**
 * Presenter of WebViewActivity: holds the activity from onCreate until destroy in onDestroy.
 */
public class WebViewPresenter {
    private Activity activity;

    public WebViewPresenter(Activity activity) {
        this.activity = activity;
    }

    public void destroy() {
        activity = null;
    }
}
