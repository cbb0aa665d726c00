package com.calmezo.wmb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates to text and parses them back with SimpleDateFormat patterns.
 */
public class DateTimeHandler {

	public static String getStringFromDate(Date date, String pattern) {
		// A new SimpleDateFormat per call, because one instance is not thread-safe. It uses the
		// default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String getStringFromDate(Date date) {
		return getStringFromDate(date, "MM/dd/yyyy");
	}

	public static String getStringFromDateTimeFull(Date date) {
		// hh is the 12-hour clock, so 14:05:09 prints as 02:05:09 PM.
		return getStringFromDate(date, "MM/dd/yyyy hh:mm:ss a");
	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date getDateFromString(String date, String pattern) {
		try {
			// Parsing is lenient and reads from the start of the text: month 13 rolls into the
			// next year, and trailing text is ignored.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

}
