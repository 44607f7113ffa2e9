/*
 * Base presenter that keeps registered views in vistaList and the last intent passed to
 * attachIncomingIntent. Subclasses supply onStart and onStop.
 */
package com.dorlevel.idujing.control.base;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制器
 */
public abstract class AbstractPresenter<T extends Vista> {
    public Intent intent;
    /**
     * 刷新监听
     */
    public List<T> vistaList = new ArrayList<T>();

    /**
     * 添加监听
     *
     * @param vistaInfo
     */
    public void setVistaListener(T vistaInfo) {
        // Null and duplicate registrations are ignored, so each view is held at most once.
        if (vistaInfo != null && !vistaList.contains(vistaInfo))
            vistaList.add(vistaInfo);
    }

    /**
     * 删除监听
     *
     * @param vistaInfo
     */
    public void removeVistaListener(T vistaInfo) {
        if (vistaInfo != null)
            vistaList.remove(vistaInfo);
    }

    public abstract void onStart();

    public abstract void onStop();

    /**
     * 处理外部intent
     *
     * @param intent
     */
    public void attachIncomingIntent(Intent intent) {
        this.intent = intent;
    }
}
