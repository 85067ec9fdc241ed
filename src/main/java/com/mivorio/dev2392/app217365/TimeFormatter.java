package com.mivorio.dev2392.app217365;

import java.util.Locale;

/**
 * Formats play times ("m:ss", or "h:mm:ss" from an hour on) and download sizes.
 */
final class TimeFormatter {
	private TimeFormatter() {
	}

	/**
	 * Milliseconds, e.g. 75000 gives "1:15". Negative values give "0:00".
	 */
	static String formatTime(int millis) {
		return formatSeconds(millis / 1000);
	}

	/**
	 * Seconds, e.g. 3725 gives "1:02:05".
	 */
	static String formatSeconds(int seconds) {
		if (seconds < 0)
			seconds = 0;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}

	/**
	 * Bytes done of total with format, e.g. "%1$s of %2$s" gives "1.5 MB of 3.0 MB".
	 */
	static String formatProgress(long done, long total, String format) {
		return String.format(format, formatSize(done, "%.1f %s"), formatSize(total, "%.1f %s"));
	}

	/**
	 * A size with its unit, e.g. 2048 with "%.1f %s" gives "2.0 KB".
	 */
	static String formatSize(long bytes, String format) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, format, value, units[unit]);
	}

	/**
	 * Bytes scaled to KB for a ProgressBar, whose values are ints.
	 */
	static int toProgressValue(long bytes) {
		return (int) (bytes / 1024);
	}
}
