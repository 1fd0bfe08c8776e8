/*
 * Checks the totals that QuickSummary and YearSummary show against totals computed here from the
 * same inserted payments. There are four ranges: today, the Sunday-to-Saturday week, this month
 * and this year. For each range the test puts a credit on each edge and a debit just outside each
 * edge, records every payment in payments, and then parses the HTML table each screen loads into
 * its WebView. Because the ranges overlap, expected sums come from total() over all recorded
 * payments rather than from fixed numbers.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.text.Html;
import android.webkit.WebView;

import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class QuickSummaryTest {

	/**
	 * Each entry is {payment type, serialized date, amount}, one per insert, kept so expected
	 * totals match what the database holds.
	 */
	private final List<long[]> payments = new ArrayList<long[]>();

	@Test
	public void summarisesTodayWeekMonthAndYearCountingPaymentsOnTheEdgesAndOpensYearSummary() {
		Calendar today = Calendar.getInstance();
		Calendar sunday = (Calendar) today.clone();
		// Steps back to this week's Sunday: on a Wednesday DAY_OF_WEEK is 4, so 1 - 4 moves three
		// days back.
		sunday.add(Calendar.DATE, Calendar.SUNDAY - today.get(Calendar.DAY_OF_WEEK));
		Calendar saturday = (Calendar) sunday.clone();
		saturday.add(Calendar.DATE, 6);
		int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH);
		long[][] ranges = { { at(today, 0, 0), at(today, 23, 59) }, { at(sunday, 0, 0), at(saturday, 23, 59) },
				monthRange(year, month), { at(year, 0, 1, 0, 0), at(year, 11, 31, 23, 59) } };
		// Amounts double each time, 2, 4, 8 up to 65536 over the sixteen payments, so every
		// payment adds a different power of two and a wrong inclusion or exclusion changes the
		// sum.
		long amount = 1;
		for (long[] range : ranges) {
			pay(Utils.CREDIT, range[0], amount *= 2);
			pay(Utils.CREDIT, range[1], amount *= 2);
			// Debits sit 60000 below the start and above the end, so this range must leave them
			// out even though a wider range may include them.
			pay(Utils.DEBIT, range[0] - 60000, amount *= 2);
			pay(Utils.DEBIT, range[1] + 60000, amount *= 2);
		}

		Activity summary = Robolectric.buildActivity(QuickSummary.class).setup().get();
		List<List<String>> rows = rows(summary);
		// Rows are expected in the order of ranges: today, week, month, year.
		assertEquals(4, rows.size());
		for (int i = 0; i < ranges.length; i++) {
			checkAmounts(summary, rows.get(i), ranges[i]);
		}
		assertEquals("Current Week\n" + sunday.get(Calendar.DATE) + " " + Utils.getMonthShortName(sunday.get(Calendar.MONTH), summary)
				+ " to " + saturday.get(Calendar.DATE) + " "
				+ Utils.getMonthShortName(saturday.get(Calendar.MONTH), summary), rows.get(1).get(0));

		summary.findViewById(R.id.year_summary).performClick();
		Intent intent = shadowOf(summary).getNextStartedActivity();
		assertEquals(YearSummary.class.getName(), intent.getComponent().getClassName());
		Activity yearSummary = Robolectric.buildActivity(YearSummary.class, intent).setup().get();
		rows = rows(yearSummary);
		// Month is zero-based, so YearSummary lists January through the current month, month + 1
		// rows.
		assertEquals(month + 1, rows.size());
		for (int i = 0; i <= month; i++) {
			assertEquals(yearSummary.getString(Utils.getMonthName(i)), rows.get(i).get(0));
			checkAmounts(yearSummary, rows.get(i), monthRange(year, i));
		}
	}

	private void checkAmounts(Activity activity, List<String> row, long[] range) {
		// Column 1 holds the credit total and column 2 the debit total; the double total is turned
		// into text such as 6.0 before formatting.
		assertEquals(Preferences.getFormattedCurrency(activity, total(Utils.CREDIT, range) + ""), row.get(1));
		assertEquals(Preferences.getFormattedCurrency(activity, total(Utils.DEBIT, range) + ""), row.get(2));
	}

	private double total(int type, long[] range) {
		double total = 0;
		for (long[] payment : payments) {
			// Both edges of the range are inclusive.
			if (payment[0] == type && payment[1] >= range[0] && payment[1] <= range[1]) {
				total += payment[2];
			}
		}
		return total;
	}

	/** The cells of each row of the screen's table, as plain text. */
	private static List<List<String>> rows(Activity activity) {
		// Splits the loaded HTML at each row end and keeps only cells with the col class; DOTALL
		// lets a cell span lines, and Html.fromHtml drops inner tags and entities. Rows with no
		// such cell are skipped.
		String html = shadowOf((WebView) activity.findViewById(R.id.summary)).getLastLoadDataWithBaseURL().data;
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String tr : html.split("</tr>")) {
			List<String> cells = new ArrayList<String>();
			Matcher cell = Pattern.compile("<td class='col'>(.*?)</td>", Pattern.DOTALL).matcher(tr);
			while (cell.find()) {
				cells.add(Html.fromHtml(cell.group(1)).toString().trim());
			}
			if (!cells.isEmpty()) {
				rows.add(cells);
			}
		}
		return rows;
	}

	private void pay(int type, long date, long amount) {
		payments.add(new long[] { type, date, amount });
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, type);
		values.put(Payment.AMOUNT, amount);
		values.put(Payment.PAYMENT_DATE, date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Payment.CONTENT_URI, values);
	}

	private static long[] monthRange(int year, int month) {
		Calendar first = Calendar.getInstance();
		first.set(year, month, 1);
		// getActualMaximum gives the month's real length, for example 29 for February 2024, so the
		// range ends on its last day at 23:59.
		return new long[] { at(year, month, 1, 0, 0),
				at(year, month, first.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59) };
	}

	private static long at(Calendar day, int hour, int minute) {
		return at(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), hour, minute);
	}

	private static long at(int year, int month, int day, int hour, int minute) {
		return new DateSerializer(year, month, day, hour, minute).getSerializedDate();
	}
}
