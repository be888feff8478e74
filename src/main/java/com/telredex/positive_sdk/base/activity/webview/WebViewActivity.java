/*
 * Hosts a web page inside a pull-to-refresh container, under a custom action bar. onCreate sets
 * the content layout and creates a WebViewPresenter. It then calls init, which wires views from
 * that layout: the title text, a long-press handler on the title, back and close buttons that both
 * finish the activity, and an ObservableWebView that loads homeUrl at once. The presenter is the
 * only object this class releases in onDestroy.
 */
package com.telredex.positive_sdk.base.activity.webview;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telredex.positive_sdk.R;
import com.telredex.positive_sdk.base.activity.webview.view.CommonActionBar;
import com.telredex.positive_sdk.base.activity.webview.view.CommonErrorView;
import com.telredex.positive_sdk.base.activity.webview.view.CommonPageLoading;
import com.telredex.positive_sdk.base.activity.webview.view.CommonPullToRefreshWebView;
import com.telredex.positive_sdk.base.activity.webview.view.ObservableWebView;

import app.common.ApiFacade;

import qb.WebViewPresenter;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class WebViewActivity extends AppCompatActivity{
    /**
     * The start address that initViews loads. It is fixed here, not read from the launching
     * intent.
     */
    private String homeUrl = "https://www.baidu.com/";
    private CommonActionBar actionBar;
    private ImageView backButton;
    private ImageView closeButton;
    private View guideBar;
    private TextView titleView;
    private CommonErrorView errorView;
    private CommonPageLoading pageLoading;
    private CommonPullToRefreshWebView refreshWebView;
    private ObservableWebView webView;
    /**
     * Created in onCreate, then destroyed and cleared in onDestroy.
     */
    private WebViewPresenter presenter;

    private  void init(){
        initViews();
    }

    // Long-pressing the title copies the device id to the clipboard
    private boolean onTitleLongClick(View view) {

        ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The device id comes from ApiFacade and is stored as plain text. A toast then tells the
        // user that it was copied.
        mClipboardManager.setText(ApiFacade.INSTANCE.getDeviceId(this));
        ApiFacade.INSTANCE.showToast(this,"已将设备号放到剪贴板");
        // Returning true consumes the long press, so the title's ordinary click handling does not
        // also run.
        return true;
    }

    private void initViews() {
        // Every lookup in this method depends on the layout set in onCreate. ApiFacade receives
        // the application context and the view with id common_webview_fade_status.
        ApiFacade.INSTANCE.applyStatusBarHeight(this.getApplicationContext(),findViewById(R.id.common_webview_fade_status));
        actionBar = findViewById(R.id.actionbar);
        actionBar.setTitle("测试");
        // getTitle returns the TextView bound in CommonActionBar.onFinishInflate, which has
        // already run because setContentView inflated the layout.
        actionBar.getTitle().setOnLongClickListener(this::onTitleLongClick);
        actionBar.setBackButtonOnClickListener(this::onBackClick);

        // These outer bar views are looked up apart from actionBar. Here only the title text and
        // the close button get behaviour.
        guideBar = findViewById(R.id.webview_guide_bar);
        titleView = findViewById(R.id.outter_webview_title);
        titleView.setText("测试");
        backButton = findViewById(R.id.outter_webview_back_bt);
        closeButton = findViewById(R.id.outter_webview_close_bt);
        closeButton.setOnClickListener(this::onCloseClick);
        errorView = findViewById(R.id.no_data_view);
        errorView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        pageLoading = findViewById(R.id.page_loading);

        refreshWebView = findViewById(R.id.webView);
        // Pull-down refresh is switched off, so a drag does not trigger the listener below.
        refreshWebView.setEnableRefresh(false);
        refreshWebView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }
        });
        // The generic return type is inferred from the field, so the cast to ObservableWebView
        // happens here. It fails if the layout's swipe_target view is a different WebView type.
        webView = refreshWebView.getRefreshableView();
        // Disables the over-scroll edge effect on the page.
        webView.setOverScrollMode( View.OVER_SCROLL_NEVER);
        webView.loadUrl(homeUrl);
    }

    private void onBackClick(View view){
        this.finish();
    }

    private void onCloseClick(View view) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the window flags are in place before the activity's
        // content is set up.
        ApiFacade.INSTANCE.setFullScreen(this,false);

        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after content
        // is added throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.positive_sdk_web_activity_common_webview_fix);

        // Created before init, so the presenter exists before the page starts loading.
        presenter = new WebViewPresenter(this);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep presenter.destroy from running twice on this instance.
        if(presenter!=null){
            presenter.destroy();
            presenter = null;
        }

    }
}
