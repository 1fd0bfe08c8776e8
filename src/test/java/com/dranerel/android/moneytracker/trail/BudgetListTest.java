/*
 * Robolectric tests of the budget screen reached from the main grid. Each test seeds a category, a
 * budget and debits through the app's content provider, opens a BudgetList from the tab host's
 * intent, and reads the rendered rows and period label. They cover the four duration tabs and the
 * Add intent, stepping through periods, the three-decimal total, whole-day steps across clock
 * changes, and the row click and context menu.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.add.AddBudget;
import com.dranerel.android.moneytracker.trail.db.Budget;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class BudgetListTest {

	/**
	 * Tab tags; tab i carries duration i + 1, as the tests assert.
	 */
	private static final String[] TABS = { "Daily", "Weekly", "Monthly", "Yearly" };
	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens Budget from the main screen's grid. */
	private BudgetListTab openTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Grid position 6 opens the budget tabs; the started intent is replayed to build
		// BudgetListTab.
		grid.performItemClick(grid.getChildAt(6), 6, 6);
		return Robolectric.buildActivity(BudgetListTab.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The BudgetList the tab shows (Robolectric's TabHost keeps the tab's intent only). */
	private BudgetList openList(BudgetListTab tabs, String tag) {
		TabHost host = tabs.getTabHost();
		return Robolectric.buildActivity(BudgetList.class, shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent())
				.setup().get();
	}

	/** A "Food" category with a budget of 50 for the duration; 10 spent today, 60 one period (field) before. */
	private long budgetWithSpending(int duration, int field) {
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, "Food");
		values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_EXPENDITURE);
		long food = ContentUris.parseId(context.getContentResolver().insert(Category.CONTENT_URI, values));
		values = new ContentValues();
		values.put(Budget.TYPE, Utils.BUDGET_TYPE_CATEGORY);
		values.put(Budget.TYPE_ID, food);
		values.put(Budget.AMOUNT, "50");
		values.put(Budget.DURATION, duration);
		values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_TRUE);
		long id = ContentUris.parseId(context.getContentResolver().insert(Budget.CONTENT_URI, values));
		// back 0 is today at 00:00 with 10; back 1 steps one field unit earlier with 60, e.g.
		// WEEK_OF_YEAR gives the same weekday a week ago.
		for (int back = 0; back < 2; back++) {
			Calendar day = Calendar.getInstance();
			day.add(field, -back);
			values = new ContentValues();
			values.put(Payment.TYPE, Utils.DEBIT);
			values.put(Payment.CATERGORY_ID, food);
			values.put(Payment.AMOUNT, back == 0 ? "10" : "60");
			// Midnight of the day, so the payment lies inside that day's half-open period.
			values.put(Payment.PAYMENT_DATE, new DateSerializer(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
					day.get(Calendar.DAY_OF_MONTH), 0, 0).getSerializedDate());
			context.getContentResolver().insert(Payment.CONTENT_URI, values);
		}
		return id;
	}

	private String money(String amount) {
		return Preferences.getFormattedCurrency(context, amount);
	}

	/** Checks the single row: spent/amount, progress and what remains (debit colour when overspent). */
	private void assertRow(BudgetList list, String spent, int progress, String remaining, int colour) {
		// Runs pending main-thread work so the list holds its rows before they are read.
		ShadowLooper.idleMainLooper();
		ListView rows = list.getListView();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Food", ((TextView) rows.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
		assertEquals(money(spent) + "/" + money("50"),
				((TextView) rows.getChildAt(0).findViewById(R.id.summary)).getText().toString());
		// Worked values used below: 10 of 50 gives 20, 60 of 50 gives 100, and nothing spent gives
		// 0.
		assertEquals(progress, ((ProgressBar) rows.getChildAt(0).findViewById(R.id.progress)).getProgress());
		TextView left = (TextView) rows.getChildAt(0).findViewById(R.id.amount);
		// Remaining is shown unsigned: 40 when 10 of 50 is spent, 10 when 60 is.
		assertEquals(money(remaining), left.getText().toString());
		// Credit colour within the budget, debit colour once over it.
		assertEquals(context.getResources().getColor(colour), left.getCurrentTextColor());
	}

	private String label(BudgetList list) {
		return ((TextView) list.findViewById(R.id.dateTextView)).getText().toString();
	}

	/** Long-presses the row and picks the context menu item at index. */
	private void contextItem(BudgetList list, int index) {
		list.getListView().getChildAt(0).performLongClick();
		// The long press shows the context menu as the latest dialog; the indexes used are 0 edit,
		// 1 delete, 2 view transactions.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(index);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void mainScreenOpensFourDurationTabsAndAddTakesTheShownOne() {
		BudgetListTab tabs = openTabs();
		for (int i = 0; i < TABS.length; i++) {
			Intent content = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(TABS[i])).getContentAsIntent();
			assertEquals(BudgetList.class.getName(), content.getComponent().getClassName());
			// Durations travel as the strings "1" to "4", daily to yearly.
			assertEquals("" + (i + 1), content.getStringExtra(Budget.DURATION));
			tabs.getTabHost().setCurrentTab(i);
			// Add on the shown tab must open AddBudget with that tab's duration.
			tabs.findViewById(R.id.add_to_list).performClick();
			Intent add = shadowOf(tabs).getNextStartedActivity();
			assertEquals(AddBudget.class.getName(), add.getComponent().getClassName());
			assertEquals("" + (i + 1), add.getStringExtra(Budget.DURATION));
		}
	}

	@Test
	public void previousAndNextMoveTheShownPeriodAndTheSpentFollows() {
		// The Calendar field that steps back one period for each tab, in TABS order.
		int[] fields = { Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR };
		BudgetListTab tabs = openTabs();
		BudgetList[] lists = new BudgetList[TABS.length];
		for (int i = 0; i < TABS.length; i++) {
			// Each call adds a new Food category, so each budget's debits are its own; assertRow
			// then expects one row per list, the budget of that tab's duration.
			budgetWithSpending(i + 1, fields[i]);
			lists[i] = openList(tabs, TABS[i]);
		}
		// The four tabs' lists stay open side by side; each moves its own period, yearly first.
		for (int i = TABS.length - 1; i >= 0; i--) {
			BudgetList list = lists[i];
			String shown = label(list);
			// This period: today's 10 of 50.
			assertRow(list, "10", 20, "40", R.color.credit);

			list.findViewById(R.id.previous).performClick();
			String previous = label(list);
			assertNotEquals(shown, previous);
			// The previous period holds only the 60: over by 10, a full bar, debit colour.
			assertRow(list, "60", 100, "10", R.color.debit);

			list.findViewById(R.id.next).performClick();
			// Next returns exactly to the first label, then one more step reaches an empty period.
			assertEquals(shown, label(list));
			list.findViewById(R.id.next).performClick();
			assertNotEquals(shown, label(list));
			assertNotEquals(previous, label(list));
			assertRow(list, "0", 0, "50", R.color.credit);
		}
	}

	@Test
	public void overspentByAThousandthShowsThatThousandth() {
		budgetWithSpending(1, Calendar.DAY_OF_MONTH);
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, Utils.DEBIT);
		// The Food from budgetWithSpending is this test's first category row, so id 1 is that
		// category.
		values.put(Payment.CATERGORY_ID, 1);
		values.put(Payment.AMOUNT, "40.001");
		DateSerializer now = new DateSerializer();
		values.put(Payment.PAYMENT_DATE, new DateSerializer(now.getYear(), now.getMonth(), now.getDay(), 0, 0).getSerializedDate());
		context.getContentResolver().insert(Payment.CONTENT_URI, values);
		// 10 + 40.001 = 50.001 spent against 50, so being 0.001 over must survive the
		// three-decimal rounding and show in debit colour.
		assertRow(openList(openTabs(), TABS[0]), "50.001", 100, "0.001", R.color.debit);
	}

	@Test
	public void dayAndWeekStepsAndTheWeekLabelKeepWholeDaysAcrossClockChanges() {
		TimeZone zone = TimeZone.getDefault();
		// The dates stepped across below sit next to this zone's clock changes, where a day lasts
		// 23 or 25 hours, so each step must still move exactly one calendar date.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			BudgetListTab tabs = openTabs();
			BudgetList daily = openList(tabs, "Daily");
			// The fields are set directly; the button click then works from them.
			daily.year = 2026;
			daily.month = Calendar.MARCH;
			daily.date = 9;
			daily.findViewById(R.id.previous).performClick();
			// The label is day - month (1-based) - year.
			assertEquals("8 - 3 - 2026", label(daily));
			daily.year = 2027;
			daily.month = Calendar.NOVEMBER;
			daily.date = 7;
			daily.findViewById(R.id.next).performClick();
			assertEquals("8 - 11 - 2027", label(daily));

			BudgetList weekly = openList(tabs, "Weekly");
			weekly.year = 2026;
			weekly.month = Calendar.NOVEMBER;
			weekly.date = 1;
			// No click here, so the list is refreshed directly to show the set week.
			weekly.updateListContent();
			// Weekly labels span the first to the seventh day; next and previous must keep whole
			// seven-day weeks.
			assertEquals("1 - 11 - 2026 to 7 - 11 - 2026", label(weekly));
			weekly.findViewById(R.id.next).performClick();
			assertEquals("8 - 11 - 2026 to 14 - 11 - 2026", label(weekly));
			weekly.findViewById(R.id.previous).performClick();
			assertEquals("1 - 11 - 2026 to 7 - 11 - 2026", label(weekly));
		} finally {
			// Restores the zone so the other tests run in the original default.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void rowOpensItsBudgetAndItsContextMenuEditsViewsTransactionsAndDeletes() {
		// Spending of 10 this month and 60 last month.
		long id = budgetWithSpending(Utils.BUDGET_DURATION_MONTHLY, Calendar.MONTH);
		BudgetList list = openList(openTabs(), "Monthly");
		ShadowLooper.idleMainLooper();
		ListView rows = list.getListView();
		// A row click opens AddBudget with the row's id as a string "_id" extra.
		rows.performItemClick(rows.getChildAt(0), 0, id);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(AddBudget.class.getName(), edit.getComponent().getClassName());
		assertEquals("" + id, edit.getStringExtra("_id"));

		contextItem(list, 0);
		edit = shadowOf(list).getNextStartedActivity();
		assertEquals(AddBudget.class.getName(), edit.getComponent().getClassName());
		assertEquals("" + id, edit.getStringExtra("_id"));

		// View transactions passes the budget id under Budget.TYPE; the list then shows only this
		// month's payment, not last month's 60.
		contextItem(list, 2);
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals("" + id, view.getStringExtra(Budget.TYPE));
		ViewTransaction transactions = Robolectric.buildActivity(ViewTransaction.class, view).setup().get();
		assertEquals(1, transactions.getListView().getAdapter().getCount());

		// Delete empties both the adapter and the budget table.
		contextItem(list, 1);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, context.getContentResolver().query(Budget.CONTENT_URI, null, null, null, null).getCount());
	}
}
