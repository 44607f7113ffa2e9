/*
 * Adds no behaviour of its own; spacing is exactly SpacesItemDecoration's, with the first item
 * spaced.
 */
package com.dorlevel.idujing.base;

/**
 * 分类网格的间距，同SpacesItemDecoration
 */
public class CategoryDecoration extends SpacesItemDecoration {

    public CategoryDecoration(int space) {
        super(space);
    }
}
