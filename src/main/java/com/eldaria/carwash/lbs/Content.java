/*
 * Value pair of an index letter and a city name. MyAdapter groups rows by the first character of
 * the letter, and PinyinComparator sorts by the letter.
 */
package com.eldaria.carwash.lbs;

/**
 * 城市列表的一项：拼音首字母和城市名
 */
public class Content {
	private String letter;
	private String name;

	public Content(String letter, String name) {
		this.letter = letter;
		this.name = name;
	}

	public String getLetter() {
		return letter;
	}

	public String getName() {
		return name;
	}
}
