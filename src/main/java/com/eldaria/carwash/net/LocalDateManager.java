/*
 * Reads the logged-in user's fields from the JSON text stored under "userinfo" in SPUtils. The
 * text is parsed again on each call, and each value is returned as a string. Login state is
 * inferred from a non-empty member id. The class also gives the avatar's server and local
 * locations, and maps city names to ids from the city.json asset.
 */
package com.eldaria.carwash.net;

import android.content.Context;

import com.eldaria.utils.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 本地保存的用户信息（登录或修改资料时服务器返回的 data：{"info":{...}}）。
 * 没有值时返回 ""。
 */
public class LocalDateManager {
	private static final String SERVER = "http://api.carwash.example:8080/xc/";

	public static String getUserInfo(Context context) {
		return (String) SPUtils.get(context, "userinfo", "");
	}

	/**
	 * A parse failure, a missing info object or an unreadable field falls back to "" instead of
	 * throwing. An empty or malformed stored value therefore reads as logged out.
	 */
	private static String getInfo(Context context, String key) {
		try {
			JsonObject info = JsonParser.parseString(getUserInfo(context)).getAsJsonObject()
					.getAsJsonObject("info");
			JsonElement value = info.get(key);
			if (value == null || value.isJsonNull() || value.getAsString().length() == 0) {
				return "";
			}
			// Gson reads JSON numbers as doubles here, so whole numbers lose the fraction: 12 and
			// 12.0 both give "12", while 12.5 stays "12.5".
			if (value.getAsJsonPrimitive().isNumber()) {
				double d = value.getAsDouble();
				return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
			}
			return value.getAsString();
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getUserID(Context context) {
		return getInfo(context, "m_id");
	}

	public static String getUserPhone(Context context) {
		return getInfo(context, "m_phone");
	}

	public static String getUserName(Context context) {
		return getInfo(context, "m_name");
	}

	public static String getUserCar(Context context) {
		return getInfo(context, "m_carcode");
	}

	public static String getUserColor(Context context) {
		return getInfo(context, "m_carcolor");
	}

	public static boolean ifLogin(Context context) {
		return getUserID(context).length() > 0;
	}

	/**
	 * 服务器上的头像地址
	 */
	public static String getIconNetPath(Context context) {
		String photo = getInfo(context, "m_photo");
		// Backslashes in the stored relative path become slashes before the server base is
		// prefixed. Having no photo gives "", so callers can tell that there is none.
		return photo.isEmpty() ? "" : SERVER + photo.replace("\\", "/");
	}

	/**
	 * Photoget 保存裁剪后头像的本地文件
	 */
	public static String getIconPath(Context context) {
		return new File(context.getFilesDir(), "head.jpg").getAbsolutePath();
	}

	/**
	 * 城市名对应的服务器城市 id（随应用发布的 city.json），未知为 "0"
	 */
	public static String getCityID(Context context, String cityName) {
		// The asset is opened and scanned on every call, and the first entry whose c_name equals
		// the name exactly wins. An unreadable asset, or an entry without c_name before a match,
		// ends the search with "0".
		try (Reader reader = new InputStreamReader(context.getAssets().open("city.json"), "UTF-8")) {
			for (JsonElement city : JsonParser.parseReader(reader).getAsJsonArray()) {
				JsonObject c = city.getAsJsonObject();
				if (c.get("c_name").getAsString().equals(cityName)) {
					return c.get("c_id").getAsString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
}
