/*
 * Adds nothing of its own: it passes the activity and click listener to BabyNewAdaper and behaves
 * exactly as it.
 */
package com.dorlevel.idujing.mine.personnal;

import android.app.Activity;
import android.view.View;

/**
 * 旧版个人资料页的宝贝列表，与BabyNewAdaper相同（不带头部）
 */
public class BabyAdaper extends BabyNewAdaper {

    public BabyAdaper(Activity activity, View.OnClickListener oc) {
        super(activity, oc);
    }
}
