/*
 * Drives the search screen: doSearchClick pulls the typed text through the SearchInput callback,
 * turns it into a search command with BtCmd and broadcasts it to whatever component handles
 * SEND_MSG_FROM_BT_ACTION. doOnItemClick only moves the highlighted row of a FavoriteListAdapter
 * that init builds over the initially empty columnList.
 */
package com.dorlevel.idujing.wifi.btpresenter;

import android.content.Intent;
import android.text.TextUtils;

import com.dorlevel.idujing.wifi.activity.SearchActivity;
import com.dorlevel.idujing.wifi.adapter.FavoriteListAdapter;
import com.dorlevel.idujing.wifi.bluetoothconn.BtCmd;
import com.dorlevel.idujing.wifi.pojo.ColumnItemInfo;

import java.util.ArrayList;

public class SearchPresenter {

    private SearchActivity act = null;
    private SearchInput searchInput;
    private FavoriteListAdapter adapter = null;

    private ArrayList<ColumnItemInfo> columnList = new ArrayList<ColumnItemInfo>();

    public interface SearchInput {
        public String getInputInfo();
    }

    /**
     * init runs here, so the adapter exists before either click method can touch it.
     */
    public SearchPresenter(SearchActivity act, SearchInput searchInput) {
        this.act = act;
        this.searchInput = searchInput;
        init();
    }

    private void init() {
        adapter = new FavoriteListAdapter(act);
        adapter.setColumnList(columnList);
        adapter.notifyDataSetChanged();
    }

    public void doOnItemClick(int position) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetInvalidated();
    }

    public void doSearchClick() {
        String info = searchInput.getInputInfo();
        byte[] byteMessage = BtCmd.getCmdBytes(
                BtCmd.CmdSearchHelper.getCmdId(),
                BtCmd.CmdSearchHelper.getParams(info));
        Intent i = new Intent("SEND_MSG_FROM_BT_ACTION");
        i.putExtra("MESSAGE", "Search");
        i.putExtra("MODE", 1);
        i.putExtra("BYTE_MESSAGE", byteMessage);
        // TextUtils.isEmpty is true for both null and an empty string, so neither one sends a
        // broadcast, although the command bytes are still built above.
        if (!TextUtils.isEmpty(info)) {
            act.sendBroadcast(i);
        }
    }

}
