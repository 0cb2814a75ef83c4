/*
 * Window and display size helpers read from the activity's window flags and resources.
 */
package com.eldaria.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具
 */
public class MyWindowUtil {
	/**
	 * 透明状态栏时标题栏需要下移的高度（状态栏高度），否则为 0
	 */
	public static int getTop(Activity activity) {
		int flags = activity.getWindow().getAttributes().flags;
		if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
			return 0;
		}
		// The height is looked up by name from the framework's status_bar_height dimen. An id of 0
		// means the dimen is absent, and 0 is returned.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
