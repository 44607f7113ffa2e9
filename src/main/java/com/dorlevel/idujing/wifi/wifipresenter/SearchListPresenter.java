/*
 * Runs a search screen. Saved history is shown as tags when there is any, and an empty view
 * otherwise. A search started from the keyboard action, the button or a tag saves the term, clears
 * the results, sends a search command and shows loading. Results arrive as EventSearch on the main
 * thread, which ends the loading and replaces the adapter's data. Registration with the EventBus
 * happens in doOnCreate and ends in doOnDestroy.
 */
package com.dorlevel.idujing.wifi.wifipresenter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.widget.tag.Tag;
import com.dorlevel.idujing.widget.tag.TagListView;
import com.dorlevel.idujing.widget.tag.TagView;
import com.dorlevel.idujing.wifi.activity.SearchActivity;
import com.dorlevel.idujing.wifi.adapter.WifiSearchAdapter;
import com.dorlevel.idujing.wifi.pojo.EventSearch;
import com.dorlevel.idujing.wifi.socket.CommonUtil;
import com.dorlevel.idujing.wifi.socket.ToolsCmdTurnToBytes;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchListPresenter {
	
	private WifiSearchAdapter adapter;
	private byte[] sendByte = null;
	public SearchActivity act = null;
	
	public SearchListPresenter(SearchActivity act){
		this.act = act;
	}
	
	public void doOnCreate(){
		EventBus.getDefault().register(this);
		adapter = new WifiSearchAdapter(act);
		act.rv.setLayoutManager(new WrapContentLinearLayoutManager(act));
		act.rv.setAdapter(adapter);
		act.etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action triggers; returning false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return false;
			}
		});
		
		String[] history = LocalData.getWifiHistoryData();//从本地取数据
		// An empty history hides the clear button and shows the empty view.
		if(history.length > 0){
			act.empty.setVisibility(View.GONE);
			act.clear_history.setVisibility(View.VISIBLE);
			setUpData(history);
		}else{
			act.clear_history.setVisibility(View.GONE);
			act.empty.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 把搜索历史显示为标签
	 */
	private void setUpData(String[] history) {
		
		int color = ContextCompat.getColor(act,R.color.search_gray);
		int bg = R.drawable.search_gray_bian_bg_45;//标签背景

		act.tagviewHistory.setOnTagClickListener(new TagListView.OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				act.etSearch.setText(tag.getTitle());
				search();
			}
		});
		
		act.viewHistory.setVisibility(View.VISIBLE);
		
		List<Tag> mTags = new ArrayList<Tag>();
		int hPadding = CommonTools.formatDipToPx(act, 13);
		int vPadding = CommonTools.formatDipToPx(act, 3);
		// Each tag's id is its index as a string, and every tag gets the same padding, color and
		// background.
		for (int i = 0,size = history.length;i < size;i++) {
			Tag tag = new Tag();
			tag.setId(i + "");
			tag.setChecked(true);
			tag.setTitle(history[i]);
			tag.setPadding(hPadding, vPadding, hPadding, vPadding);
			tag.setTagViewTextColor(color);
			tag.setBackgroundResId(bg);
			mTags.add(tag);
		}
		act.tagviewHistory.setTags(mTags);
	}
	
	public void doOnDestroy(){
		EventBus.getDefault().unregister(this);
	}
	
	public void doSearchClick(){
		search();
	}
	
	public void doClearHistory(){
		LocalData.deleteWifiHistoryData();
		act.tagviewHistory.setVisibility(View.GONE);//隐藏
		act.clear_history.setVisibility(View.GONE);
		act.empty.setVisibility(View.VISIBLE);
	}
	
	/**
	 * In EventBus 2 onEventMainThread runs on the UI thread, so the adapter can be changed
	 * directly.
	 */
	public void onEventMainThread(EventSearch searchInfo){
		CommonUtil.endLoding(act);
		adapter.setData(searchInfo);
		adapter.notifyDataSetChanged();
	}
	
	private void search(){
		String name = CommonTools.getEdtString(act.etSearch);
		// Empty text only shows a toast and sends nothing.
		if(TextUtils.isEmpty(name)){
			CommonTools.showToast(act, R.string.search_empty_hint);
		}else{
			act.viewHistory.setVisibility(View.GONE);
			act.rv.setVisibility(View.VISIBLE);
			adapter.setData(new ArrayList<>());
			// The term is saved before the request is sent, so it appears in the history tags the
			// next time doOnCreate runs.
			LocalData.saveWifiHistoryData(name);
			sendByte = ToolsCmdTurnToBytes.searchMusic(name);
			CommonUtil.sendIntent(sendByte, act);
			CommonUtil.startLoading(act,false,"正在搜索中...",false);
		}
	}
}
