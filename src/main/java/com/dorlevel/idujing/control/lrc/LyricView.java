/*
 * Parses a file into parallel, time-sorted lists of start times and texts. setCurrentTimeMillis
 * maps a time to a line with findLine and, only when the line changes, broadcasts it and animates
 * mOffset toward that line. onDraw stacks the lines one line height apart around the vertical
 * centre, shifted up by mOffset. onTouchEvent runs the same geometry backwards to find the tapped
 * line.
 */
package com.dorlevel.idujing.control.lrc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词控件：读取 .lrc 文件，按播放时间高亮并滚动到当前句。
 * 发送模式（默认开）下，每换一句发出广播 "ceshi"：position = 句序号，geci = 当前句，geci2 = 下一句。
 * 可点模式下，点一句歌词回调这句的时间和内容。
 */
public class LyricView extends View {
    /**
     * Matches tags such as [01:02], [01:02.5] or [01:02:500]: one or two digits for minutes and
     * seconds, and an optional fraction of up to three digits after "." or ":".
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    public interface OnPlayerClickListener {
        void onPlayerClicked(long progress, String content);
    }

    /**
     * Start times (ms) and texts of the lines, sorted by time.
     */
    private List<Long> mTimes = new ArrayList<>();
    /**
     * Parallel to mTimes: the text at an index starts at the time at the same index.
     */
    private List<String> mLines = new ArrayList<>();
    /**
     * -1 means no line is current yet.
     */
    private int mCurrentLine = -1;
    /**
     * Drawn only while there are no lines.
     */
    private String mHint = "";

    private TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private int mNormalColor = Color.parseColor("#999999");
    private int mHighLightColor = Color.parseColor("#333333");
    private float mLineSpace;
    /**
     * How far the lines are scrolled up (px); the current line is drawn in the middle.
     */
    private float mOffset;
    private ValueAnimator mAnimator;

