/*
 * Holds one shared string constant, update_url, for other classes to read.
 */
package com.dortelor.logistics.other;

/**
 * 常量类
 */
public class Constanct {
	public static final String update_url = "http://update.example";
}
