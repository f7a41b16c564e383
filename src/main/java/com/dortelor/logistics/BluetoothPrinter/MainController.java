package com.dortelor.logistics.BluetoothPrinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.Toast;

/**
 * Checks Bluetooth for the printer screen: no adapter gives a toast, an adapter that is off is
 * asked to be turned on (the answer comes back to onActivityResult as OPEN_BLUETOOTH_REQUEST).
 */
public class MainController {

	public static void init(Activity activity) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (activity instanceof PrinterSettingActivity) {
			((PrinterSettingActivity) activity).mAdapter = adapter;
		}
		if (adapter == null) {
			Toast.makeText(activity, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!adapter.isEnabled()) {
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), PrinterSettingActivity.OPEN_BLUETOOTH_REQUEST);
		}
	}
}
