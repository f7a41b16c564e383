package com.dortelor.logistics.BluetoothPrinter;

/**
 * ESC/POS commands sent to the printer.
 */
public class GPrinterCommand {

	public static final byte[] reset = {0x1B, 0x40};// ESC @ 初始化打印机
	public static final byte[] print = {0x0A};// LF 打印并换行
	public static final byte[] print_text = {0x1B, 0x21, 0x00};// ESC ! 0 标准字符模式
}
