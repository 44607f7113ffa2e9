/*
 * Passes both constructors straight through to SpacesItemDecoration, so the spacing rules are the
 * same, including the isFirst option.
 */
package com.dorlevel.idujing.base;

/**
 * 分类、专区网格的间距，同SpacesItemDecoration
 */
public class SpacesItemDecorationForFenLei extends SpacesItemDecoration {

    public SpacesItemDecorationForFenLei(int space) {
        super(space);
    }

    public SpacesItemDecorationForFenLei(int space, boolean isFirst) {
        super(space, isFirst);
    }
}
