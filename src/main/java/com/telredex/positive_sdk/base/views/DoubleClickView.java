/*
 * A layout that detects double taps itself from raw touch events. It tracks the centroid of all
 * fingers and cancels a pending tap when the centroid moves beyond the touch slop. On each new
 * press, it compares that press with the previous press and release. Slop values come from
 * ViewConfiguration in onFinishInflate, and the timeout comes from the system default. A detected
 * double tap calls OnDoubleClickListener, and every release also calls performClick.
 */
package com.telredex.positive_sdk.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class DoubleClickView extends RelativeLayout {
    //双击间隔的阈值(ms)，使用系统提供的阈值
    private final static int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * True from a press until the centroid moves past the touch slop. isDoubleTap reads it for the
     * previous gesture, because ACTION_DOWN checks before resetting it.
     */
    private boolean tapPending;
    /**
     * Squared slops allow distance comparison without a square root. Both stay 0 unless
     * onFinishInflate runs, and in that case isDoubleTap can never succeed, since a squared
     * distance is never below 0.
     */
    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    /**
     * The centroid recorded at the last press or pointer change; MOVE measures from here. Locals
     * in onTouchEvent share these names, so assignments use this.
     */
    private float downX;
    private float downY;
    /**
     * Copies made with MotionEvent.obtain, because the event passed to onTouchEvent is reused by
     * the system after the call.
     */
    private MotionEvent lastDownEvent;
    private MotionEvent lastUpEvent;
    private OnDoubleClickListener doubleClickListener;


    public interface OnDoubleClickListener {
        public void onDoubleClick();
    }

    public void setDoubleClickListner(OnDoubleClickListener onDoubleClickListener) {
        this.doubleClickListener = onDoubleClickListener;
    }

    /**
     * 判断是否为双击事件
     *
     * @param firstDown 第一次按下
     * @param firstUp   第一次松开
     * @param secondDown 第二次按下
     * @return true-双击事件 false-非双击事件
     */
    private boolean isDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        //按下后发生过滑动时一定不是双击事件
        if (!tapPending) {
            return false;
        }
        // Too slow counts as no double tap. For example, a first release at 1000 ms and a second
        // press at 1400 ms, with a 300 ms timeout, gives 400 > 300.
        if (secondDown.getEventTime() - firstUp.getEventTime() > doubleTapTimeout) {
            return false;
        }
        // Uses each event's primary pointer position truncated to int, not the centroid.
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        // The comparison is strictly less than. With a 100 px double-tap slop, presses 60 px right
        // and 80 px down give 10000, which is not below 10000, so the check fails.
        return deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The scaled values already account for screen density.
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        int touchSlop = configuration.getScaledTouchSlop();
        //双击失败的最小像素
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        //滑动失败的最小像素
        touchSlopSquare = touchSlop * touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        //完整的点击事件是按下后抬起，所以发生在一个指针上，
        //所以即使该ViewGroup的孩子ViewGroup支持多指触控，也不会受影响
        final boolean pointerUp =
                (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        //判断触摸实在移动还是抬起的时候突现，如果是在抬起的时候判断抬起的指针Index
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        //关于ActionIndex和PointerId，创建是就有一个唯一的id对应一个指针，但是当一个指针抬起后，
        //在按下会产生一个新的与之前指针不一样的id，之前的还是用之前的id，但是ActionIndex就变了，
        //是根据屏幕上按下指针的位置生成的，所以ActionIndex都是在0-按下指针总数的范围
        //获取点击区域的指针个数
        final int pCount = ev.getPointerCount();
        //触摸中心点的x,y
        float downX = 0;
        // The centroid is taken over all pointers except one being lifted. For example, fingers at
        // (100,200) and (300,400) give (200,300) on MOVE, but (100,200) when index 1 lifts with
        // ACTION_POINTER_UP.
        float downY = 0;
        for (int i = 0; i < pCount; i++) {
            //跳过正在抬起的指针
            if (skipIndex == i) continue;
            downX += ev.getX(i);
            downY += ev.getY(i);
        }
        //减处理抬起事件的指针个数才是正确的
        final int div = pointerUp ? pCount - 1 : pCount;
        //计算触摸中心点
        downX /= div;
        // div is at least 1, because ACTION_POINTER_UP only occurs with two or more pointers down.
        downY /= div;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //记录按下事件的中心点位置
                this.downX = downX;
                this.downY = downY;
                // Checked before lastDownEvent and tapPending are overwritten, so the comparison
                // uses the previous gesture.
                if (lastUpEvent != null && lastDownEvent != null
                        && isDoubleTap(lastDownEvent, lastUpEvent, ev))
                    if (doubleClickListener != null) doubleClickListener.onDoubleClick();
                lastDownEvent = MotionEvent.obtain(ev);
                // Opens a new tap that a MOVE beyond the slop can cancel.
                tapPending = true;
                break;
            // Re-anchoring on finger changes keeps the centroid jump, when a finger is added or
            // removed, from counting as a slide.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                //除去抬起的指针点区域
                this.downX = downX;
                this.downY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (downX - this.downX);
                int deltaY = (int) (downY - this.downY);
                // The squared distance is compared with touchSlopSquare. For example, a move of
                // (3,4) gives 25, below a slop of 8 squared (64), so the tap stays pending.
                int distance = deltaX * deltaX + deltaY * deltaY;
                //发生滑动，双击无效
                if (distance > touchSlopSquare) tapPending = false;
                break;

            case MotionEvent.ACTION_UP:
                // Kept so that the next ACTION_DOWN can measure the gap from this release.
                lastUpEvent = MotionEvent.obtain(ev);
                // Runs on every release, including the second tap of a double tap and a release
                // after a slide.
                performClick();
                break;
        }
        // Returning true for every event, ACTION_DOWN included, makes this view receive the rest
        // of each gesture that reaches it.
        return true;
    }

    public DoubleClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
