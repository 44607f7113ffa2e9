/*
 * Adds nothing to ProVinceAdapter; city rows are built, bound and tagged exactly like province
 * rows.
 */
package com.dorlevel.idujing.mine.personnal;

import android.app.Activity;
import android.view.View;

/**
 * 城市列表，与省份列表相同
 */
public class CityAdapter extends ProVinceAdapter {

    public CityAdapter(Activity activity, View.OnClickListener oc) {
        super(activity, oc);
    }
}
