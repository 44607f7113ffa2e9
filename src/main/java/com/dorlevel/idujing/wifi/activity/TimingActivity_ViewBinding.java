package com.dorlevel.idujing.wifi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.wifi.view.FlowRadioGroup;

/**
 * Fills TimingActivity's bound fields from the inflated layout and clears them again on unbind.
 */
public class TimingActivity_ViewBinding<T extends TimingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TimingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type fails here instead of
    // later as a null field.
    target.rb10m = Utils.findRequiredViewAsType(source, R.id.config_time_10_minute, "field 'rb10m'", RadioButton.class);
    target.rb20m = Utils.findRequiredViewAsType(source, R.id.config_time_20_minute, "field 'rb20m'", RadioButton.class);
    target.rb30m = Utils.findRequiredViewAsType(source, R.id.config_time_30_minute, "field 'rb30m'", RadioButton.class);
    target.rb60m = Utils.findRequiredViewAsType(source, R.id.config_time_60_minute, "field 'rb60m'", RadioButton.class);
    target.rb90m = Utils.findRequiredViewAsType(source, R.id.config_time_90_minute, "field 'rb90m'", RadioButton.class);
    target.rb120m = Utils.findRequiredViewAsType(source, R.id.config_time_120_minute, "field 'rb120m'", RadioButton.class);
    target.frg = Utils.findRequiredViewAsType(source, R.id.config_timing_frg, "field 'frg'", FlowRadioGroup.class);
    target.line = Utils.findRequiredView(source, R.id.config_line, "field 'line'");
    target.timeSwitch = Utils.findRequiredViewAsType(source, R.id.config_timing_switch, "field 'timeSwitch'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rb10m = null;
    target.rb20m = null;
    target.rb30m = null;
    target.rb60m = null;
    target.rb90m = null;
    target.rb120m = null;
    target.frg = null;
    target.line = null;
    target.timeSwitch = null;

    // Dropping the reference keeps this binding from holding the activity after unbind.
    this.target = null;
  }
}
