package com.dortelor.logistics.BluetoothPrinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * Print jobs, worked one after another on a single background thread. Each job connects over
 * RFCOMM (SPP) to the default printer saved by BluetoothUtil, writes its byte arrays in order and
 * closes. Every job ends with PRINT_COMPLETE; a failure posts MESSAGE_TOAST with the reason first.
 */
public class PrintQueue {

	private static final String TAG = "PrintQueue";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static PrintQueue mInstance;
	private volatile Context mContext;
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private PrintQueue(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PrintQueue getQueue(Context context) {
		if (mInstance == null) {
			mInstance = new PrintQueue(context);
		} else {
			mInstance.mContext = context.getApplicationContext();
		}
		return mInstance;
	}

	/**
	 * Queues one job; the list is copied, so the caller may reuse it.
	 */
	public void add(ArrayList<byte[]> bytes) {
		final ArrayList<byte[]> job = new ArrayList<byte[]>(bytes);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				print(job);
			}
		});
	}

	private void print(ArrayList<byte[]> job) {
		String error = write(job);
		if (error != null) {
			EventBus.getDefault().post(new PrintMsgEvent(PrinterMsgType.MESSAGE_TOAST, error));
		}
		EventBus.getDefault().post(new PrintMsgEvent(PrinterMsgType.PRINT_COMPLETE, error == null ? "打印完成" : error));
	}

	// 返回null表示全部写出，否则返回错误提示
	private String write(ArrayList<byte[]> job) {
		String address = BluetoothUtil.getDefaultBluethoothDeviceAddress(mContext);
		if (address == null || address.equals("")) {
			return "请选择蓝牙设备";
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return "设备不支持蓝牙";
		}
		if (!adapter.isEnabled()) {
			return "蓝牙未开启";
		}
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			return "蓝牙设备地址无效";
		}
		BluetoothSocket socket = null;
		try {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			// 搜索会拖慢连接
			adapter.cancelDiscovery();
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
		} catch (Exception e) {
			Log.e(TAG, "connect failed", e);
			close(socket);
			return "连接蓝牙打印机失败";
		}
		try {
			OutputStream out = socket.getOutputStream();
			for (byte[] b : job) {
				out.write(b);
			}
			out.flush();
			return null;
		} catch (IOException e) {
			Log.e(TAG, "write failed", e);
			return "发送打印数据失败";
		} finally {
			close(socket);
		}
	}

	private void close(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
