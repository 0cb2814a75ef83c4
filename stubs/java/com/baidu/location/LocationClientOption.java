/* Stand-in for the Baidu location SDK (a location device and service, not served): the options are kept, not used. */
package com.baidu.location;

public class LocationClientOption {
	public static final int NetWorkFirst = 2;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPriority(int priority) {
	}
}
