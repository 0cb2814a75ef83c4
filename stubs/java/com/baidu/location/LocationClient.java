/*
 * Stand-in for the Baidu location SDK's client (a location device and service, not served). A
 * setting gives the position: the system property baidu.location =
 * "latitude,longitude,province,city,district,street,number". requestLocation() hands it to the
 * registered listeners on the main thread; with no setting there is no fix and nothing is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored here; the SDK client applies it.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		String setting = System.getProperty("baidu.location");
		if (!started || setting == null) {
			return;
		}
		String[] f = (setting + ",,,,,,").split(",", -1);
		final BDLocation location = new BDLocation(Double.parseDouble(f[0]), Double.parseDouble(f[1]),
				new Address(f[2], f[3], f[4], f[5], f[6]));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
