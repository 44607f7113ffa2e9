package com.dorlevel.idujing.control;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;

/**
 * Binds the seek bar and the mute image into the dialog; unbind clears them again.
 */
public class BluetoothBottomMenuFragment_ViewBinding<T extends BluetoothBottomMenuFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BluetoothBottomMenuFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Both views are required, so a layout that lacks either id fails at bind time.
    target.mVolumeSeekBar = Utils.findRequiredViewAsType(source, R.id.voice_seekbar, "field 'mVolumeSeekBar'", SeekBar.class);
    target.mSoundImageButton = Utils.findRequiredViewAsType(source, R.id.voice_small, "field 'mSoundImageButton'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVolumeSeekBar = null;
    target.mSoundImageButton = null;

    // Dropping the target is what marks the binding as cleared.
    this.target = null;
  }
}
