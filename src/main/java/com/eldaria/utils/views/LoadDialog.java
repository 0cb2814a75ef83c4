/*
 * Shows a loading dialog through static start and stop calls that share one static reference, so
 * callers never hold a dialog instance. Every constructor and onCreate set the same layout, so the
 * dialog looks the same whichever constructor built it.
 */
package com.eldaria.utils.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.eldaria.carwash.R;

public class LoadDialog extends Dialog {

	/**
	 * Only the most recent dialog is kept; start closes the one showing before it opens another.
	 */
	private static LoadDialog dialog;
	
	public static void start(Context context){
		stop();
		dialog = new LoadDialog(context,R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void stop(){
		// The null check covers stop being called before any start, and a dialog that is no longer
		// showing is left alone.
		if(dialog!=null&&dialog.isShowing()){
			dialog.cancel();
		}
	}
	public LoadDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setContentView(R.layout.dialog_view1);
	}
	
	public LoadDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_view1);
	}

	public LoadDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_view1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view1);
	}
}
