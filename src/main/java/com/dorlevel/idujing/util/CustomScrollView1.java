/*
 * A ScrollView that shares vertical drags with the rv_right ListView inside it. The outer view
 * scrolls its top header until it has scrolled past it, then the list scrolls; on a downward drag
 * the outer view takes over again once the list's first child is back at top 0. dispatchTouchEvent
 * sets the shared flag isScrollViewConsume from the drag direction and the scroll positions, and
 * onInterceptTouchEvent and onTouchEvent read that flag. When control switches, the event is
 * re-sent as ACTION_DOWN to start a fresh gesture. setHeight must run before a measure pass for
 * the content area to get its size.
 */
package com.dorlevel.idujing.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dorlevel.idujing.R;

public class CustomScrollView1 extends ScrollView {

    private float mDispatchOldY;
    private float mTouchOldY;
    /**
     * Shared by all three touch methods: true means this scroll view handles move events itself,
     * false means they go to the inner list.
     */
    private boolean isScrollViewConsume = true;
    /**
     * Acts as a once-only flag. It becomes 123 on the first measure after setHeight, so the
     * content height is set only once.
     */
    private int mBarViewHeight = 0;
    private int mViewHeight = 0;
    private View mTopView;
    private View mContentView;
    private View mInsideView;
    private ListView rvRight,rvLeft;
    private Context context;
    public CustomScrollView1(Context context) {
        super(context);
        this.context = context;
    }


    public CustomScrollView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomScrollView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Example: a 1920 window, a 72 status bar and a height of 200 give 1920 - 72 - 200 = 1648
     * pixels. If the status bar lookup fails it returns -1, which makes the result one pixel
     * larger.
     */
    public void setHeight(int height) {
        mViewHeight = CommonTools.getWindowHeight()
                - getStatusHeight(context) - height;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTopView = findViewById(R.id.topview);
        mContentView = findViewById(R.id.contentview);
        rvLeft = (ListView) findViewById(R.id.rv_left);
        rvRight = (ListView) findViewById(R.id.rv_right);
    }

    /**
     * Returning 0 stops the ScrollView from scrolling on its own to bring a focused child on
     * screen.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only after setHeight has been called, and any later setHeight has no effect once
        // mBarViewHeight is non-zero. The cast requires the content view to sit in a LinearLayout.
        if (mBarViewHeight == 0 && mViewHeight != 0) {
            mBarViewHeight = 123;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
            layoutParams.height = mViewHeight ;
            mContentView.setLayoutParams(layoutParams);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDispatchOldY = ev.getRawY();
                // Every gesture starts by pointing at the right-hand list, which decides the
                // hand-off on downward drags.
                mInsideView = rvRight;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive difference means the finger moved down the screen, because raw Y
                // grew.
                if (ev.getRawY() - mDispatchOldY > 0) {
                /*
                    * 当且仅当
                    * 1. 内部有滚动到顶部才能由Scroll接管。
                    * 2. 滚动到非顶部需要进行重新判断当前滚动距离
                    * 3. 防止事件丢失需要进行滚动到顶需要进行重新判断当前滚动距离
                    */
                    if (mInsideView instanceof ListView) {
                        ListView lv = (ListView) mInsideView;
                        View topChildView = lv.getChildAt(0);
                        // With an empty list there is nothing to scroll, so the outer view takes
                        // the drag.
                        if (topChildView == null) {
                            isScrollViewConsume = true;
                            return super.dispatchTouchEvent(ev);
                        }
                        // Re-dispatching as ACTION_DOWN runs the DOWN case again, which resets
                        // mDispatchOldY, so the new owner starts a fresh drag. The event stays
                        // ACTION_DOWN and is passed on as such at the end of the method.
                        if (topChildView.getTop() == 0 && !isScrollViewConsume) {
                            isScrollViewConsume = true;
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            this.dispatchTouchEvent(ev);
                        }
                        // A first child partly above the list's top means the list can still
                        // scroll back up, so the drag goes to the list.
                        if (topChildView.getTop() < 0 && isScrollViewConsume) {
                            isScrollViewConsume = false;
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            this.dispatchTouchEvent(ev);
                        }
                    } else if (mInsideView instanceof RecyclerView) {
                        RecyclerView rv = (RecyclerView) mInsideView;
                        View topChildView = rv.getChildAt(0);
                        if (topChildView == null) {
                            isScrollViewConsume = true;
                            return super.dispatchTouchEvent(ev);
                        }
                        if (topChildView.getTop() == 0 && !isScrollViewConsume) {
                            isScrollViewConsume = true;
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            this.dispatchTouchEvent(ev);
                        }
                        if (topChildView.getTop() < 0 && isScrollViewConsume) {
                            isScrollViewConsume = false;
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            this.dispatchTouchEvent(ev);
                        }
                    }
                } else {
                /*
                    * 当且仅当
                    * 1. 自身有滚动到顶部才能由自身接管。
                    * 2. 滚动到非顶部需要进行重新判断当前滚动距离
                    * 3. 防止事件丢失需要进行滚动到顶需要进行重新判断当前滚动距离
                    */
                    if (this.getScrollY() >= mTopView.getMeasuredHeight()) {
                        // Once the view has scrolled past the header's height, upward drags go to
                        // the list.
                        isScrollViewConsume = false;
                    } else {
                        isScrollViewConsume = true;
                    }
                }
                // Updated on every move, so the direction is judged per event rather than from the
                // start of the gesture.
                mDispatchOldY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // super is still called so the ScrollView keeps its internal drag tracking, but
                // false is returned so the child keeps receiving the moves.
                if (!isScrollViewConsume) {
                    ret = false;
                    super.onInterceptTouchEvent(ev);
                } else {
                    ret = super.onInterceptTouchEvent(ev);
                }
                break;
            default:
                ret = super.onInterceptTouchEvent(ev);
                break;
        }
        return ret;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchOldY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getRawY() - mTouchOldY > 0) {
                    // 向下滑动，不处理
                } else {
                    // On an upward drag after control has passed to the list, re-sending a DOWN
                    // restarts the gesture for the children.
                    if (!isScrollViewConsume) {
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        this.dispatchTouchEvent(ev);
                    }
                }
                mTouchOldY = ev.getRawY();
                break;

        }
        return super.onTouchEvent(ev);
    }

    private int getStatusHeight(Context context) {

        // Stays -1 if the reflection lookup throws.
        int statusHeight = -1;
        try {
            // Reads the platform's internal status_bar_height resource id by reflection; any
            // exception is caught and its stack trace printed.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
