/*
 * A SmartRefreshLayout that, after inflation, remembers its swipe_target child as the web view. It
 * can also start a refresh from code.
 */
package com.telredex.positive_sdk.base.views;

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

    public void startRefresh() {
        // autoRefresh is SmartRefreshLayout's programmatic way to enter the refreshing state,
        // which runs the registered refresh listener.
        autoRefresh();
    }

    private void initWebView() {
        // Stays null if no child has id swipe_target.
        webView = findViewById(R.id.swipe_target);
    }

    public <T extends WebView> T getRefreshableView() {
        // An unchecked generic cast whose target type comes from the caller's assignment. A wrong
        // type throws ClassCastException where the result is assigned.
        return (T) webView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initWebView();
    }
}
