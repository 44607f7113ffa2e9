package com.dorlevel.idujing.wifi.btpresenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.wifi.activity.DialogBtListActivity;
import com.dorlevel.idujing.wifi.adapter.DeviceAdapter;
import com.dorlevel.idujing.wifi.pojo.Device;

import java.util.Set;

/**
 * Presenter behind DialogBtListActivity: lists bonded devices first, then unbonded devices found
 * by discovery, and returns the chosen MAC address as the activity result.
 */
public class DialogBtListPresenter {
	/**
	 * Counts unbonded devices reported by discovery; only used so the "new device" heading row is
	 * added once, before the first such device.
	 */
	private int discoveredCount = 0;
	
	private DialogBtListActivity act;
	
	// Member fields
	private BluetoothAdapter mBtAdapter;
	
	// Return Intent extra
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	
	private DeviceAdapter adapter;
	
	public DialogBtListPresenter(DialogBtListActivity act){
		this.act = act;
		
		init();
	}
	
	private void init()
	{	
		adapter = new DeviceAdapter(act);
		act.deviceList.setAdapter(adapter);

		// Set result CANCELED in case the user backs out
		act.setResult(Activity.RESULT_CANCELED);
		
		// Get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			// A heading row (isLable true, no mac) comes before the bonded entries and takes a
			// list position, so positions seen by doOnItemClick include heading rows.
			Device device = new Device();
			device.name = act.getResources().getString(R.string.paired_device);
			device.isLable = true;
			adapter.devices.add(device);
					
			for (BluetoothDevice toothDevice : pairedDevices) {
				Device pairedDevice = new Device();
				pairedDevice.name = toothDevice.getName();
				pairedDevice.mac = toothDevice.getAddress();
				pairedDevice.isLable = false;
				pairedDevice.isNewDevice = false;
				
				adapter.devices.add(pairedDevice);
			}
		} else {
			Device device = new Device();
			device.name = act.getResources().getString(R.string.none_paired);
			device.isLable = true;
			adapter.devices.add(device);
		}
		
		adapter.notifyDataSetChanged();
		
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Both filters register the same receiver; onReceive tells them apart by action, and
		// doOnDestroy unregisters it once.
		act.registerReceiver(mReceiver, filter);
		
		// Register for broadcasts when discovery has finished
		IntentFilter filterFinish = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		act.registerReceiver(mReceiver, filterFinish);
		
		// Start discovery
		doDiscovery();
	}

	// The BroadcastReceiver that listens for discovered devices/finished discovery
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent !=null)
			{
				String action = intent.getAction();
				
				// When discovery finds a device
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Get the BluetoothDevice object from the Intent
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// If it's already paired, skip it, because it's been listed already
					if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
						// discoveredCount grows even when the device is then dropped as a
						// duplicate, so the heading is added only on the first report.
						if (discoveredCount == 0)
						{
							Device newDevice = new Device();
							newDevice.isLable = true;
							newDevice.name = act.getResources().getString(R.string.new_device);
							adapter.devices.add(newDevice);
						}
						
						discoveredCount++;
						
						Device newDevice = new Device();
						newDevice.name = device.getName();
						newDevice.mac = device.getAddress();
						newDevice.isNewDevice = true;
						newDevice.isLable = false;
						
						// Discovery can report one device several times; Device.equals decides the
						// match, and the scan covers heading rows too.
						boolean had = false;
						for (int index=0; index<adapter.devices.size(); index++)
						{
							Device hadDevice = adapter.devices.get(index);
							if (hadDevice.equals(newDevice))
							{
								had = true;
							}
						}
						
						if (!had)
							adapter.devices.add(newDevice);
						
						adapter.notifyDataSetChanged();
					}

				// When discovery is finished, hide the progress bar
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					act.progressBar.setVisibility(View.INVISIBLE);
					
					// Heading rows count here, so with the row added by init this is false unless
					// the list has been emptied since.
					if (adapter.devices.size() == 0)
					{
						Device newDevice = new Device();
						newDevice.name = act.getResources().getText(R.string.none_found).toString();
						newDevice.isLable = true;
						adapter.devices.add(newDevice);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	/**
	 * Start device discover with the BluetoothAdapter
	 */
	private void doDiscovery() {
		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		mBtAdapter.startDiscovery();
	}
	
	/**
	 * position indexes the adapter rows, heading rows included.
	 */
	public void doOnItemClick(int position){
		// Cancel discovery because it's costly and we're about to connect
		mBtAdapter.cancelDiscovery();
		
		Device device = (Device)adapter.getItem(position);
		
		// Get the device MAC address
		String address = device.mac;

		// Create the result Intent and include the MAC address
		Intent intent = new Intent();
		intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

		// Set result and finish this Activity
		act.setResult(Activity.RESULT_OK, intent);
		mBtAdapter.cancelDiscovery();
		this.act.finish();
	}
	
	public void doOnPause(){
		// Stop discovery
		mBtAdapter.cancelDiscovery();
	}
	
	/**
	 * Null check lets this run even if init did not get an adapter.
	 */
	public void doOnDestroy(){
		// Make sure we're not doing discovery anymore
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
			
		// Unregister broadcast listeners
		CommonTools.unRegisterBroadcastReceiver(act, mReceiver);
	}
}
