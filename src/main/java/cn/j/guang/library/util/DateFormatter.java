/*
 * Formats a date as an eight-digit year, month and day string, with a new formatter each call.
 */
package cn.j.guang.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式：yyyyMMdd
 */
public class DateFormatter {

	public static String format(Date date) {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date);
	}
}
