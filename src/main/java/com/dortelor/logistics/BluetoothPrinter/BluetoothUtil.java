package com.dortelor.logistics.BluetoothPrinter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The default Bluetooth printer, kept in the SharedPreferences file "bluetooth_printer".
 */
public class BluetoothUtil {

	private static final String PREFS_NAME = "bluetooth_printer";
	private static final String KEY_NAME = "default_device_name";
	private static final String KEY_ADDRESS = "default_device_address";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * "" when no device has been chosen.
	 */
	public static String getDefaultBluetoothDeviceName(Context context) {
		return prefs(context).getString(KEY_NAME, "");
	}

	/**
	 * "" when no device has been chosen.
	 */
	public static String getDefaultBluethoothDeviceAddress(Context context) {
		return prefs(context).getString(KEY_ADDRESS, "");
	}

	public static void setDefaultBluetoothDevice(Context context, String name, String address) {
		prefs(context).edit()
				.putString(KEY_NAME, name == null ? "" : name)
				.putString(KEY_ADDRESS, address == null ? "" : address)
				.commit();
	}
}
