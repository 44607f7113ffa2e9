package com.dorlevel.idujing.wifi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;

/**
 * Binds the switch, detail area and three info texts of ConfigClockSubActivity.
 */
public class ConfigClockSubActivity_ViewBinding<T extends ConfigClockSubActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ConfigClockSubActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each view must exist with the given type or the constructor throws at bind time.
    target.chkClockSwitch = Utils.findRequiredViewAsType(source, R.id.config_clocksub_radio_switch, "field 'chkClockSwitch'", CheckBox.class);
    target.llClockDetail = Utils.findRequiredViewAsType(source, R.id.config_clocksub_ll_detail, "field 'llClockDetail'", LinearLayout.class);
    target.tvRepeatInfo = Utils.findRequiredViewAsType(source, R.id.config_clocksub_tv_repeat, "field 'tvRepeatInfo'", TextView.class);
    target.tvTimeInfo = Utils.findRequiredViewAsType(source, R.id.config_clocksub_tv_time, "field 'tvTimeInfo'", TextView.class);
    target.tvRingInfo = Utils.findRequiredViewAsType(source, R.id.config_clocksub_tv_ring, "field 'tvRingInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is cleared once the fields are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chkClockSwitch = null;
    target.llClockDetail = null;
    target.tvRepeatInfo = null;
    target.tvTimeInfo = null;
    target.tvRingInfo = null;

    this.target = null;
  }
}
