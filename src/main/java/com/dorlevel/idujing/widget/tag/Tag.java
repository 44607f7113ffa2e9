/*
 * Holds one tag item for display: an id and title, a checked flag, resource ids for the background
 * and the left and right icons, text padding and a text color. It is Serializable, so a whole tag
 * can be passed or stored at once. Padding and color are public fields that setPadding and
 * setTagViewTextColor also write.
 */
package com.dorlevel.idujing.widget.tag;

import java.io.Serializable;

public class Tag implements Serializable {

    /**
     * Fixed value, so serialized tags stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 2684657309332033242L;

    /**
     * 标识
     */
    private String id;
    /**
     * 标题
     */
    private String title;
    /**
     * 是否选中
     */
    private boolean isChecked;
    /**
     * item 背景
     */
    private int backgroundResId;

    /**
     * item 文字的上下左右 padding
     */
    public int left, top, right, bottom;

    /**
     * item 左侧图标&右侧图标
     */
    private int leftDrawableResId,rightDrawableResId;
    /**
     * 文本颜色
     */
    public int mTagViewTextColor;

    /**
     * Only id and title are set; the flag, resource ids, padding and color keep their defaults of
     * false and 0.
     */
    public Tag(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Leaves every field at its default: null strings, false and 0.
     */
    public Tag() {
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public String getId() {
        return id;
    }

    public int getLeftDrawableResId() {
        return leftDrawableResId;
    }

    public int getRightDrawableResId() {
        return rightDrawableResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeftDrawableResId(int leftDrawableResId) {
        this.leftDrawableResId = leftDrawableResId;
    }

    public void setRightDrawableResId(int rightDrawableResId) {
        this.rightDrawableResId = rightDrawableResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * item 文字的上下左右 padding
     *
     * @param left  左
     * @param top   上
     * @param right 右
     * @param bot   下
     */
    public void setPadding(int left, int top, int right, int bot) {
        // The fourth argument is stored in bottom; all four are public fields, so callers can also
        // read or write them directly.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bot;
    }

    /**
     * 设置tag文字颜色
     * @param color 颜色值（ContextCompat.getColor）
     */
    public void setTagViewTextColor(int color) {
        this.mTagViewTextColor = color;
    }
}
