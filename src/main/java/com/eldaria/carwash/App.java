/*
 * Sets up the shared image loader with its default configuration and starts LBSManager when the
 * process starts, and keeps a list of open activities so that all of them can be closed at once.
 */
package com.eldaria.carwash;

import android.app.Activity;
import android.app.Application;

import com.eldaria.carwash.lbs.LBSManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
	/**
	 * 已打开的页面，退出时全部关闭
	 */
	public List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new LBSManager(this).StartLBS();
	}

	/**
	 * Finishes and then empties the list passed as the argument. That list is the activities field
	 * only when the caller passes the field itself.
	 */
	public void exitApplication(List<Activity> activities) {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
