/*
 * Seeds the content provider with accounts, categories, payments and budgets, then reaches
 * ViewTransaction from the account, category and budget screens and compares its title and row
 * titles with expected lists. Rows are inserted straight through the content resolver, and screens
 * are opened with an "_id" string extra. Each navigation step builds a new activity from the
 * intent the previous screen started. The expected lists assume that an account with id 1, titled
 * "Cash", exists before any inserts.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.add.AddAccount;
import com.dranerel.android.moneytracker.trail.add.AddBudget;
import com.dranerel.android.moneytracker.trail.add.AddCategory;
import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Budget;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransactionTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads pairs as alternating column name and value and stores every value as its string form.
	 * The array must have even length, or pairs[i + 1] throws. Returns the id parsed from the
	 * inserted row's URI.
	 */
	private long insert(Uri uri, Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], "" + pairs[i + 1]);
		}
		return ContentUris.parseId(context.getContentResolver().insert(uri, v));
	}

	/**
	 * Every payment has amount "1". Tests pass category 0 for payments that must stay out of a
	 * category or budget view.
	 */
	private long pay(int type, String contact, long account, long category, long date) {
		return insert(Payment.CONTENT_URI, Payment.TYPE, type, Payment.ACCOUNT_ID, account, Payment.CONTACT_NAME, contact,
				Payment.CATERGORY_ID, category, Payment.AMOUNT, "1", Payment.PAYMENT_DATE, date);
	}

	private static <T extends Activity> T open(Class<T> type, String id) {
		return Robolectric.buildActivity(type, new Intent().putExtra("_id", id)).setup().get();
	}

	/**
	 * getNextStartedActivity hands over each started intent only once, so a screen's launch can be
	 * followed a single time. Building from that intent keeps its extras.
	 */
	private static ViewTransaction next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ViewTransaction.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ViewTransaction.class, intent).setup().get();
	}

	/** The screen's title followed by the sorted titles of its rows. */
	private static List<String> shown(ViewTransaction screen) {
		ListView lv = screen.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_title)).getText().toString());
		}
		// Sorting makes the check independent of the adapter's order. The title is inserted after
		// sorting so it stays first.
		Collections.sort(rows);
		rows.add(0, ((TextView) screen.findViewById(R.id.title)).getText().toString());
		return rows;
	}

	@Test
	public void showsAnAccountsPaymentsAndTransfersAndOpensATappedOne() {
		long today = new DateSerializer().getSerializedDate();
		long bank = insert(Account.CONTENT_URI, Account.ACCOUNT_NAME, "Bank");
		// Bob and Ann go to account 1 and Cid to Bank, and the transfer runs from Bank into
		// account 1. So account 1's view must list Ann, Bob and the transfer titled "Bank to
		// Cash", but not Cid.
		pay(Utils.DEBIT, "Bob", 1, 0, today);
		long ann = pay(Utils.CREDIT, "Ann", 1, 0, today);
		pay(Utils.DEBIT, "Cid", bank, 0, today);
		insert(Payment.CONTENT_URI, Payment.TYPE, Utils.ACCOUNT_TRANSFER, Payment.SOURCE_ACCOUNT_ID, bank,
				Payment.DESTINATION_ACCOUNT_ID, 1, Payment.AMOUNT, "2", Payment.PAYMENT_DATE, today);

		AddAccount cash = open(AddAccount.class, "1");
		cash.findViewById(R.id.account_transfer).performClick();
		ListView popup = (ListView) shadowOf(cash.getApplication()).getLatestPopupWindow().getContentView();
		// Position 2 of the overflow is the view-transactions entry, matching the label order
		// AddAccountTest checks.
		popup.performItemClick(popup.getAdapter().getView(2, null, popup), 2, 2);
		ViewTransaction screen = next(cash);
		assertEquals(Arrays.asList("Cash", "Ann", "Bank to Cash", "Bob"), shown(screen));

		ListView lv = screen.getListView();
		// Ann's row is found by id among the first three rows because the adapter order is not
		// asserted. It falls to 2 when neither of the first two rows matches.
		int row = lv.getAdapter().getItemId(0) == ann ? 0 : lv.getAdapter().getItemId(1) == ann ? 1 : 2;
		lv.performItemClick(null, row, ann);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddPayment.class.getName(), edit.getComponent().getClassName());
		// Tapping a payment opens AddPayment with its id and its type as strings.
		assertEquals("" + ann, edit.getStringExtra("_id"));
		assertEquals("" + Utils.CREDIT, edit.getStringExtra(Utils.PAYMENT_TYPE_KEY));
	}

	@Test
	public void showsACategorysPaymentsOpenedFromAddCategory() {
		long today = new DateSerializer().getSerializedDate();
		long food = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Food", Category.CATERGORY_TYPE,
				Utils.CATEGORY_TYPE_GLOBAL);
		pay(Utils.DEBIT, "Bob", 1, food, today);
		pay(Utils.CREDIT, "Ann", 1, food, today);
		// Cid has no category, so the Food view lists Ann and Bob, credit and debit alike.
		pay(Utils.DEBIT, "Cid", 1, 0, today);
		AddCategory category = open(AddCategory.class, "" + food);
		shadowOf(category).clickMenuItem(R.id.menu_view_trans);
		assertEquals(Arrays.asList("Food", "Ann", "Bob"), shown(next(category)));
	}

	@Test
	public void showsTheDebitsOfABudgetsPeriodOpenedFromAddBudgetAndBudgetList() {
		DateSerializer now = new DateSerializer();
		// Today is pinned to the first of the current month and Dan's debit to the fifteenth of
		// the previous month, so the monthly budget puts them in different periods.
		long today = new DateSerializer(now.getYear(), now.getMonth(), 1, 0, 0).getSerializedDate();
		long lastMonth = new DateSerializer(now.getYear(), now.getMonth() - 1, 15, 0, 0).getSerializedDate();
		long food = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Food");
		pay(Utils.DEBIT, "Bob", 1, food, today);
		pay(Utils.CREDIT, "Ann", 1, food, today);
		pay(Utils.DEBIT, "Cid", 1, 0, today);
		pay(Utils.DEBIT, "Dan", 1, food, lastMonth);
		long budget = insert(Budget.CONTENT_URI, Budget.TYPE, Utils.BUDGET_TYPE_CATEGORY, Budget.TYPE_ID, food,
				Budget.AMOUNT, "100", Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);

		AddBudget edit = open(AddBudget.class, "" + budget);
		shadowOf(edit).clickMenuItem(R.id.menu_view_trans);
		// The current period shows only Bob: Ann is a credit, Cid has another category and Dan
		// falls in last month.
		assertEquals(Arrays.asList("Food", "Bob"), shown(next(edit)));

		BudgetList list = Robolectric.buildActivity(BudgetList.class,
				new Intent().putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_MONTHLY)).setup().get();
		// Previous steps the list back one period, so the budget row there covers Dan's month.
		list.findViewById(R.id.previous).performClick();
		final View row = list.getListView().getAdapter().getView(0, null, list.getListView());
		// onContextItemSelected reads the row from the menu info, so a RoboMenuItem supplies an
		// AdapterContextMenuInfo carrying the budget's id.
		list.onContextItemSelected(new RoboMenuItem(R.id.context_view_trans) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, budget);
			}
		});
		assertEquals(Arrays.asList("Food", "Dan"), shown(next(list)));
	}
}
