package com.dorlevel.idujing.util;

import android.view.View;

/**
 * Shared by every subclass instance, so a tap on one listener also throttles taps on all others
 * within 500 ms.
 */
public abstract class AbstractNoFastClickListener implements View.OnClickListener {
     private static long lastclicktime = 0;
     private static final int CLICK_INTERVALS = 500;
     @Override
     public synchronized void onClick(View v) {
           long now = System.currentTimeMillis();
           // Any tap inside the window also restarts it, so steady taps every 400 ms never fire
           // after the first.
           if((now - lastclicktime)>CLICK_INTERVALS){
                lastclicktime = now;
                click(v);
           } else {
                // too fast,do nothing
                lastclicktime = now; // don't forget ,otherwise,after you click once, the next will do nothing.
           }
     }

    public abstract void click(View v);
}
