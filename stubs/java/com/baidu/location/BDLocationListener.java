/* Stand-in for the Baidu location SDK (a location device and service, not served). */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
