package rs.evvinor.util;

import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Dates as the documents keep them (days, no time of day).
 */
public class PzDateUtility {

	public static Date getCurrentDate() {
		return Date.valueOf(LocalDate.now());
	}

	/** The date that many days later (earlier where days is negative). */
	public static Date add(java.util.Date date, int days) {
		return Date.valueOf(toLocalDate(date).plusDays(days));
	}

	/** The number of days from second to first. */
	public static int subtract(java.util.Date first, java.util.Date second) {
		return (int) ChronoUnit.DAYS.between(toLocalDate(second), toLocalDate(first));
	}

	private static LocalDate toLocalDate(java.util.Date date) {
		return date instanceof Date ? ((Date) date).toLocalDate() : new Date(date.getTime()).toLocalDate();
	}
}
