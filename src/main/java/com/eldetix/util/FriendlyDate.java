/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a short label relative to today: the time alone for
 * today, a yesterday or day-before prefix plus the time, or month-day and time for older dates.
 * toDate does the parsing that friendlyTime relies on.
 */
package com.eldetix.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class FriendlyDate {
	private static final SimpleDateFormat dateFormater1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat dateFormater2 = new SimpleDateFormat(
			"HH:mm");
	private static final SimpleDateFormat dateFormater3 = new SimpleDateFormat(
			"MM-dd HH:mm");

	public static String friendlyTime(String sdate) {
		Calendar cal = Calendar.getInstance();
		String ftime = null;

		Date time = toDate(sdate);
		if (time == null) {
			return "Unknown";
		}
		// 按本地时区的天数差判断是否是同一天
		TimeZone zone = cal.getTimeZone();
		// Adding the zone offset before dividing by 86400000 ms counts days from local midnight.
		// For example, 23:30 one evening and 00:10 the next morning differ by 1 day although they
		// are only 40 minutes apart.
		long lt = (time.getTime() + zone.getOffset(time.getTime())) / 86400000;
		long ct = (cal.getTimeInMillis() + zone.getOffset(cal.getTimeInMillis())) / 86400000;
		int days = (int) (ct - lt);
		// A timestamp in the future gives a negative day count, so no branch matches and ftime
		// stays null.
		if (days == 0) {
			ftime = dateFormater2.format(time);
		} else if (days == 1) {
			ftime = "昨天 " + dateFormater2.format(time);
 		} else if (days == 2) {
			ftime = "前天 " + dateFormater2.format(time);
 		} else if (days > 2) {
			ftime = dateFormater3.format(time);
 		}
		return ftime;
	}

	public static Date toDate(String sdate) {
		Date time = null;
		try {
			// A parse failure prints the trace and returns null, which friendlyTime turns into
			// "Unknown".
			time = dateFormater1.parse(sdate);
 		} catch (ParseException e) {
			e.printStackTrace();
 		}
		return time;
 	}

}
