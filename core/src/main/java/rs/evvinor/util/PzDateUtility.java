package rs.evvinor.util;

import java.sql.Date;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;

/**
 * Dates as the documents keep them (days, no time of day).
 */
public class PzDateUtility {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	public static Date getCurrentDate() {
		return Date.valueOf(LocalDate.now());
	}

	public static int getCurrentYear() {
		return LocalDate.now().getYear();
	}

	public static Date getFirstDayOfCurrentYear() {
		return Date.valueOf(LocalDate.now().withDayOfYear(1));
	}

	public static Date getLastDayOfCurrentYear() {
		return Date.valueOf(LocalDate.now().withMonth(12).withDayOfMonth(31));
	}

	/** The number of days of that month (0 = January) of the current year. */
	public static int getNumberDayOfMonth(int month) {
		return LocalDate.now().withDayOfMonth(1).withMonth(month + 1).lengthOfMonth();
	}

	/** The day of the week as Calendar counts it (1 = Sunday ... 7 = Saturday). */
	public static int getDayOfWeek(java.util.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/** The date as the user reads it (31.12.2026); "" for none. */
	public static String formatDate(java.util.Date date) {
		return date == null ? "" : toLocalDate(date).format(FORMAT);
	}

	/** Today as the database server counts it. */
	public static Date getServerDate() {
		EntityManager em = PzEntityManager.getEm();
		try {
			return getServerDate(em);
		} finally {
			em.close();
		}
	}

	public static Date getServerDate(EntityManager em) {
		Object value = em.createNativeQuery("SELECT CURRENT_DATE").getSingleResult();
		return value instanceof Date ? (Date) value : new Date(((java.util.Date) value).getTime());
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
