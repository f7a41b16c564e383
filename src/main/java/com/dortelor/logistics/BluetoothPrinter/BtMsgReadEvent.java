/*
 * Carries one Bluetooth read: the buffer, its valid byte count, and those bytes decoded with the
 * default charset.
 */
package com.dortelor.logistics.BluetoothPrinter;

/** 蓝牙读取到的消息
 */

public class BtMsgReadEvent {

    public BtMsgReadEvent(int bytes, byte[] buffer)
    {
        this.buffer = buffer;
        this.bytes = bytes;
        message = new String(buffer, 0, bytes);
    }

    public byte[] buffer;
    public int bytes;
    public String message;
}
