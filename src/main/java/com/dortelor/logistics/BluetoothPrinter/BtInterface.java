/*
 * Callbacks for Bluetooth broadcasts, each given the raw Intent for pairing, discovery start or
 * finish, found devices, state or bond changes.
 */
package com.dortelor.logistics.BluetoothPrinter;

import android.content.Intent;

/** 蓝牙广播事件的回调接口
 */

public interface BtInterface {

    void btPairingRequest(Intent intent);
    void btStartDiscovery(Intent intent);
    void btFinishDiscovery(Intent intent);
    void btFoundDevice(Intent intent);
    void btStatusChanged(Intent intent);
    void btBondStatusChange(Intent intent);
}
