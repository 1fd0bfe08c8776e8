package com.dranerel.android.moneytracker.trail.db;

import java.util.Calendar;

import android.widget.DatePicker;

/**
 * A date stored as epoch milliseconds in the device's time zone. Months run 0 to 11.
 */
public class DateSerializer {

	private final Calendar calendar = Calendar.getInstance();

	public DateSerializer() {
	}

	public DateSerializer(long serializedDate) {
		calendar.setTimeInMillis(serializedDate);
	}

	/**
	 * Seconds and milliseconds are zero. A day past the end of the month rolls into the next month.
	 */
	public DateSerializer(int year, int month, int day, int hourOfDay, int minute) {
		calendar.clear();
		calendar.set(year, month, day, hourOfDay, minute, 0);
	}

	public DateSerializer(DatePicker datePicker) {
		this(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
	}

	public long getSerializedDate() {
		return calendar.getTimeInMillis();
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH);
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
}
