/*
 * Supplies the play-list dialog with a fixed list of album pages given at creation, in place of
 * the saved play list. It also turns off the per-row delete button.
 */
package com.dorlevel.idujing.player.bottomplayer;

import android.os.Bundle;

import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 画册的页面列表：内容是传入的列表，不能删除
 */
public class BookPlayListFragment extends PlayListFragment {

    public static BookPlayListFragment newInstance(List<DocumentInfo> list) {
        BookPlayListFragment fragment = new BookPlayListFragment();
        Bundle bundle = new Bundle();
        // The list is copied because putParcelableArrayList needs an ArrayList and the caller may
        // pass any List.
        bundle.putParcelableArrayList("data", new ArrayList<>(list));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected List<DocumentInfo> getList() {
        List<DocumentInfo> data = null;
        if (getArguments() != null) {
            data = getArguments().getParcelableArrayList("data");
        }
        // If the arguments or the "data" key are missing, an empty list is returned, so the dialog
        // shows zero rows instead of failing.
        return data == null ? new ArrayList<DocumentInfo>() : data;
    }

    @Override
    protected boolean isCanDel() {
        return false;
    }
}
