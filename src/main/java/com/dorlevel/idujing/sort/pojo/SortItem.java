/*
 * One row of a mixed list: type TOP carries a category list and type LIST carries one Audioset.
 */
package com.dorlevel.idujing.sort.pojo;

import java.util.List;

public class SortItem {
    public static final int TOP = 0;
    public static final int LIST = 1;
    public int type = TOP;
    public Audioset audioset;
    public List<Category> category;

    public SortItem(Audioset audioSet, int type) {
        this.audioset = audioSet;
        this.type = type;
    }

    /**
     * Leaves type at TOP with both audioset and category null.
     */
    public SortItem() {
    }

    public SortItem(List<Category> category, int type) {
        this.category = category;
        this.type = type;
    }
}
