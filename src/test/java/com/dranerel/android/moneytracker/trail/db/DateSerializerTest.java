/*
 * Checks DateSerializer's round trip and rollover: months are zero-based, seconds and milliseconds
 * are zero, and a day past the month's end carries into the next month.
 */
package com.dranerel.android.moneytracker.trail.db;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateSerializerTest {

	@Test
	public void roundTripKeepsZeroBasedMonthAndZeroSeconds() {
		// Month 0 is January.
		DateSerializer date = new DateSerializer(2024, 0, 31, 23, 59);
		DateSerializer back = new DateSerializer(date.getSerializedDate());
		assertEquals(2024, back.getYear());
		assertEquals(0, back.getMonth());
		assertEquals(31, back.getDay());

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getSerializedDate());
		assertEquals(23, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals(59, calendar.get(Calendar.MINUTE));
		assertEquals(0, calendar.get(Calendar.SECOND));
		assertEquals(0, calendar.get(Calendar.MILLISECOND));
	}

	@Test
	public void dayPastMonthEndRollsIntoNextMonth() {
		// 2023 is not a leap year, so 31 February is 3 days past the 28th and becomes 3 March,
		// month 2.
		DateSerializer date = new DateSerializer(2023, 1, 31, 0, 0);
		assertEquals(2, date.getMonth());
		assertEquals(3, date.getDay());
		assertEquals(new DateSerializer(2023, 2, 3, 0, 0).getSerializedDate(), date.getSerializedDate());
	}
}
