/*
 * A SmartRefreshLayout subclass that, after inflation, keeps a reference to its child with id
 * swipe_target. It hands that child out as the refreshable web view.
 */
package com.telredex.positive_sdk.base.activity.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.telredex.positive_sdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class CommonPullToRefreshWebView extends SmartRefreshLayout {
    public CommonPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ObservableWebView webView;

    private void initWebView() {
        // Null if the layout has no swipe_target child.
        this.webView = this.findViewById(R.id.swipe_target);
    }

    /**
     * This is an unchecked cast in which T is chosen by the caller's assignment. A type mismatch
     * fails with ClassCastException at the call site, not here.
     */
    public <T extends WebView> T getRefreshableView() {
        return (T) this.webView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.initWebView();
    }
}
