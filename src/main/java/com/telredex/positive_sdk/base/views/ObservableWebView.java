/*
 * A DWebView subclass that forwards scroll changes to an optional callback and reports taps
 * through a touch state machine. setCustomOncliclListener stores the click listener and installs
 * the touch listener. The listener tracks press, move and release to tell taps from drags. It
 * always returns false, so WebView scrolling and page input keep working.
 */
package com.telredex.positive_sdk.base.views;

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
     * Null until set; scroll changes are then simply not forwarded.
     */
    private OnScrollChangedCallback scrollCallback;
    /**
     * Public and read at each ACTION_UP. Changing it takes effect at once, but nothing fires until
     * setCustomOncliclListener has installed the touch listener.
     */
    public OnClickListener clickListener;

    //state : 0->new action first
    //        1->begin status
    //        2->move status
    //        3->other status
    private void setupTouchListener() {
        // Each call replaces the previous touch listener with a fresh one whose state and
        // moveCount are 0.
        this.setOnTouchListener(
                new OnTouchListener() {
                    int state = 0;
                    int moveCount = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Marks whether the event matched a transition; only unmatched events move
                        // the machine to state 3.
                        boolean processed = false;
                        // Compared unmasked, so multi-pointer actions and ACTION_CANCEL match no
                        // case and set state 3.
                        int action = event.getAction();
                        switch(action){
                            case MotionEvent.ACTION_DOWN:
                                // The move count restarts at every press.
                                moveCount = 0;
                                if(state == 0){
                                    state = 1;
                                    processed = true;
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                // More than 5 moves while in state 2 makes it a drag, so no click
                                // fires. DOWN, 6 MOVEs, UP is a drag; DOWN, 5 MOVEs, UP is a
                                // click.
                                if(state == 2 && moveCount>5){
                                    state = 0;
                                    processed = true;
                                }
                                else{
                                    // Any other release resets the machine and reports a click,
                                    // passing this web view as the clicked view.
                                    state = 0;
                                    if (ObservableWebView.this.clickListener != null) {
                                        ObservableWebView.this.clickListener.onClick(ObservableWebView.this);

                                    }
                                    processed = true;
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                moveCount++;
                                // Only a press or an ongoing move enters state 2. A MOVE from
                                // state 0 or 3 is unmatched.
                                if(state == 1 || state == 2){
                                    state = 2;
                                    processed = true;
                                }
                                break;
                        }
                        if(!processed){
                            state = 3;
                        }
                        // Never consumes the event, so WebView's own touch handling always runs
                        // after this.
                        return false;
                    }
                }
        );
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return this.scrollCallback;
    }

    /**
     * Forwards the new (l, t) and previous (oldl, oldt) scroll offsets after the base class has
     * processed the change.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollCallback != null) {
            this.scrollCallback.onScrollChanged(l, t, oldl, oldt);
        }

    }

    /**
     * The only place the touch listener is installed, so it must be called before taps produce
     * clicks.
     */
    public void setCustomOncliclListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        setupTouchListener();
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.scrollCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
