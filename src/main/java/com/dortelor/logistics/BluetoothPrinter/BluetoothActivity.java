/*
 * Turns Bluetooth system broadcasts into calls on the screen's own BtInterface callbacks. The
 * receiver is registered after super.onCreate and removed after super.onDestroy, so callbacks
 * arrive only in between. A subclass overrides the callbacks it needs. It must keep the super
 * calls in onCreate and onDestroy, or the receiver is never registered or never released.
 */
package com.dortelor.logistics.BluetoothPrinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dortelor.logistics.Activity.BaseActivity1;

/**
 * Base of the Bluetooth screens: while the screen exists, the discovery, found-device and bond
 * broadcasts reach the BtInterface methods of those names, which do nothing unless a subclass
 * overrides them (no screen uses pairing requests or adapter state changes).
 */
public abstract class BluetoothActivity extends BaseActivity1 implements BtInterface {

	/**
	 * Each broadcast goes to at most one callback, chosen by its action; other actions are
	 * ignored.
	 */
	private BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				btStartDiscovery(intent);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				btFinishDiscovery(intent);
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				btFoundDevice(intent);
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				btBondStatusChange(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The filter names exactly the four actions onReceive checks, so a new callback needs both
		// an action here and a branch there.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		registerReceiver(mBtReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBtReceiver);
	}

	@Override
	public void btPairingRequest(Intent intent) {
	}

	@Override
	public void btStartDiscovery(Intent intent) {
	}

	@Override
	public void btFinishDiscovery(Intent intent) {
	}

	@Override
	public void btFoundDevice(Intent intent) {
	}

	@Override
	public void btStatusChanged(Intent intent) {
	}

	@Override
	public void btBondStatusChange(Intent intent) {
	}
}
