/*
 * Checks an 18-character ID number in this order: length, digit pattern, area code, birth date,
 * then the weighted check character. It returns the message for the first failed check, or an
 * empty string when all pass.
 */
package com.eldetix.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18 位居民身份证号码校验：地区码、出生日期、校验码.
 */
@SuppressLint("SimpleDateFormat")
public class IdCardVerification {
	// 省级地区码（前两位）
	private static final String AREA_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
			+ "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
	// 前 17 位的加权因子和校验码
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public IdCardVerification() {
	}

	/**
	 * @return 号码有效时为空字符串，否则为错误提示
	 * @throws ParseException 解析日期下限时出错
	 */
	public String IDCardValidate(String idCard) throws ParseException {
		if (idCard == null || idCard.length() != 18) {
			return "身份证号码长度应该为18位";
		}
		// Upper-casing lets a trailing lowercase x pass as X.
		String id = idCard.toUpperCase();
		if (!id.matches("\\d{17}[\\dX]")) {
			return "身份证号码除最后一位外都应为数字";
		}
		// Commas on both sides let only whole two-digit codes match.
		if (!AREA_CODES.contains("," + id.substring(0, 2) + ",")) {
			return "身份证地区编码错误";
		}

		// 出生日期：真实存在的日期，且在 1900 年之后、今天之前
		String birthday = id.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects dates such as 19990230 instead of rolling them over. With a
		// ParsePosition, a bad date gives null rather than an exception.
		format.setLenient(false);
		Date birth = format.parse(birthday, new ParsePosition(0));
		if (birth == null) {
			return "身份证生日无效";
		}
		// 1900-01-01 itself and today pass. Only the parse of the lower bound can throw the
		// declared ParseException.
		if (birth.before(format.parse("19000101")) || birth.after(new Date())) {
			return "身份证生日不在有效范围";
		}

		int sum = 0;
		// Sums each of the first 17 digits times its weight, and sum % 11 picks the check
		// character. A sum of 35 gives 35 % 11 = 2, so the last character must be 'X'.
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
			return "身份证无效，不是合法的身份证号码";
		}
		return "";
	}
}
