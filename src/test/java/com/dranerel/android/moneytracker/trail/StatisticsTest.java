/*
 * Each test starts from a MainActivity built per instance, reaches the screen under test through
 * the intent that main starts, and reads the HTML that screen loads into its summary WebView.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

/**
 * Statistics and Help, the two screens that show HTML in the summary layout.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	private void pay(int type, long category, String amount, int monthsAgo) {
		DateSerializer now = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, type);
		values.put(Payment.ACCOUNT_ID, 1);
		values.put(Payment.CATERGORY_ID, category);
		values.put(Payment.AMOUNT, amount);
		// Dates each payment at midnight on the first day of the month monthsAgo months back.
		values.put(Payment.PAYMENT_DATE, new DateSerializer(now.getYear(), now.getMonth() - monthsAgo, 1, 0, 0).getSerializedDate());
		main.getContentResolver().insert(Payment.CONTENT_URI, values);
	}

	private static String shownHtml(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.summary)).getLastLoadDataWithBaseURL().data;
	}

	private <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private String row(String name, String amount) {
		// The exact fragment of one table row: the end of the name cell followed by the amount
		// cell, formatted in the current currency.
		return name + "</td><td class='col'><p dir=\"ltr\">" + Preferences.getFormattedCurrency(main, amount) + "</p>";
	}

	@Test
	public void statisticsShowsThisMonthsExpenditurePerCategoryAndWithoutCategory() {
		ContentValues food = new ContentValues();
		food.put(Category.CATERGORY_NAME, "Food & drink");
		food.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_EXPENDITURE);
		long foodId = ContentUris.parseId(main.getContentResolver().insert(Category.CONTENT_URI, food));
		// Only this month's debits count: the 100 from last month and the 50 credit are left out,
		// leaving 12.5 for the category.
		pay(Utils.DEBIT, foodId, "12.5", 0);
		pay(Utils.DEBIT, foodId, "100", 1);
		pay(Utils.CREDIT, foodId, "50", 0);
		// Category 0 and category 999, which has no category row, both land under the no-category
		// line, summed to 7 + 3 = 10.
		pay(Utils.DEBIT, 0, "7", 0);
		pay(Utils.DEBIT, 999, "3", 0);

		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Clicks the grid item at position 7 of the main screen; next() confirms that it starts
		// Statistics.
		grid.performItemClick(null, 7, 7);
		String html = shownHtml(next(Statistics.class));
		// The category name appears HTML-escaped, so & is written &amp;.
		assertTrue(html, html.contains(row("Food &amp; drink", "12.5")));
		assertTrue(html, html.contains(row(main.getString(R.string.no_category), "10")));
	}

	@Test
	public void helpOpensFromTheOptionsMenuAndShowsItsText() {
		shadowOf(main).clickMenuItem(R.id.menu_help);
		// Help's page must be the help_text string exactly.
		assertEquals(main.getString(R.string.help_text), shownHtml(next(Help.class)));
	}
}
