package com.dorlevel.idujing.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;

public class ChapterActivity_ViewBinding<T extends ChapterActivity> implements Unbinder {
	protected T target;

	@UiThread
	public ChapterActivity_ViewBinding(T target, View source) {
		this.target = target;
		// The container view is required, so binding fails if the layout has no R.id.container.
		target.viewGroup = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewGroup'", ViewGroup.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind throws, so each binding can be cleared only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.viewGroup = null;
		this.target = null;
	}
}
