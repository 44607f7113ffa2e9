/*
 * Base dialog fragment that keeps its host Activity in mContext and shows or dismisses itself with
 * commits that allow state loss, so calls made after the host saved its state do not throw.
 */
package com.dorlevel.idujing.player.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * 对话框Fragment的基类：mContext为所在的界面
 */
public class AttachDialogFragment extends DialogFragment {

    protected Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    public void showDialog(FragmentActivity activity, String tag) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(this, tag)
                .commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }
}
