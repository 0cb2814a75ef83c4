/*
 * Thin wrappers over android.util.Log that put the same fixed tag on every message.
 */
package com.eldaria.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
	private static final String TAG = "carwash";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
