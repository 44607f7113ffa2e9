package com.dorlevel.idujing.wifi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;

/**
 * Binds the seven weekday check boxes of ConfigClockRepeatActivity; each chkDayN pairs with layout
 * id config_clock_repeat_chkN.
 */
public class ConfigClockRepeatActivity_ViewBinding<T extends ConfigClockRepeatActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ConfigClockRepeatActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A missing view or wrong type throws at bind time, so the layout must keep all seven ids as
    // CheckBox.
    target.chkDay1 = Utils.findRequiredViewAsType(source, R.id.config_clock_repeat_chk1, "field 'chkDay1'", CheckBox.class);
    target.chkDay2 = Utils.findRequiredViewAsType(source, R.id.config_clock_repeat_chk2, "field 'chkDay2'", CheckBox.class);
    target.chkDay3 = Utils.findRequiredViewAsType(source, R.id.config_clock_repeat_chk3, "field 'chkDay3'", CheckBox.class);
    target.chkDay4 = Utils.findRequiredViewAsType(source, R.id.config_clock_repeat_chk4, "field 'chkDay4'", CheckBox.class);
    target.chkDay5 = Utils.findRequiredViewAsType(source, R.id.config_clock_repeat_chk5, "field 'chkDay5'", CheckBox.class);
    target.chkDay6 = Utils.findRequiredViewAsType(source, R.id.config_clock_repeat_chk6, "field 'chkDay6'", CheckBox.class);
    target.chkDay7 = Utils.findRequiredViewAsType(source, R.id.config_clock_repeat_chk7, "field 'chkDay7'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is an error rather than a no-op, because target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chkDay1 = null;
    target.chkDay2 = null;
    target.chkDay3 = null;
    target.chkDay4 = null;
    target.chkDay5 = null;
    target.chkDay6 = null;
    target.chkDay7 = null;

    this.target = null;
  }
}
