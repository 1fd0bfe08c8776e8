/*
 * Checks what the reminder alert does when it is created. Due reminders are moved to their next
 * payment and reminder dates, those set to add to payments book a payment, and the alert's message
 * names the reminders. Reminders are inserted straight through the content resolver, with their
 * reminder date from Utils as the app stores it. Dates are built as local midnights with
 * DateSerializer, so "today" follows the clock the test runs on. If nothing is due the alert
 * closes at once, and a recreated alert keeps its message without booking again.
 */
package com.dranerel.android.moneytracker.trail.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.ReminderList;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;
import com.dranerel.android.moneytracker.trail.db.Reminder;

@RunWith(RobolectricTestRunner.class)
public class ScheduledActivityTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000.
	 */
	private static final long DAY = 86400000L;
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void booksMonthlyReminderDueTodayMovesItAMonthAndListsIt() {
		// Type 3, the monthly type, due today and set to add an expenditure.
		long rent = reminder("Landlord", 3, today(0), 2, Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
		ScheduledActivity alert = Robolectric.buildActivity(ScheduledActivity.class).setup().get();

		Cursor p = query(Payment.CONTENT_URI);
		assertEquals(1, p.getCount());
		// Booked as a cleared debit for the reminder's 12.5, dated on the payment date.
		assertEquals(Utils.DEBIT, p.getInt(p.getColumnIndex(Payment.TYPE)));
		assertEquals(today(0), p.getLong(p.getColumnIndex(Payment.PAYMENT_DATE)));
		assertEquals(12.5, p.getDouble(p.getColumnIndex(Payment.AMOUNT)), 0);
		assertEquals(Utils.PAYMENT_STATUS_CLEARED, p.getInt(p.getColumnIndex(Payment.STATUS)));
		// The contact name becomes a new contact, and the payment's CONTACT_ID must equal that
		// contact's first column.
		Cursor contact = query(Contact.CONTENT_URI);
		assertEquals("Landlord", contact.getString(contact.getColumnIndex(Contact.CONTACT_NAME)));
		assertEquals(contact.getLong(0), p.getLong(p.getColumnIndex(Payment.CONTACT_ID)));
		long next = sameDayNextMonth();
		// The payment date moves to the same day next month, and the reminder date to one day
		// before it.
		assertDates(rent, next, next - DAY);

		String message = ((TextView) alert.findViewById(R.id.tvmessagedialogtext)).getText().toString();
		assertTrue(message, message.contains("Landlord"));
		assertFalse(alert.isFinishing());
		// The yes button opens the reminder list and closes the alert.
		alert.findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(ReminderList.class.getName(),
				shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
		assertTrue(alert.isFinishing());
	}

	@Test
	public void movesWeeklyMonthlyYearlyToTheirNextDatesAndBooksRevenue() {
		TimeZone saved = TimeZone.getDefault();
		// A zone whose clocks go back on 2 November 2025, inside the weekly reminder's week.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			long gym = reminder("Gym", 2, date(2025, 9, 29), 2, Utils.REMINDER_ADD_TO_PAYMENT_REVENUE);
			long rent = reminder("Rent", 3, date(2025, 11, 15), 3, Utils.REMINDER_ADD_TO_PAYMENT_NO);
			long salary = reminder("Salary", 3, date(2026, 0, 31), 3, Utils.REMINDER_ADD_TO_PAYMENT_NO);
			long cover = reminder("Insurance", 4, today(0), 1, Utils.REMINDER_ADD_TO_PAYMENT_NO);
			long gift = reminder("Gift", 1, today(0), 2, Utils.REMINDER_ADD_TO_PAYMENT_REVENUE);
			ScheduledActivity alert = Robolectric.buildActivity(ScheduledActivity.class).setup().get();

			// Gym moves seven calendar days, from 29 October to 5 November at local midnight.
			// Because of the clock change, that is 7 days and one hour. A weekly reminder date
			// equals its payment date.
			assertDates(gym, date(2025, 10, 5), date(2025, 10, 5));
			// Rent rolls over the year end, from 15 December 2025 to 15 January 2026.
			assertDates(rent, date(2026, 0, 15), date(2026, 0, 15) - DAY);
			// A month shorter than the reminder's day takes its last day, so February is not skipped.
			assertDates(salary, date(2026, 1, 28), date(2026, 1, 28) - DAY);
			DateSerializer now = new DateSerializer();
			long nextYear = date(now.getYear() + 1, now.getMonth(), now.getDay());
			// The yearly one moves a year and is reminded two days early.
			assertDates(cover, nextYear, nextYear - 2 * DAY);
			// A once reminder keeps its dates after booking.
			assertDates(gift, today(0), today(0));
			Cursor p = query(Payment.CONTENT_URI);
			// Only Gym and Gift add to payments, both as revenue, so there are two credits.
			assertEquals(2, p.getCount());
			do {
				assertEquals(Utils.CREDIT, p.getInt(p.getColumnIndex(Payment.TYPE)));
			} while (p.moveToNext());
			// "No reminder" keeps the yearly one out of the message, yet it is moved on.
			String message = ((TextView) alert.findViewById(R.id.tvmessagedialogtext)).getText().toString();
			assertTrue(message, message.contains("Gym") && message.contains("Rent") && message.contains("Gift"));
			assertFalse(message, message.contains("Insurance"));
		} finally {
			// Restores the default zone so later tests run in their own.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void recreatedAlertKeepsItsMessageAndBooksNothingTwice() {
		reminder("Plumber", 1, today(0), 2, Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
		long rent = reminder("Landlord", 3, today(0), 2, Utils.REMINDER_ADD_TO_PAYMENT_NO);
		ActivityController<ScheduledActivity> controller = Robolectric.buildActivity(ScheduledActivity.class).setup();
		// recreate() destroys and rebuilds the alert. The rebuilt one must keep the message
		// without processing reminders again, or a second payment or a two-month move would show.
		controller.recreate();

		assertEquals(1, query(Payment.CONTENT_URI).getCount());
		long next = sameDayNextMonth();
		assertDates(rent, next, next - DAY);
		ScheduledActivity alert = controller.get();
		String message = ((TextView) alert.findViewById(R.id.tvmessagedialogtext)).getText().toString();
		assertTrue(message, message.contains("Plumber") && message.contains("Landlord"));
		assertFalse(alert.isFinishing());
	}

	@Test
	public void onceReminderDueTomorrowIsNotDueSoTheAlertClosesAtOnce() {
		// Once type, due tomorrow.
		long dentist = reminder("Dentist", 1, today(1), 2, Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
		ScheduledActivity alert = Robolectric.buildActivity(ScheduledActivity.class).setup().get();
		// Nothing is due, so the alert finishes during setup, books nothing and leaves the dates
		// as they were.
		assertTrue(alert.isFinishing());
		assertEquals(0, query(Payment.CONTENT_URI).getCount());
		assertDates(dentist, today(1), today(1));
	}

	private long reminder(String name, int type, long paid, int before, int addToPayment) {
		ContentValues v = new ContentValues();
		v.put(Reminder.ACCOUNT_ID, 1);
		v.put(Reminder.CONTACT_NAME, name);
		v.put(Reminder.AMOUNT, 12.5);
		v.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		v.put(Reminder.REMIND_TYPE, type);
		v.put(Reminder.REMIND_BEFORE, before);
		v.put(Reminder.IS_ADD_TO_PAYMENT, addToPayment);
		v.put(Reminder.PAYMENT_DATE, paid);
		// The reminder date is computed from the type and payment date as the app would, so only
		// the processing under test changes it.
		v.put(Reminder.REMINDER_DATE, Utils.calculateNextReminderDate(type, paid));
		return ContentUris.parseId(resolver.insert(Reminder.CONTENT_URI, v));
	}

	private void assertDates(long reminderId, long paymentDate, long reminderDate) {
		Cursor c = query(ContentUris.withAppendedId(Reminder.CONTENT_URI, reminderId));
		assertEquals(paymentDate, c.getLong(c.getColumnIndex(Reminder.PAYMENT_DATE)));
		assertEquals(reminderDate, c.getLong(c.getColumnIndex(Reminder.REMINDER_DATE)));
	}

	/** Today's day next month (January after December), or that month's last day when it is shorter. */
	private static long sameDayNextMonth() {
		DateSerializer now = new DateSerializer();
		// Day 0 of the month after next rolls back to the last day of next month. For example, on
		// 31 January this builds month 2, day 0, which is 28 or 29 February, so the result is that
		// day rather than 31.
		int lastDay = new DateSerializer(now.getYear(), now.getMonth() + 2, 0, 0, 0).getDay();
		return date(now.getYear(), now.getMonth() + 1, Math.min(now.getDay(), lastDay));
	}

	private static long today(int plusDays) {
		DateSerializer now = new DateSerializer();
		// A day past the month's end rolls into the next month, as DateSerializer allows.
		return date(now.getYear(), now.getMonth(), now.getDay() + plusDays);
	}

	private static long date(int year, int month, int day) {
		// Local midnight on that date.
		return new DateSerializer(year, month, day, 0, 0).getSerializedDate();
	}

	private Cursor query(android.net.Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		// Moved to the first row so single-row asserts can read columns directly.
		c.moveToFirst();
		return c;
	}
}
