/*
 * An action bar on DoubleClickView that binds its back button, title, menu text and menu container
 * by id once inflation finishes. It also inherits double-tap detection and the click on every
 * release. Getters return the bound children. The string title and back-button listener setters
 * act only when the matching child was found.
 */
package com.telredex.positive_sdk.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telredex.positive_sdk.R;

/**
 * 通用ActionBar<br/>
 * 标题栏<br/>
 * 通用ActionBar提供返回键、标题、菜单块<br/>
 *
 */
public class CommonActionBar extends DoubleClickView {
    public CommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each of these stays null until onFinishInflate, or for good if the layout lacks its id.
     */
    private ImageView backButton;
    private TextView titleView;
    private TextView menuView;
    private LinearLayout menuContainer;

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getMenu() {
        return menuView;
    }

    public LinearLayout getMenuContainer() {
        return menuContainer;
    }

    public TextView getTitle() {
        return titleView;
    }

    @Override
    protected void onFinishInflate() {
        // super first, so DoubleClickView sets its slop squares before these lookups.
        super.onFinishInflate();
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title);
        menuView = findViewById(R.id.menu_text);
        menuContainer = findViewById(R.id.action_bar_menu_container);
    }

    /**
     * Swaps only the stored reference. The listener setter below then targets this view instead of
     * the inflated one.
     */
    public void setBackButton(ImageView backButton) {
        this.backButton = backButton;
    }

    public void setBackButtonOnClickListener(OnClickListener onClickListener) {
        // A no-op while backButton is null, such as before inflation.
        if (backButton != null)
            backButton.setOnClickListener(onClickListener);
    }

    /**
     * Redirects where setTitle(String) writes; it does not add the view to the layout.
     */
    public void setTitle(TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * Ignored when no title view is bound.
     */
    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }
}
