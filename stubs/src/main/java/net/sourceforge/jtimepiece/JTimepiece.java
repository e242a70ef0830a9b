package net.sourceforge.jtimepiece;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Stands in for the jtimepiece date helper (not served by any package registry): only the member
 * that the parts call, a date built from a year, a zero-based month and a day of the month.
 */
public class JTimepiece {

	public Date createDate(int year, int month, int day) {
		Calendar c = new GregorianCalendar(year, month, day);
		return c.getTime();
	}
}
