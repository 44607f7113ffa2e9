/*
 * Shown while Bluetooth is off: sets the title to the control string and wires the open button to
 * BaseFragment's listener oc. btnOnClick reacts to that button's id by asking the parent
 * ControlFragment to refresh(false).
 */
package com.dorlevel.idujing.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;

// 蓝牙没有打开的情况下
public class BluetoothNotOpenFragment extends BaseFragment {

	public static BluetoothNotOpenFragment getInstance() {
		return new BluetoothNotOpenFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bluetooth_not_open, container, false);
		((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.control);
		// btnOnClick below is where this button's id is handled.
		view.findViewById(R.id.bluz_open).setOnClickListener(oc);
		return view;
	}

	@Override
	public void btnOnClick(View v) {
		super.btnOnClick(v);
		// The cast requires this fragment to be a child of a ControlFragment; any other parent
		// throws ClassCastException.
		if (v.getId() == R.id.bluz_open) {
			// 请求打开蓝牙
			((ControlFragment) getParentFragment()).refresh(false);
		}
	}
}
