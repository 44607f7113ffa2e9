/*
 * Lists Bluetooth devices in a RecyclerView with a collapsible header, for when the speaker is on,
 * inside a ControlFragment parent. The parent pushes device lists through setData, single device
 * states through refushItem and a loading flag through isRefush, and a swipe asks the parent to
 * refresh. Values set before the view exists stay in fields, and initView applies them.
 */
package com.dorlevel.idujing.control;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.control.adapter.MyBluetoothAdapter;
import com.dorlevel.idujing.control.pojo.BluetoothInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.wifi.activity.GuoxueMainActivity;

import java.util.ArrayList;
import java.util.List;

// 音箱打开的情况下
public class BluetoothOpenFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	@BindView(R.id.refresh_layout)
	SwipeRefreshLayout swipe;
	@BindView(R.id.recycler_view)
	RecyclerView rv;
	@BindView(R.id.image)
	View image;
	@BindView(R.id.bar)
	ProgressBar bar;
	private boolean isExpend = true;// 默认是展开状态
	/**
	 * Kept so that a flag set before view creation still controls the progress bar in initView.
	 */
	private boolean isRefush = false;
	private List<BluetoothInfo> data = new ArrayList<>();
	private MyBluetoothAdapter adapter;
	private ControlFragment fragment;
	private View top;

	public static BluetoothOpenFragment getInstance() {
		return new BluetoothOpenFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bluetooth_open, container, false);
		ButterKnife.bind(this, view);

		fragment = (ControlFragment) getParentFragment();
		initView(view);
		return view;
	}

	private void initView(View view) {
		swipe.setOnRefreshListener(this);
		CommonTools.setSwipe(swipe);
		((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.control);
		image.setOnClickListener(oc);
		adapter = new MyBluetoothAdapter(mContext, fragment, data);
		rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
		// The header is inflated without a parent. Its iv button collapses it, and the image view
		// brings it back.
		top = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth_top, null);
		adapter.setHeaderView(top);
		top.findViewById(R.id.iv).setOnClickListener(oc);
		rv.setAdapter(adapter);
		bar.setVisibility(isRefush ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.tvTitle_right).setOnClickListener(oc);
	}

	/**
	 * Before view creation only the field changes, and initView hands it to the new adapter.
	 */
	public void setData(List<BluetoothInfo> data) {
		this.data = data;
		if (adapter != null) {
			adapter.setData(data);
		}
	}

	public void refushItem(BluetoothDevice device, int state){
		// A state change that arrives before the adapter exists is ignored.
		if(adapter != null){
			adapter.refushItem(device,state);
		}
	}

	public void isRefush(boolean isRefush) {
		this.isRefush = isRefush;
		if (bar != null) {
			bar.setVisibility(isRefush ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void btnOnClick(View v) {
		super.btnOnClick(v);
		// The iv and image buttons swap each other: iv removes the header and shows image, and
		// image puts the header back and hides itself.
		switch (v.getId()) {
			case R.id.image:
				isExpend = true;
				image.setVisibility(View.GONE);
				adapter.setHeaderView(top);
				break;
			case R.id.tvTitle_right:
				// The title's right button opens GuoxueMainActivity.
				startActivity(new Intent(mContext, GuoxueMainActivity.class));
				break;
			case R.id.iv:
				isExpend = false;
				image.setVisibility(View.VISIBLE);
				adapter.removeHeaderView();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		CommonTools.changeSwipeRefreshLayout(swipe,false);
		// The refresh is delegated to the parent with true.
		fragment.refresh(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter is null until onCreateView, so a resume before that skips the redraw.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
