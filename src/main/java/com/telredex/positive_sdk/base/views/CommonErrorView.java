/*
 * An error panel whose refresh button and loading image are bound from its children after
 * inflation. Callers can then attach a click handler to the refresh button.
 */
package com.telredex.positive_sdk.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.positive_sdk.R;

public class CommonErrorView extends FrameLayout {

    private TextView refreshButton;
    private ImageView loadingView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshButton = findViewById(R.id.btn_refresh);
        loadingView = findViewById(R.id.loading_view);
    }

    /**
     * Throws NullPointerException if called before onFinishInflate or if the layout has no
     * btn_refresh child.
     */
    public void setRefrshBtClickListner(OnClickListener onClickListener) {
        refreshButton.setOnClickListener(onClickListener);
    }

    public CommonErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
