/* Stand-in for the Baidu location SDK (a location device and service, not served): one fix. */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final Address address;

	BDLocation(double latitude, double longitude, Address address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Address getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude + " " + address.province + address.city + address.district
				+ address.street + address.streetNumber;
	}
}
