package com.mivorio.dev2392.app217365;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of podcast feeds (RFC 822, e.g. "Mon, 03 Jun 2013 10:00:00 +0000", also
 * without the weekday or seconds).
 */
final class DateParser {
	private static final String[] FORMATS = { "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z",
			"d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd" };

	private DateParser() {
	}

	/**
	 * Null when the text is null or in none of the formats.
	 */
	static Date parse(String text) {
		if (text == null)
			return null;
		for (String format : FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text.trim());
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}
}
