/*
 * Runs a device location lookup and keeps the result in shared preferences, so any fresh instance,
 * like the ones Activity_CityList creates, can read the last city, address and coordinates through
 * the getters. StartLBS configures and starts a LocationClient that reports every 3 seconds. The
 * inner listener saves the first fix that carries an address and then stops the client. Until such
 * a fix is stored, the getters return their defaults: "0.0" for coordinates and a single space for
 * address and city.
 */
package com.eldaria.carwash.lbs;

import android.content.Context;
import android.widget.Toast;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldaria.utils.L;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.SPUtils;

public class LBSManager {
	private Context context;
	public LocationClient mLocationClient;

	public LBSManager(Context context) {
		super();
		this.context = context;
	}

	public void StartLBS() {
		if (!NetWorkStatus.isNetworkAvailable(context)) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			MyLocationListener mylocationListener = new MyLocationListener();
			// 定位初始化
			mLocationClient = new LocationClient(context);
			mLocationClient.registerLocationListener(mylocationListener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			option.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
			option.disableCache(false);// 不禁用缓存定位
			option.setPriority(LocationClientOption.NetWorkFirst); // 网络定位优先
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes without an address save nothing and leave the client running, so it keeps
			// reporting every 3 seconds until one with an address arrives.
			if (location != null) {
				L.e(location.toString());
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				Address address = location.getAddress();

				// 如果有地址信息
				if (address != null) {
					String Address = address.province.toString() + address.city.toString() + address.district.toString()
							+ address.street.toString() + address.streetNumber.toString();
					String city_name = address.city.toString();
					// Removes each 市 and 县 character from the city name; for example, a name
					// ending in 市 is stored without that character.
					city_name = city_name.replace("市", "");
					city_name = city_name.replace("县", "");
					SPUtils.put(LBSManager.this.context, "mylong", longitude+"");
					SPUtils.put(LBSManager.this.context, "mylat", latitude+"");
					SPUtils.put(LBSManager.this.context, "myaddress", Address+"");
					SPUtils.put(LBSManager.this.context, "city",city_name+"");
					stopListener();
				}
			}
		}

	}
	/**
	 * Nulling the client after stopping means a later call finds null and does nothing.
	 */
	private void stopListener() {
		if (mLocationClient!=null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient=null;
		}
	}
	public  String  getLat(){
		return (String) SPUtils.get(context, "mylat", "0.0");
	}
	public  String  getLong(){
		return (String) SPUtils.get(context, "mylong", "0.0");
	}
	public  String  getAddress(){
		return (String) SPUtils.get(context, "myaddress", " ");
	}
	public String getCity(){
		return (String) SPUtils.get(context, "city", " ");
	}
}
