/*
 * Base presenter that keeps a list of subscribed vistas, with no nulls or duplicates, holds the
 * latest incoming Intent, and leaves start and stop to subclasses.
 */
package com.dorlevel.idujing.control.base;

import android.content.Intent;

import com.dorlevel.idujing.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

public abstract  class Presenter<T extends Vista> {
    public Intent intent;
    public  List<T> vistaList = new ArrayList<>();
    public abstract void onStart();
    public abstract void onStop();

    // vistaInfo订阅数据对象
    public void setVistaListener(T vistaInfo) {
        CommonTools.log("sizesizesizesizesize:"+vistaList.size());
        // Null is ignored, and contains() uses equals(), so subscribing the same vista twice keeps
        // one entry.
        if (vistaInfo != null && !vistaList.contains(vistaInfo)) {
            vistaList.add(vistaInfo);
        }
    }

    // vistaInfo移除数据对象
    public void removeVistaListener(T vistaInfo) {
        if (vistaInfo != null) {
            vistaList.remove(vistaInfo);
        }
    }


    /**
     * 添加intent对象
     * @param intent
     */
    public void attachIncomingIntent(Intent intent){
        // Replaces any earlier intent, and null is stored as given.
        this.intent = intent;
    }
}
