package com.dorlevel.idujing.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;

public class AlbumItemActivity_ViewBinding<T extends AlbumItemActivity> implements Unbinder {
    protected T target;

    @UiThread
    public AlbumItemActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.viewGroup = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewGroup'", ViewGroup.class);
        target.tvTitle_right_image = Utils.findRequiredViewAsType(source, R.id.tvTitle_right_image, "field 'tvTitle_right_image'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared to null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.viewGroup = null;
        target.tvTitle_right_image = null;

        this.target = null;
    }
}
