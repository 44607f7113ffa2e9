/*
 * Fades ViewPager pages as they scroll: a page leaving to the left stays pinned in place and fades
 * out while the next page slides over it.
 */
package com.dorlevel.idujing.playutil.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorlevel.idujing.IDuJingApplication;

/**
 *
 *@description 播放器左右拖动时的位移动画工具
 *
 */

public class PlayPageTransformer implements ViewPager.PageTransformer{

    @Override
    public void transformPage(View view, float position) {
        // The position is the page's offset from the centred slot in page widths: -1 is one page
        // to the left, 0 is centred and 1 is one page to the right.
        if(position<-1){
            //页面已滑出左侧屏幕,设为透明
            view.setAlpha(0);
        }else if(position<=0){
            // [-1,0],透明度随位置在完全透明和完全不透明之间变化
            view.setAlpha(1 + position);
            // At position -0.5 the view shifts right by half the screen width, cancelling the
            // pager's slide, and its alpha is 0.5.
            view.setTranslationX(position * -IDuJingApplication.sScreenWidth);  //抵消页面的水平位移
        }else if(position<= 1){
            // (0,1]，透明度不小于1,即完全不透明
            view.setAlpha(1 + position);
        }else if(position >1){
            //右侧页面保持不透明
            view.setAlpha(1);
        }
    }
}
