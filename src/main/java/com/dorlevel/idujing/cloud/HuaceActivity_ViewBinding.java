package com.dorlevel.idujing.cloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.control.lrc.LyricView;

/**
 * Binds the views of HuaceActivity straight into its fields, so those fields must stay non-private
 * for this class to reach them.
 */
public class HuaceActivity_ViewBinding<T extends HuaceActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HuaceActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view is of another type, so a
    // layout change shows up here at bind time.
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", TextView.class);
    target.mPlaySeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mPlaySeekBar'", SeekBar.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", TextView.class);
    target.playPause = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'playPause'", ImageView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_play_container, "field 'mViewPager'", ViewPager.class);
    target.lyricView = Utils.findRequiredViewAsType(source, R.id.lyric_view, "field 'lyricView'", LyricView.class);
    target.image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'image1'", ImageView.class);
    target.image2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'image2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently, since target is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are nulled so the activity holds no views after unbind; code that touches them later
    // sees null.
    target.startTime = null;
    target.mPlaySeekBar = null;
    target.endTime = null;
    target.playPause = null;
    target.mViewPager = null;
    target.lyricView = null;
    target.image1 = null;
    target.image2 = null;

    this.target = null;
  }
}
