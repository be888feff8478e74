/*
 * A DWebView subclass that reports scroll offsets to an optional callback and turns taps into
 * clicks through a small touch state machine. setCustomOncliclListener stores the click listener
 * and installs the touch listener. onScrollChanged forwards each scroll change after the base
 * class has handled it. The touch listener never consumes events, so the page still receives every
 * touch.
 */
package com.telredex.positive_sdk.base.activity.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import wendu.dsbridge.DWebView;

public class ObservableWebView extends DWebView {
    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until setOnScrollChangedCallback is called; onScrollChanged skips the forward while it
     * is null.
     */
    private OnScrollChangedCallback scrollCallback;
    /**
     * Read at each ACTION_UP, so assigning it directly changes the click target without
     * reinstalling anything. Clicks only fire, though, once setCustomOncliclListener has installed
     * the touch listener.
     */
    public OnClickListener clickListener;

    // state: 0 -> idle, 1 -> pressed, 2 -> moving, 3 -> other
    private void setupTouchListener() {
        // Each call installs a new listener whose state and moveCount start at 0, replacing any
        // earlier one.
        this.setOnTouchListener(
                new OnTouchListener() {
                    int state = 0;
                    int moveCount = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // getAction is not masked. Pointer actions carrying an index in the high
                        // bits, and ACTION_CANCEL, therefore fall through the switch to state 3.
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // moveCount restarts with each press, so the drag test below
                                // counts only the moves since the latest DOWN.
                                moveCount = 0;
                                if (state == 0) {
                                    state = 1;
                                    return false;
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                // A gesture counts as a drag only if it reached state 2 with more
                                // than 5 MOVE events. For example, DOWN, 6 MOVEs, UP gives no
                                // click, while DOWN, 5 MOVEs, UP fires the click.
                                if (state == 2 && moveCount > 5) {
                                    state = 0;
                                    return false;
                                }
                                // Every UP returns the machine to state 0.
                                state = 0;
                                if (clickListener != null) clickListener.onClick(ObservableWebView.this);
                                return false;
                            case MotionEvent.ACTION_MOVE:
                                moveCount++;
                                // MOVE enters state 2 only from a press or an ongoing move. From
                                // state 0 or 3 it breaks out and sets state 3.
                                if (state == 1 || state == 2) {
                                    state = 2;
                                    return false;
                                }
                                break;
                        }
                        state = 3;
                        // Returning false lets WebView handle the event normally, so scrolling and
                        // links keep working alongside the click callback.
                        return  false;
                    }
                }
        );
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return this.scrollCallback;
    }

    /**
     * l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
     * previous ones. They are forwarded after the base class updates its own state.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollCallback != null) {
            this.scrollCallback.onScrollChanged(l, t, oldl, oldt);
        }

    }

    /**
     * Clicks fire only after this has been called, since it is the only place the touch listener
     * is installed.
     */
    public void setCustomOncliclListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        setupTouchListener();
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.scrollCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
