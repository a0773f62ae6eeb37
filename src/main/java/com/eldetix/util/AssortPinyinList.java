/*
 * Groups names into a HashList keyed by the upper-case first letter of each name's first
 * character, with "#" for anything it cannot place.
 */
package com.eldetix.util;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 按拼音首字母给名字分组（联系人索引）.
 * 首字母：英文字母取其大写；常用汉字（GB2312 一级字库按拼音排列）按其区位码所在的字母区间取得；
 * 其它字符归入 "#"。
 */
public class AssortPinyinList {
	// GB2312 一级汉字中每个拼音首字母开始的区位码，最后一个是一级字库的结束
	private static final int[] SECTION_STARTS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String SECTION_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * The key is computed for each added value, so every add goes through getFirstChar.
	 */
	private HashList<String, String> hashList = new HashList<String, String>(new KeySort<String, String>() {
		@Override
		public String getKey(String value) {
			return getFirstChar(value);
		}
	});

	public HashList<String, String> getHashList() {
		return hashList;
	}

	/**
	 * 名字第一个字的拼音首字母（大写），取不到时为 "#"
	 */
	private static String getFirstChar(String value) {
		if (value == null || value.length() == 0) {
			return "#";
		}
		char c = value.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c).toUpperCase(Locale.US);
		}
		try {
			// Characters that GB2312 cannot encode, or that encode to one byte, skip the lookup
			// and get "#".
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				// Joins the row and cell of the two bytes into one number: bytes 0xB0 0xA1 give
				// (176-160)*100 + (161-160) = 1601. That lies in [1601, 1637), index 0, so the
				// letter is 'A'.
				int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
				// SECTION_STARTS has one more entry than SECTION_LETTERS, so i + 1 stays in range.
				// Codes below 1601, or from 5590 up, fall through to "#".
				for (int i = 0; i < SECTION_LETTERS.length(); i++) {
					if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
						return String.valueOf(SECTION_LETTERS.charAt(i));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "#";
	}
}
