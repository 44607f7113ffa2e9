/*
 * Banner ViewPager that appears endless: with more than one image, the adapter reports 1000 pages
 * per image and maps each page to position % image count. start sets all state, builds one dot per
 * image and begins a self-reposting Runnable that advances a page each interval. A touch pauses
 * that timer until the finger lifts. Page selection updates the dot row, and a tap on an image
 * reports the real image index.
 */
package com.dorlevel.idujing.sort;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlevel.idujing.util.CommonTools;

/**
 * 轮播图：图片自动循环切换，下方圆点标出当前页，点击回调当前图片下标。
 */
public class MyAdGallery extends ViewPager {
    private Context mContext;
    /**
     * An empty array until start, so length checks and the adapter work before any images are set.
     */
    private String[] mUris = new String[0];
    private int mSwitchTime;
    private LinearLayout mOvalLayout;
    private int mFocusedId;
    private int mNormalId;
    private MyOnItemClickListener mMyOnItemClickListener;

    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }

    /**
     * Moves one page on and then reposts itself, so it runs until removeCallbacks stops it.
     */
    private Runnable mSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
            postDelayed(this, mSwitchTime);
        }
    };

    public MyAdGallery(Context context) {
        this(context, null);
    }

    public MyAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps a virtual page to an image; with 3 images, page 1501 gives 1501 % 3 = 1,
                // the second dot.
                setOval(position % mUris.length);
            }
        });
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        mMyOnItemClickListener = listener;
    }

    /**
     * @param mris       图片地址
     * @param switchTime 自动切换间隔（毫秒）
     * @param ovalLayout 放圆点的容器，可为 null
     * @param focusedId  当前页圆点图片
     * @param normalId   其它页圆点图片
     */
    public void start(Context context, String[] mris, int switchTime, LinearLayout ovalLayout,
                      int focusedId, int normalId) {
        // Stops the old timer first so it never runs against the new data.
        stopTimer();
        mContext = context;
        mUris = mris;
        mSwitchTime = switchTime;
        mOvalLayout = ovalLayout;
        mFocusedId = focusedId;
        mNormalId = normalId;
        if (mOvalLayout != null) {
            mOvalLayout.removeAllViews();
            // Each dot gets a 4dp margin on every side.
            int margin = CommonTools.formatDipToPx(context, 4);
            for (int i = 0; i < mUris.length; i++) {
                ImageView dot = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                mOvalLayout.addView(dot, params);
            }
        }
        setAdapter(new AdAdapter());
        // Starts in the middle of the repeated pages so that it can be swiped both ways.
        if (mUris.length > 1) {
            // With 3 images the count is 3000 and this starts at page 1500; 1500 % 3 = 0 is the
            // first image.
            setCurrentItem(mUris.length * 500, false);
        }
        // Highlights the first dot, matching the first image shown.
        setOval(0);
        startTimer();
    }

    public void startTimer() {
        removeCallbacks(mSwitchRunnable);
        // Removing first means repeated calls never queue two runnables; auto-advance happens only
        // with more than one image and a positive interval.
        if (mUris.length > 1 && mSwitchTime > 0) {
            postDelayed(mSwitchRunnable, mSwitchTime);
        }
    }

    public void stopTimer() {
        removeCallbacks(mSwitchRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No automatic switch while a finger is on the banner.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopTimer();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restarts with a full interval because startTimer removes any pending run first.
                startTimer();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setOval(int index) {
        if (mOvalLayout == null) {
            return;
        }
        // Highlights only the child at index; an out-of-range index leaves every dot normal.
        for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
            ((ImageView) mOvalLayout.getChildAt(i)).setImageResource(i == index ? mFocusedId : mNormalId);
        }
    }

    private class AdAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With zero or one image the real count is used, so a single image cannot be swiped in
            // a loop.
            return mUris.length > 1 ? mUris.length * 1000 : mUris.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Captured once so a click reports the image index, not the virtual page.
            final int index = position % mUris.length;
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            CommonTools.loadImageTag(mContext, mUris[index], imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMyOnItemClickListener != null) {
                        mMyOnItemClickListener.onItemClick(index);
                    }
                }
            });
            // The view itself is the page key, which isViewFromObject compares by identity.
            container.addView(imageView, new LayoutParams());
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
