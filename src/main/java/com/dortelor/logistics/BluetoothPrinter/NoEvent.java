/*
 * Empty class with no fields or methods; an instance carries nothing but its type.
 */
package com.dortelor.logistics.BluetoothPrinter;

public class  NoEvent{}
