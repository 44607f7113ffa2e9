package com.dorlevel.idujing.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;

/**
 * Binds each field to a required view. A missing id or a wrong view type fails while the screen is
 * binding, not later.
 */
public class SetActivity_ViewBinding<T extends SetActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SetActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.clearCache = Utils.findRequiredViewAsType(source, R.id.clear_cache, "field 'clearCache'", RelativeLayout.class);
    target.clearMessage = Utils.findRequiredViewAsType(source, R.id.clear_message, "field 'clearMessage'", LinearLayout.class);
    target.playType = Utils.findRequiredViewAsType(source, R.id.play_type, "field 'playType'", RelativeLayout.class);
    target.downloadType = Utils.findRequiredViewAsType(source, R.id.download_type, "field 'downloadType'", LinearLayout.class);
    target.sleepTime = Utils.findRequiredViewAsType(source, R.id.sleep_time, "field 'sleepTime'", RelativeLayout.class);
    target.messageWarnCb = Utils.findRequiredViewAsType(source, R.id.message_warn_cb, "field 'messageWarnCb'", ToggleButton.class);
    target.loginOut = Utils.findRequiredViewAsType(source, R.id.login_out, "field 'loginOut'", TextView.class);
    target.flowCb = Utils.findRequiredViewAsType(source, R.id.flow_cb, "field 'flowCb'", ToggleButton.class);
    target.zhaunjiCb = Utils.findRequiredViewAsType(source, R.id.zhaunji_cb, "field 'zhaunjiCb'", ToggleButton.class);
    target.tvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tvCache'", TextView.class);
    target.playTv = Utils.findRequiredViewAsType(source, R.id.play_tv, "field 'playTv'", TextView.class);
    target.downTv = Utils.findRequiredViewAsType(source, R.id.down_tv, "field 'downTv'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.title = null;
    target.clearCache = null;
    target.clearMessage = null;
    target.playType = null;
    target.downloadType = null;
    target.sleepTime = null;
    target.messageWarnCb = null;
    target.loginOut = null;
    target.flowCb = null;
    target.zhaunjiCb = null;
    target.tvCache = null;
    target.playTv = null;
    target.downTv = null;
    target.time = null;

    // Clearing target marks the binding as used up and lets the activity be collected.
    this.target = null;
  }
}
