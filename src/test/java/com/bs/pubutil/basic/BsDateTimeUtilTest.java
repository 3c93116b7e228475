/*
 * Pins BsDateTimeUtil behaviour: its formatting patterns, strict parsing with pattern detection,
 * day and second stepping, and differences between dates, which are absolute and rounded up.
 */
package com.bs.pubutil.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class BsDateTimeUtilTest {

	/**
	 * GregorianCalendar months start at 0, so this is 2024-01-05 08:09:10 in the default zone.
	 */
	private static final Date DT = new GregorianCalendar(2024, 0, 5, 8, 9, 10).getTime();

	@Test
	public void formatsDates() {
		assertEquals("2024-01-05 08:09:10", BsDateTimeUtil.formatDateTime(DT, "yyyy-MM-dd HH:mm:ss"));
		assertEquals("20240105080910", BsDateTimeUtil.formatDateTime(DT));
		assertEquals("20240105", BsDateTimeUtil.formatDate(DT));
		assertEquals("080910", BsDateTimeUtil.formatTime(DT));
		try {
			// A null pattern must fail rather than fall back to some default.
			BsDateTimeUtil.formatDateTime(DT, null);
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void parsesStrictlyAndRecognisesFormats() {
		try {
			// Month 13 must be rejected, not rolled into the next year.
			BsDateTimeUtil.stringToDate("20241305", "yyyyMMdd");
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
		String[][] cases = {
				{ "20240105", "yyyyMMdd" },
				{ "20240105080910", "yyyyMMddHHmmss" },
				{ "2024-01-05", "yyyy-MM-dd" },
				{ "2024/01/05", "yyyy/MM/dd" },
				{ "2024-01-05 08:09:10", "yyyy-MM-dd HH:mm:ss" },
				{ "2024/01/05 08:09:10", "yyyy/MM/dd HH:mm:ss" } };
		for (String[] c : cases) {
			// Each sample must be recognised by its pattern, and parsing then formatting must give
			// the sample back unchanged.
			assertEquals(c[0], c[1], BsDateTimeUtil.getDateFormat(c[0]));
			assertEquals(c[0], BsDateTimeUtil.formatDateTime(BsDateTimeUtil.stringToDate(c[0]), c[1]));
		}
	}

	@Test
	public void addsDaysAndSeconds() {
		assertEquals("20250101", BsDateTimeUtil.getDateByDays("20241231", 1));
		assertEquals("20240229", BsDateTimeUtil.getDateByDays("20240301", -1));
		assertEquals("2023-12-31", BsDateTimeUtil.getDateByDays("2024-01-01", "yyyy-MM-dd", -1));
		assertEquals("20240205", BsDateTimeUtil.getDateByDays(DT, 31));
		assertEquals("20250101", BsDateTimeUtil.getStepDate("20241231", 1));
		assertEquals("2024-02-29", BsDateTimeUtil.getStepDate("2024-03-01", "yyyy-MM-dd", -1));
		// Two seconds past 23:59:59 on the leap day gives 2024-03-01 00:00:01.
		assertEquals("20240301000001", BsDateTimeUtil.getStepDateTime("20240229235959", "yyyyMMddHHmmss", 2));
		// Text that cannot be parsed is returned unchanged.
		assertEquals("not a date", BsDateTimeUtil.getStepDateTime("not a date", "yyyyMMdd", 5));
		TimeZone zone = TimeZone.getDefault();
		// 2026-11-01 has 25 hours in New York, where daylight saving ends that day
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// Midnight plus 24 hours is still 23:00 on November 1 here, so the result must come
			// from calendar days.
			assertEquals("20261102", BsDateTimeUtil.getDateByDays("20261101", 1));
			assertEquals("20261102", BsDateTimeUtil.getStepDate("20261101", 1));
		} finally {
			// The default zone is JVM-wide and is restored here so later tests are not affected.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void differencesAreAbsoluteAndRoundedUp() {
		Date later = new Date(DT.getTime() + 61000L);
		// 61 s rounds up to 2 minutes, 1 hour and 1 day, whichever argument comes first.
		assertEquals(61, BsDateTimeUtil.getSecDates(later, DT));
		assertEquals(2, BsDateTimeUtil.getMinuteDates(DT, later));
		assertEquals(1, BsDateTimeUtil.getHourDates(later, DT));
		assertEquals(1, BsDateTimeUtil.getDaysDates(DT, later));
		String f = "yyyyMMddHHmmss";
		assertEquals(61, BsDateTimeUtil.getSecDates("20240105000101", "20240105000000", f));
		assertEquals(2, BsDateTimeUtil.getMinuteDates("20240105000000", "20240105000101", f));
		// Just over one hour rounds up to 2.
		assertEquals(2, BsDateTimeUtil.getHourDates("20240105010001", "20240105000000", f));
		assertEquals(2, BsDateTimeUtil.getDaysDates("20240107", "20240105", "yyyyMMdd"));
		// DAY is a millisecond count, so this is yesterday's date.
		String yesterday = BsDateTimeUtil.formatDate(new Date(System.currentTimeMillis() - BsDateTimeUtil.DAY));
		assertEquals(1, BsDateTimeUtil.getDaysToCurr(yesterday));
	}
}
