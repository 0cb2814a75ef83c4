/*
 * Validators for mobile numbers and plate codes, a verification code generator, and a static tab
 * index shared between screens.
 */
package com.eldaria.utils;

import java.util.Random;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * 其他页面要求 MainTabActivity 下次显示的标签页（1..4），0 为不切换
	 */
	public static int fragment = 0;

	/**
	 * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits. Spaces or a country
	 * prefix make the match fail.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * One province character, an uppercase letter, then five or six uppercase letters or digits.
	 * Lowercase input does not match.
	 */
	private static final Pattern CAR_CODE = Pattern.compile(
			"^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$");

	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isCarCode(String carCode) {
		return carCode != null && CAR_CODE.matcher(carCode).matches();
	}

	/**
	 * 六位数字短信验证码
	 */
	public static String getCheckCode() {
		// Zero-padded to six digits, so a draw of 4821 becomes "004821".
		return String.format("%06d", new Random().nextInt(1000000));
	}
}
