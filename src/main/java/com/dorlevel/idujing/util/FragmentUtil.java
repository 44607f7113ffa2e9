/*
 * Switches between tabs of fragments inside one container view, using the activity's fragment
 * manager or, when built from a fragment, that fragment's child manager. Fragments are registered
 * in tab order with addFragment. Each onCheckedChanged call then adds the chosen fragment the
 * first time, shows it, hides the other added ones and records it as currentTab. Every fragment is
 * tagged with its class name, which lets addFragment pick up an instance the manager already
 * holds.
 */
package com.dorlevel.idujing.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment加载工具类
 */
public class FragmentUtil {

    private Fragment parent;//所属的fragment
    private FragmentActivity activity;//所属的activity
    /**
     * Id of the container view that fragments are added into.
     */
    private int content;

    public FragmentUtil(Fragment parent, int content) {
        this.parent = parent;
        this.content = content;
    }

    public FragmentUtil(FragmentActivity activity, int content) {
        this.activity = activity;
        this.content = content;
    }

    private List<Fragment> fragments = new ArrayList<>();
    /**
     * -1 means no tab has been shown yet, so the first onCheckedChanged has no current fragment to
     * pause.
     */
    private int currentTab = -1;
    private int size;
    private FragmentTransaction ft;

    /**
     * If the manager already holds a fragment tagged with this class name, for example after the
     * activity is recreated, that instance is stored and returned instead of the new one; callers
     * should keep the returned fragment. Register fragments before switching, since
     * onCheckedChanged ignores indexes at or past the list size.
     */
    public Fragment addFragment(Fragment fragment) {
        Fragment f;
        if ((f = isHasAdded(fragment.getClass().getName())) == null)
            f = fragment;
        fragments.add(f);
        size = fragments.size();
        return f;
    }

    private FragmentManager getFragmentManager() {
        return activity != null
                ? activity.getSupportFragmentManager()
                : parent != null ? parent.getChildFragmentManager() : null;
    }

    public void onCheckedChanged(int checkedIndex) {
        if (currentTab ==
                checkedIndex) return;

        if (getFragmentManager() == null) {
            return;
        }

        int index = checkedIndex;
        if (index >= fragments.size() || index < 0)
            return;

        ft = getFragmentManager().beginTransaction();
        Fragment fragment = fragments.get(index);
        // onPause and onResume are called directly in addition to hide and show, so an already
        // added fragment is told when it leaves or returns.
        if (currentTab > -1) {
            getCurrentFragment().onPause();
        }
        if (fragment.isAdded()) {
            fragment.onResume();
        } else {
            ft.add(content, fragment, fragment.getClass().getName());
        }
        showTab(index);
        // 避免在onSaveInstanceState之后提交时抛出IllegalStateException
        ft.commitAllowingStateLoss();
    }

    private Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    /**
     * Tab切换
     */
    private void showTab(int idx) {
        // Loops to size, which addFragment keeps equal to the list length.
        for (int i = 0; i < size; i++) {
            Fragment fragment = fragments.get(i);
            if (idx == i) {
                ft.show(fragment);
            } else {
                if (fragment.isAdded()) {
                    ft.hide(fragment);// 只隐藏已添加的fragment
                }
            }
        }
        currentTab = idx;// 更新目标tab为当前tab
    }

    public Fragment isHasAdded(String tag) {
        Fragment fragment;
        if (getFragmentManager() == null) {
            fragment = null;
        } else {
            fragment = getFragmentManager().findFragmentByTag(tag);
        }
        return fragment;
    }

}
