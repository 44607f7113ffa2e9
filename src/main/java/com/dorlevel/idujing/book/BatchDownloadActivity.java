/*
 * Shows a set of songs for batch download along with their file details. init reads the songs as a
 * JSON list from DataHolder. load then asks for file information on all their ids in one request.
 * The reply reaches handleMessage through MyHandler, and the adapter gets both the songs and the
 * returned file list. Pull-to-refresh is off. The adapter is refreshed on resume when the
 * inherited isPower flag is set.
 */
package com.dorlevel.idujing.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.book.adapter.BatchDownloadAdapter;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.pojo.DownFileInfo;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.DataHolder;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量下载
 */
public class BatchDownloadActivity extends BaseActivity {

	@BindView(R.id.refresh_layout)
	SwipeRefreshLayout swipe;
	@BindView(R.id.recycler_view)
	RecyclerView rv;
	/**
	 * Never null after init; it is empty when DataHolder held nothing or the JSON parsed to null.
	 */
	private List<DocumentInfo> songList;
	private BatchDownloadAdapter adapter;
	private MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_to_album);
		ButterKnife.bind(this);
		init();
		findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
	}

	private void init() {
		String data = DataHolder.getInstance().getData();
		// Empty or null data skips parsing, and the fallback below gives an empty list.
		if (!TextUtils.isEmpty(data)) {
			songList = new Gson().fromJson(data, new TypeToken<List<DocumentInfo>>() {
			}.getType());
		}
		if (songList == null) {
			songList = new ArrayList<>();
		}
		CommonTools.log("songListsongList:" + songList.size());
		// The shared layout has a refresh layout, but this screen turns pulling off.
		swipe.setEnabled(false);
		rv.setLayoutManager(new WrapContentLinearLayoutManager(this));
		adapter = new BatchDownloadAdapter(this);
		rv.setAdapter(adapter);
		setTitleValue(getIntent().getStringExtra("name"));
		findViewById(R.id.back).setOnClickListener(oc);
		load();
	}


	@Override
	public void btnOnClick(View v) {
		super.btnOnClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}


	private void handleMessage(Message msg) {
		ProgressUtil.hide();
		ResponseBody body = (ResponseBody) msg.obj;
		if ("200".equals(body.base.code)) {
			// The adapter receives the songs and the server's file list together and does any
			// matching itself.
			adapter.setData(songList, body.list);
		} else {
			CommonTools.showToast(this, body.base.message);
		}
	}

	private void load() {
		// Example: ids 12 and 40 build ",12,40", and substring(1) drops the leading comma to give
		// "12,40". An empty list leaves the string empty, so no request is sent and no progress
		// shows.
		StringBuffer sb = new StringBuffer();
		for (DocumentInfo info : songList) {
			sb.append(",").append(info.id);
		}
		if (!TextUtils.isEmpty(sb.toString())) {
			if (CommonTools.isNetWorkConnected(this)) {
				ClientParams params = new ClientParams();
				params.domain = "https://api.example/";
				// The id list is joined by the ShareData.getDown entry and sorted into the
				// parameters.
				String[] arrayToSort = {"id=" + sb.toString().substring(1), ShareData.getDown()};
				params.params = CommonTools.sortStringArray(arrayToSort);
				params.url = "Api/GetFile/file_infos";
				ProgressUtil.show(this, "");
				// The reply is posted as what 0 and parsed as a list of DownFileInfo through the
				// TypeToken.
				new NetTask(handler.obtainMessage(0), params, new TypeToken<List<DownFileInfo>>() {
				}.getType()).execution();
			} else {
				CommonTools.showToast(this, "请检查您的网络");
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// isPower is inherited from BaseActivity and consumed here so the refresh happens once.
		if (isPower) {
			isPower = false;
			adapter.refresh();
		}
	}

	@Override
	protected void onDestroy() {
		CommonTools.closeHandler(handler);
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly so a late reply for a destroyed screen is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<BatchDownloadActivity> ref;

		MyHandler(BatchDownloadActivity activity) {
			ref = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BatchDownloadActivity ac = ref.get();
			if (ac != null) {
				ac.handleMessage(msg);
			}
		}
	}
}
