/*
 * Devices reach the list through addDevice, both from the paired set and from search results. The
 * search starts when checkPer(6) leads to requestPerPass(6). If Bluetooth is off,
 * MainController.init asks to enable it, and onActivityResult repeats that start. A tap saves a
 * paired device or starts pairing, which btBondStatusChange completes.
 */
package com.dortelor.logistics.BluetoothPrinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.logistics.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Picks the default printer: lists the paired devices, then those found by a search. A tap pairs
 * the device if needed, saves it through BluetoothUtil and closes the screen.
 */
public class BondBtActivity extends BluetoothActivity {

	/**
	 * Null when the device has no Bluetooth; the click and permission paths check for that before
	 * use.
	 */
	private BluetoothAdapter mAdapter;
	private TextView tvDefaultDevice;
	private Button btSearch;
	private ListView lvDevices;
	/**
	 * mDevices and mItems are parallel: addDevice appends to both in one step, so a list position
	 * names the same device in each.
	 */
	private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mListAdapter;
	// 正在配对的设备
	private BluetoothDevice mBondingDevice;

	@Override
	public void initTitleBar() {
		setTitle("选择蓝牙设备");
		showBackwardView(true);
	}

	@Override
	public void initViews() throws Exception {
		setContentView(R.layout.bond_bt_activity);
		tvDefaultDevice = (TextView) findViewById(R.id.tv_default_device);
		btSearch = (Button) findViewById(R.id.bt_search_device);
		lvDevices = (ListView) findViewById(R.id.lv_devices);
		mListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mItems);
		lvDevices.setAdapter(mListAdapter);
	}

	@Override
	public void initData() throws Exception {
		String name = BluetoothUtil.getDefaultBluetoothDeviceName(this);
		// BluetoothUtil returns "" instead of null when nothing is saved, so equals can be called
		// directly.
		tvDefaultDevice.setText(name.equals("") ? "尚未选择默认蓝牙设备" : "当前默认蓝牙设备：" + name);
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			showToast("设备不支持蓝牙");
			return;
		}
		if (mAdapter.isEnabled()) {
			showBondedDevices();
			checkPer(6);
		} else {
			// 打开蓝牙后由 onActivityResult 刷新列表
			MainController.init(this);
		}
	}

	@Override
	public void addListener() throws Exception {
		btSearch.setOnClickListener(this);
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectDevice(mDevices.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// No adapter gives a toast, and an adapter that is off is asked to be enabled. Otherwise
		// the search restarts through the permission check.
		if (v.getId() == R.id.bt_search_device) {
			if (mAdapter == null) {
				showToast("设备不支持蓝牙");
			} else if (!mAdapter.isEnabled()) {
				MainController.init(this);
			} else {
				checkPer(6);
			}
		}
	}

	// 6 = 定位权限，搜索蓝牙设备需要
	@Override
	protected void requestPerPass(int requestCode) {
		super.requestPerPass(requestCode);
		if (requestCode == 6 && mAdapter != null && mAdapter.isEnabled()) {
			if (mAdapter.isDiscovering()) {
				mAdapter.cancelDiscovery();
			}
			mAdapter.startDiscovery();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request sent by MainController.init is handled: OK does what initData does with
		// Bluetooth on, and cancel only shows a toast.
		if (requestCode == PrinterSettingActivity.OPEN_BLUETOOTH_REQUEST && resultCode == RESULT_OK) {
			showBondedDevices();
			checkPer(6);
		} else if (requestCode == PrinterSettingActivity.OPEN_BLUETOOTH_REQUEST && resultCode == RESULT_CANCELED) {
			showToast("您已拒绝使用蓝牙");
		}
	}

	private void showBondedDevices() {
		Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
		if (bonded != null) {
			for (BluetoothDevice device : bonded) {
				addDevice(device);
			}
		}
	}

	private void addDevice(BluetoothDevice device) {
		if (device == null) {
			return;
		}
		// Duplicates are matched by address, so a paired device found again by the search keeps
		// its first row and its paired label.
		for (BluetoothDevice d : mDevices) {
			if (d.getAddress().equals(device.getAddress())) {
				return;
			}
		}
		mDevices.add(device);
		String state = device.getBondState() == BluetoothDevice.BOND_BONDED ? "已配对" : "未配对";
		mItems.add(deviceName(device) + "（" + state + "）\n" + device.getAddress());
		mListAdapter.notifyDataSetChanged();
	}

	private String deviceName(BluetoothDevice device) {
		String name = device.getName();
		// A device without a name, null or empty, is shown and saved under its address.
		return name == null || name.equals("") ? device.getAddress() : name;
	}

	private void selectDevice(BluetoothDevice device) {
		if (mAdapter != null && mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			saveDevice(device);
		} else if (device.createBond()) {
			mBondingDevice = device;
			showToast("正在配对" + deviceName(device));
		} else {
			showToast("配对失败");
		}
	}

	private void saveDevice(BluetoothDevice device) {
		// The saved name is the one shown in the list, and finish closes the screen right after
		// saving.
		BluetoothUtil.setDefaultBluetoothDevice(this, deviceName(device), device.getAddress());
		showToast("已选择默认蓝牙设备" + deviceName(device));
		finish();
	}

	@Override
	public void btStartDiscovery(Intent intent) {
		btSearch.setText("正在搜索…");
	}

	@Override
	public void btFinishDiscovery(Intent intent) {
		btSearch.setText("搜索蓝牙设备");
	}

	@Override
	public void btFoundDevice(Intent intent) {
		addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
	}

	@Override
	public void btBondStatusChange(Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		// Bond events for other devices, or when this screen started no pairing, are ignored.
		if (device == null || mBondingDevice == null || !device.getAddress().equals(mBondingDevice.getAddress())) {
			return;
		}
		// BOND_BONDING matches neither branch, so waiting continues; with BOND_NONE as the
		// default, a missing state extra counts as failure.
		int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
		if (state == BluetoothDevice.BOND_BONDED) {
			mBondingDevice = null;
			saveDevice(device);
		} else if (state == BluetoothDevice.BOND_NONE) {
			mBondingDevice = null;
			showToast("配对失败");
		}
	}

	@Override
	protected void onDestroy() {
		if (mAdapter != null && mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}
		super.onDestroy();
	}
}
