package com.dortelor.logistics.BluetoothPrinter;

/**
 * Type codes compared against PrintMsgEvent.type in the printer settings screen.
 */
public class PrinterMsgType {
	
	public static final int MESSAGE_STATE_CHANGE = 1;//message to update printer state
	public static final int MESSAGE_TOAST = 2;//send message to toast and show it
	public static final int PRINT_COMPLETE = 3;//send message when print complete
}
