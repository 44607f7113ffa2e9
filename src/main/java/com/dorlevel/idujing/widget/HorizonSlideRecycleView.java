/*
 * A RecyclerView that, when snapping is enabled, settles on the child nearest its horizontal
 * center. After a user drag ends, it scrolls to the centered child. A tap on an off-center child
 * scrolls to that child instead of passing the tap on. Horizontal flings are cut to 30% speed. A
 * listener hears when the snapped adapter position changes.
 */
package com.dorlevel.idujing.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorizonSlideRecycleView extends RecyclerView {


    /**
     * When false, the touch overrides go straight to RecyclerView and no scroll listener is set.
     */
    private boolean mSnapEnabled = false;


    /**
     * mUserScrolling marks a drag begun by the user and decides whether going idle snaps;
     * mScrolling marks settling in progress until idle.
     */
    private boolean mUserScrolling = false;
    private boolean mScrolling = false;

    private int mScrollState;

    private long lastScrollTime = 0L;

    private static final int MINIMUM_SCROLL_EVENT_OFFSET_MS = 20;

    private OnItemScrollChangeListener mItemScrollChangeListener;

    /**
     * The position reported last; because it starts at 0, the first snap to position 0 notifies no
     * one.
     */
    private int mPosition = 0;

    public HorizonSlideRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizonSlideRecycleView(Context context) {
        this(context, null);
    }

    /**
     * Enabling sets the snapping scroll listener; passing false clears it.
     */
    public void setSnapEnabled(boolean snapEnabled) {
        mSnapEnabled = snapEnabled;

        if (snapEnabled) {

            // A drag that starts while not settling counts as a user scroll. Settling sets
            // mScrolling. Idle snaps only after a user scroll, then clears both flags.
            setOnScrollListener(new OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !mScrolling) {
                        mUserScrolling = true;
                    } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        mScrolling = true;
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mUserScrolling) {
                            scrollToView(getCenterView());
                        }
                        mUserScrolling = false;
                        mScrolling = false;
                    }
                    mScrollState = newState;
                }
            });
        } else {
            setOnScrollListener(null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!mSnapEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        long currentTime = System.currentTimeMillis();

        // While a settle is underway, touch events arriving under 20 ms apart in the dragging
        // state are counted as user scrolling, so the final release is not treated as a tap.
        if (mScrolling && mScrollState == RecyclerView.SCROLL_STATE_DRAGGING
                && (currentTime - lastScrollTime) < MINIMUM_SCROLL_EVENT_OFFSET_MS) {
            mUserScrolling = true;
        }
        lastScrollTime = currentTime;

        View targetView = getChildClosestToPosition((int) ev.getX());

        // Returning true skips super, so the tapped child never receives the release; the list
        // scrolls to it instead.
        if (!mUserScrolling && ev.getAction() == MotionEvent.ACTION_UP && targetView != getCenterView()) {
            scrollToView(targetView);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSnapEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        View targetView = getChildClosestToPosition((int) ev.getX());
        // Every gesture nearest an off-center child is intercepted, so only the centered child
        // gets touches delivered to it.
        if (targetView != getCenterView()) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Every child's center is computed from the first child's width, which assumes equal widths.
     * The method returns null with no children, and no child beyond 9999 px. Example: x = 540,
     * width 300, children at 0, 300 and 600 give centers 150, 450 and 750, distances −390, −90 and
     * 210, so the second child is chosen.
     */
    private View getChildClosestToPosition(int x) {

        if (getChildCount() <= 0) {
            return null;
        }

        int nearestChildDistance = 9999;
        View nearestChild = null;

        int itemWidth = getChildAt(0).getMeasuredWidth();

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            int centerXOfItem = (int) child.getX() + (itemWidth / 2);
            int xDistance = centerXOfItem - x;
            if (Math.abs(xDistance) < Math.abs(nearestChildDistance)) {
                nearestChildDistance = xDistance;
                nearestChild = child;
            }
        }

        return nearestChild;
    }

    private View getCenterView() {
        return getChildClosestToPosition(getMeasuredWidth() / 2);
    }

    private void scrollToView(View view) {

        if (view == null) {
            return;
        }

        if (mItemScrollChangeListener != null) {
            // The listener fires only when the adapter position differs from the one reported
            // last, before the scroll itself starts.
            int pos = getChildPosition(view);
            if (mPosition != pos) {
                mPosition = pos;
                mItemScrollChangeListener.onChange(this, pos);
            }
        }

        // Halts any ongoing fling so the smooth scroll below starts from rest.
        stopScroll();

        int scroll = getScrollDistance(view);

        if (scroll != 0) {
            smoothScrollBy(scroll, 0);
        }
    }

    /**
     * The child's x minus its own scrollX. For a child at x 300 that is not scrolled internally,
     * this gives 300, which moves its left edge to the list's left edge.
     */
    private int getScrollDistance(View view) {
        int targetLeft = (int) view.getX();
        int left = view.getScrollX();
        return targetLeft - left;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        //降低横向惯性滑动的速度
        double ratio = 0.3;
        // Only the horizontal velocity is scaled, for example 2000 becomes 600, while the vertical
        // velocity passes through unchanged.
        return super.fling((int) (velocityX * ratio), velocityY);
    }

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
        mItemScrollChangeListener = listener;
    }

    public interface OnItemScrollChangeListener {
        void onChange(View view, int position);
    }
}
