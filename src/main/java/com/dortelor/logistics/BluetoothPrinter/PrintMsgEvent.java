package com.dortelor.logistics.BluetoothPrinter;

/**
 * Posted through EventBus by PrintQueue; type is one of PrinterMsgType.
 */
public class PrintMsgEvent {

	public int type;
	public String msg;

	public PrintMsgEvent(int type, String msg) {
		this.type = type;
		this.msg = msg;
	}
}
