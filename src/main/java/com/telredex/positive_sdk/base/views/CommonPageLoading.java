/*
 * A loading indicator that always measures to a square of page_loading_size pixels. It keeps the
 * frame animation on its child image running only while it is shown. The constructor reads the
 * size, onFinishInflate binds the child, and setVisibility mirrors each visibility change onto the
 * child and its animation.
 */
package com.telredex.positive_sdk.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telredex.positive_sdk.R;

public class CommonPageLoading extends FrameLayout {

    private ImageView loadingView;
    /**
     * Read once in the constructor and used for both measured dimensions.
     */
    private int size;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = findViewById(R.id.sceneadsdk_loading_view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured by super. The view's own size then ignores the parent's
        // constraints, so a 40 px resource always yields 40x40.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(size, size);
    }

    @Override
    public void setVisibility(int visibility) {
        if (loadingView != null) {
            // Requires an AnimationDrawable background or none. Another drawable type throws
            // ClassCastException at this cast.
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) loadingView.getBackground();
            // Both hidden states collapse the child to GONE and stop its animation if it is
            // running.
            if (visibility == GONE || visibility == INVISIBLE) {
                loadingView.setVisibility(View.GONE);
                if (mAnimationDrawable != null && mAnimationDrawable.isRunning())
                    mAnimationDrawable.stop();
            } else {
                // Starts the animation only if it is not already running, then shows the child.
                if (mAnimationDrawable != null && !mAnimationDrawable.isRunning())
                    mAnimationDrawable.start();
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        // With no child bound yet, this is the only effect.
        super.setVisibility(visibility);
    }

    public CommonPageLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = getResources().getDimensionPixelSize(R.dimen.page_loading_size);
    }
}