    private boolean mSend = true;
    private boolean mPlayable;
    private OnPlayerClickListener mOnPlayerClickListener;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(TextPaint.Align.CENTER);
        setTextSize(16);
        setLineSpace(10);
    }

    /**
     * Reads the lyric from an .lrc file; a null file clears it.
     */
    public void setLyricFile(File file, String charset) {
        mTimes.clear();
        mLines.clear();
        // A missing file leaves both lists empty, so the hint is drawn instead.
        if (file != null && file.exists()) {
            List<long[]> order = new ArrayList<>();
            List<String> texts = new ArrayList<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                        TextUtils.isEmpty(charset) ? "utf-8" : charset));
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = TIME.matcher(line);
                    int end = 0;
                    List<Long> times = new ArrayList<>();
                    // Only tags at the very start of the line and directly one after another are
                    // taken. "[00:01][00:05]text" gives two times, while a tag after the text is
                    // ignored. A line with no leading tag yields no times and is dropped.
                    while (m.find() && m.start() == end) {
                        times.add(toMillis(m));
                        end = m.end();
                    }
                    for (long time : times) {
                        // The text is stored once per time, so a line with two tags appears twice
                        // in the lyric.
                        order.add(new long[]{time, texts.size()});
                        texts.add(line.substring(end).trim());
                    }
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A line may carry several time tags, so the lines are put in time order here.
            Collections.sort(order, new Comparator<long[]>() {
                @Override
                public int compare(long[] a, long[] b) {
                    // Compares without subtracting, so large times cannot overflow an int.
                    // Collections.sort is stable, so equal times keep file order.
                    return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
                }
            });
            for (long[] item : order) {
                mTimes.add(item[0]);
                mLines.add(texts.get((int) item[1]));
            }
        }
        // Any earlier highlight or scroll position would point into the old lyric, so both are
        // reset.
        mCurrentLine = -1;
        stopAnimation();
        mOffset = 0;
        invalidate();
    }

    private static long toMillis(Matcher m) {
        // Example: "[01:02.5]" gives (1 * 60 + 2) * 1000 + 500 = 62500 ms.
        long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
        String fraction = m.group(3);
        if (fraction != null) {
            // "5" = 500 ms, "05" = 50 ms, "005" = 5 ms
            ms += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
        }
        return ms;
    }

    /**
     * Clears the lyric and shows message instead.
     */
    public void reset(String message) {
        mHint = message == null ? "" : message;
        setLyricFile(null, null);
    }

    /**
     * @param lineSpace 行间距（dp）
     */
    public void setLineSpace(float lineSpace) {
        mLineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpace,
                getResources().getDisplayMetrics());
        invalidate();
    }

    /**
     * @param size 字号（sp）
     */
    public void setTextSize(int size) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setHighLightTextColor2(int color) {
        mHighLightColor = color;
        invalidate();
    }

    public void setSend(boolean send) {
        mSend = send;
    }

    public void setPlayable(boolean playable) {
        mPlayable = playable;
    }

    public void setOnPlayerClickListener(OnPlayerClickListener listener) {
        mOnPlayerClickListener = listener;
    }

    /**
     * Moves the highlight to the line playing at time (ms).
     */
    public void setCurrentTimeMillis(long time) {
        int line = findLine(time);
        // Nothing is broadcast or scrolled while the time stays within the same line.
        if (line == mCurrentLine) {
            return;
        }
        mCurrentLine = line;
        if (mSend && line >= 0) {
            getContext().sendBroadcast(new Intent("ceshi")
                    .putExtra("position", line)
                    .putExtra("geci", mLines.get(line))
                    .putExtra("geci2", line + 1 < mLines.size() ? mLines.get(line + 1) : ""));
        }
        scrollToLine(Math.max(line, 0));
    }

    /**
     * Index of the last line starting at or before time, -1 before the first line.
     */
    public int findLine(long time) {
        int line = -1;
        // Relies on mTimes being sorted and stops at the first later start. Example: starts 0,
        // 5000 and 9000 with time 6000 give 1.
        for (int i = 0; i < mTimes.size() && mTimes.get(i) <= time; i++) {
            line = i;
        }
        return line;
    }

    private float getLineHeight() {
        // The step between line baselines: font spacing plus the extra line space in pixels.
        return mPaint.getFontSpacing() + mLineSpace;
    }

    private void scrollToLine(int line) {
        stopAnimation();
        // Starting from the current mOffset means a new scroll interrupts a running one without
        // jumping.
        mAnimator = ValueAnimator.ofFloat(mOffset, line * getLineHeight());
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        // Adding half the text height (ascent is negative) puts the text's visual centre in the
        // middle of the view.
        float centerY = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mLines.isEmpty()) {
            mPaint.setColor(mNormalColor);
            canvas.drawText(mHint, centerX, centerY, mPaint);
            return;
        }
        for (int i = 0; i < mLines.size(); i++) {
            // When mOffset is line * getLineHeight(), that line lands exactly on centerY.
            float y = centerY + i * getLineHeight() - mOffset;
            // Lines more than one line height outside the view are skipped.
            if (y < -getLineHeight() || y > getHeight() + getLineHeight()) {
                continue;
            }
            mPaint.setColor(i == mCurrentLine ? mHighLightColor : mNormalColor);
            CharSequence text = TextUtils.ellipsize(mLines.get(i), mPaint, maxWidth, TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), centerX, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPlayable || mLines.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The line under the finger: lines are getLineHeight() apart around the middle one.
            float fromCenter = event.getY() - getHeight() / 2f + mOffset;
            int line = Math.round(fromCenter / getLineHeight());
            if (line >= 0 && line < mLines.size() && mOnPlayerClickListener != null) {
                mOnPlayerClickListener.onPlayerClicked(mTimes.get(line), mLines.get(line));
            }
            performClick();
        }
        // Consuming every event, ACTION_DOWN included, is what lets this view receive the
        // ACTION_UP.
        return true;
    }
}
