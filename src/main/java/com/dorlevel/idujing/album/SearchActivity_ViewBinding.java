package com.dorlevel.idujing.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.widget.tag.TagListView;

/**
 * Binds the annotated fields of SearchActivity to views found under source; each lookup fails at
 * once if the view id is absent or has the wrong type.
 */
public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
    target.tagviewHot = Utils.findRequiredViewAsType(source, R.id.tagview_hot, "field 'tagviewHot'", TagListView.class);
    target.viewHot = Utils.findRequiredView(source, R.id.view_hot, "field 'viewHot'");
    target.tagviewHistory = Utils.findRequiredViewAsType(source, R.id.tagview_history, "field 'tagviewHistory'", TagListView.class);
    target.viewHistory = Utils.findRequiredView(source, R.id.view_history, "field 'viewHistory'");
    target.rv = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'rv'", RecyclerView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipe'", SwipeRefreshLayout.class);
    target.fragment_list = Utils.findRequiredView(source, R.id.fragment_list, "field 'fragment_list'");
    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
    target.tv_del = Utils.findRequiredView(source, R.id.tv_del, "field 'tv_del'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et = null;
    target.tagviewHot = null;
    target.viewHot = null;
    target.tagviewHistory = null;
    target.viewHistory = null;
    target.rv = null;
    target.swipe = null;
    target.fragment_list = null;
    target.empty = null;
    target.tv_del = null;

    // target is cleared last, so the null check above catches any repeated unbind.
    this.target = null;
  }
}
