/*
 * Shows short toasts, either at the system's default position or centred on the screen with no
 * offset.
 */
package com.eldaria.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Mytoast {
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showcenter(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
