/*
 * Orders Content by its letter string. Letters whose first character is an uppercase A to Z come
 * before all others, such as '#'. Within each of the two groups, plain String comparison decides
 * the order.
 */
package com.eldaria.carwash.lbs;

import java.util.Comparator;

/**
 * 按首字母排序，非字母（#）排在最后
 */
public class PinyinComparator implements Comparator<Content> {
	@Override
	public int compare(Content a, Content b) {
		boolean aLetter = isLetter(a.getLetter());
		boolean bLetter = isLetter(b.getLetter());
		if (aLetter != bLetter) {
			return aLetter ? -1 : 1;
		}
		return a.getLetter().compareTo(b.getLetter());
	}

	private static boolean isLetter(String s) {
		return s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z';
	}
}
