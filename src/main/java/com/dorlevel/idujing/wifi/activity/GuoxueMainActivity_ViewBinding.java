package com.dorlevel.idujing.wifi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.util.CustomScrollView1;
import com.dorlevel.idujing.wifi.view.VerticalSeekBar;

/**
 * ButterKnife binding for GuoxueMainActivity. It fills the bound fields from the inflated layout
 * and clears them on unbind.
 */
public class GuoxueMainActivity_ViewBinding<T extends GuoxueMainActivity> implements Unbinder {
    protected T target;

    /**
     * Must run on the UI thread, after the layout has been inflated into source.
     */
    @UiThread
    public GuoxueMainActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each required view throws if the id is missing or the view has the wrong type. This
        // keeps a broken layout from failing later as a null field.
        target.btnLabel = Utils.findRequiredViewAsType(source, R.id.btn2, "field 'btnLabel'", ImageView.class);
        target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.main_tv_current, "field 'tvCurrent'", TextView.class);
        target.vseekBar = Utils.findRequiredViewAsType(source, R.id.main_seekbar_volume, "field 'vseekBar'", VerticalSeekBar.class);
        target.tSeeKBar = Utils.findRequiredViewAsType(source, R.id.main_timeline, "field 'tSeeKBar'", SeekBar.class);
        target.imgAction = Utils.findRequiredViewAsType(source, R.id.main_img_action, "field 'imgAction'", ImageView.class);
        target.volume = Utils.findRequiredViewAsType(source, R.id.main_volume, "field 'volume'", ImageView.class);
        target.mode = Utils.findRequiredViewAsType(source, R.id.main_img_mode, "field 'mode'", ImageView.class);
        target.favorite = Utils.findRequiredViewAsType(source, R.id.main_img_favorite, "field 'favorite'", ImageView.class);
        target.start_time = Utils.findRequiredViewAsType(source, R.id.main_start_time, "field 'start_time'", TextView.class);
        target.end_time = Utils.findRequiredViewAsType(source, R.id.main_end_time, "field 'end_time'", TextView.class);
        target.rv_left = Utils.findRequiredViewAsType(source, R.id.rv_left, "field 'rv_left'", ListView.class);
        target.rv_right = Utils.findRequiredViewAsType(source, R.id.rv_right, "field 'rv_right'", ListView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.sv, "field 'scrollView'", CustomScrollView1.class);
        target.hint_tv = Utils.findRequiredViewAsType(source, R.id.hint_tv, "field 'hint_tv'", TextView.class);
        target.swipe = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipe'", SwipeRefreshLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A binding can be cleared only once. A second unbind throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.btnLabel = null;
        target.tvCurrent = null;
        target.vseekBar = null;
        target.tSeeKBar = null;
        target.imgAction = null;
        target.volume = null;
        target.mode = null;
        target.favorite = null;
        target.start_time = null;
        target.end_time = null;
        target.rv_left = null;
        target.rv_right = null;
        target.scrollView = null;
        target.hint_tv = null;
        target.swipe = null;

        // The target is dropped last. This marks the binding as cleared and lets go of the
        // activity reference.
        this.target = null;
    }
}
