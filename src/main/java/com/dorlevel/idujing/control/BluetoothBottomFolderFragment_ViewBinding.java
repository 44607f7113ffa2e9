package com.dorlevel.idujing.control;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;

/**
 * Binds the container view into the fragment; unbind clears it again.
 */
public class BluetoothBottomFolderFragment_ViewBinding<T extends BluetoothBottomFolderFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BluetoothBottomFolderFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Fails when the layout has no view with id container.
    target.viewGroup = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewGroup'", ViewGroup.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewGroup = null;

    // Dropping the target is what marks the binding as cleared.
    this.target = null;
  }
}
