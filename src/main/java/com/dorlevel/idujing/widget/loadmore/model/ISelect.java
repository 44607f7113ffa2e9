package com.dorlevel.idujing.widget.loadmore.model;

/**
 * 允许选中基类
 */
public interface ISelect {

    /**
     * 单选模式
     */
    int SINGLE_MODE = 1;
    /**
     * 多选模式
     */
    int MULTIPLE_MODE = 2;

    /**
     * 是否选中
     *
     * @return true is selected item
     */
    boolean isSelected();

    /**
     * 设置是否选中
     */
    void setSelected(boolean selected);

}
