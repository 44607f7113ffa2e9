package com.dorlevel.idujing.wifi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.widget.tag.TagListView;

/**
 * ButterKnife binding for SearchActivity. It fills the six bound fields and clears them on unbind.
 */
public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
    protected T target;

    @UiThread
    public SearchActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.etSearch = Utils.findRequiredViewAsType(source, R.id.search_et_search, "field 'etSearch'", EditText.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.search_listview, "field 'rv'", RecyclerView.class);
        // Views bound without a type check are looked up with findRequiredView, which only
        // requires that the id exists.
        target.viewHistory = Utils.findRequiredView(source, R.id.viewHistory, "field 'viewHistory'");
        target.tagviewHistory = Utils.findRequiredViewAsType(source, R.id.tagview_history, "field 'tagviewHistory'", TagListView.class);
        target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
        target.clear_history = Utils.findRequiredView(source, R.id.clear_history, "field 'clear_history'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, so the binding must be released exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.etSearch = null;
        target.rv = null;
        target.viewHistory = null;
        target.tagviewHistory = null;
        target.empty = null;
        target.clear_history = null;

        // The target reference is cleared last. This marks the binding as released and lets go of
        // the activity.
        this.target = null;
    }
}
