/*
 * Tests the payments list: which payments appear for a type, how rows are grouped and summed, and
 * which editor a tapped row opens. Helpers insert rows through the content resolver, open the list
 * with a type extra, and flatten the expandable adapter into strings of the form "title amount
 * [sorted child titles]". The group-by choice is a shared preference, so it must be written before
 * the list is opened.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.add.AccountTransfer;
import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class PaymentsListTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Takes alternating key and value arguments and stores every value as a string. An odd number
	 * of arguments would overrun the array.
	 */
	private long insert(Uri uri, Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], "" + pairs[i + 1]);
		}
		return ContentUris.parseId(context.getContentResolver().insert(uri, v));
	}

	private long pay(int type, String contact, long category, int mode, int status, String amount, int day) {
		// Every payment uses account 1. A day in month 2 here is formatted as month 3 in the
		// expected titles.
		return insert(Payment.CONTENT_URI, Payment.TYPE, type, Payment.ACCOUNT_ID, 1, Payment.CONTACT_NAME, contact,
				Payment.CATERGORY_ID, category, Payment.PAYMENT_MODE, mode, Payment.STATUS, status, Payment.AMOUNT, amount,
				Payment.PAYMENT_DATE, new DateSerializer(2024, 2, day, 0, 0).getSerializedDate());
	}

	private PaymentsList open(int type) {
		return Robolectric.buildActivity(PaymentsList.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + type)).setup().get();
	}

	/**
	 * Reads the text of a child view found by id.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Each group as "title amount [child titles, sorted]", in the order the list shows them. */
	private static List<String> groups(PaymentsList list) {
		ExpandableListView lv = list.getExpandableListView();
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		// Group and child views are built straight from the adapter. Children are sorted so that
		// the checks do not depend on row order within a group.
		for (int g = 0; g < a.getGroupCount(); g++) {
			View header = a.getGroupView(g, true, null, lv);
			List<String> children = new ArrayList<String>();
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				children.add(text(a.getChildView(g, c, false, null, lv), R.id.item_title));
			}
			Collections.sort(children);
			groups.add(text(header, R.id.item_title) + " " + text(header, R.id.amount) + " " + children);
		}
		return groups;
	}

	private String money(String amount) {
		return Preferences.getFormattedCurrency(context, amount);
	}

	private void groupBy(int groupBy) {
		// `commit()` writes synchronously, so the list opened next reads the new grouping. The
		// value is stored as a string.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.preference_group_by), "" + groupBy).commit();
	}

	@Test
	public void listsExpenditureByDateWithTransfersApartAndOpensATappedRow() {
		long bank = insert(Account.CONTENT_URI, Account.ACCOUNT_NAME, "Bank");
		// Bob and Ann on day 2 sum to 10 + 5.5 = 15.5, and Cid alone on day 1 gives 7. Dan's
		// credit must not appear in the expenditure list.
		long bob = pay(Utils.DEBIT, "Bob", 0, 1, 1, "10", 2);
		pay(Utils.DEBIT, "Ann", 0, 1, 1, "5.5", 2);
		pay(Utils.DEBIT, "Cid", 0, 1, 1, "7", 1);
		pay(Utils.CREDIT, "Dan", 0, 1, 1, "100", 2);
		long transfer = insert(Payment.CONTENT_URI, Payment.TYPE, Utils.ACCOUNT_TRANSFER, Payment.SOURCE_ACCOUNT_ID, 1,
				Payment.DESTINATION_ACCOUNT_ID, bank, Payment.AMOUNT, "20", Payment.PAYMENT_DATE,
				new DateSerializer(2024, 2, 3, 0, 0).getSerializedDate());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Grid cell 1 opens the expenditure list.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		PaymentsList list = Robolectric.buildActivity(PaymentsList.class, intent).setup().get();
		assertEquals(list.getString(R.string.expenditure), text(list.getWindow().getDecorView(), R.id.title));
		// Transfers form their own first group with an empty amount, hence the two spaces. Its
		// child reads "source to destination". Date groups follow, newest first.
		assertEquals(java.util.Arrays.asList(
				list.getString(R.string.account_transfer) + "  [Cash to Bank]",
				Preferences.getFormattedDate(list, 2024, 3, 2) + " " + money("15.5") + " [Ann, Bob]",
				Preferences.getFormattedDate(list, 2024, 3, 1) + " " + money("7") + " [Cid]"), groups(list));

		ExpandableListView lv = list.getExpandableListView();
		// Flat position of group 1's first child, which the test expects to be Bob's row because
		// the click must carry Bob's id.
		int bobRow = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		lv.performItemClick(null, bobRow, lv.getExpandableListAdapter().getChildId(1, 0));
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(AddPayment.class.getName(), edit.getComponent().getClassName());
		assertEquals("" + bob, edit.getStringExtra("_id"));
		// Tapping the transfer row first starts `AddPayment`. Building that screen from the intent
		// makes it hand over to `AccountTransfer` with the same `_id`.
		lv.performItemClick(null, 1, lv.getExpandableListAdapter().getChildId(0, 0));
		AddPayment handOver = Robolectric.buildActivity(AddPayment.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		Intent opened = shadowOf(handOver).getNextStartedActivity();
		assertEquals(AccountTransfer.class.getName(), opened.getComponent().getClassName());
		assertEquals("" + transfer, opened.getStringExtra("_id"));
	}

	@Test
	public void groupsByTheChosenPreferenceWithEveryRowUnderItsGroup() {
		long food = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Food");
		long gone = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Gone");
		pay(Utils.CREDIT, "Ann", gone, Utils.PAYMENT_MODE_CASH, Utils.PAYMENT_STATUS_CLEARED, "1", 1);
		pay(Utils.CREDIT, "Ann", gone, Utils.PAYMENT_MODE_CHEQUE, Utils.PAYMENT_STATUS_VOID, "2", 2);
		pay(Utils.CREDIT, "Bob", food, Utils.PAYMENT_MODE_CASH, Utils.PAYMENT_STATUS_CLEARED, "4", 3);
		pay(Utils.CREDIT, "Cid", 0, Utils.PAYMENT_MODE_CHEQUE, Utils.PAYMENT_STATUS_CLEARED, "8", 4);
		// Deleting "Gone" after it is referenced puts those two payments under "no category"
		// together with Cid's category 0, giving 1 + 2 + 8 = 11.
		context.getContentResolver().delete(ContentUris.withAppendedId(Category.CONTENT_URI, gone), null, null);

		groupBy(Utils.GROUPBY_CATEGORY);
		String none = context.getString(R.string.no_category);
		assertEquals(java.util.Arrays.asList(none + " " + money("11") + " [Ann, Ann, Cid]", "Food " + money("4") + " [Bob]"),
				groups(open(Utils.CREDIT)));
		groupBy(Utils.GROUPBY_CONTACT);
		// By contact: Ann has 1 + 2 = 3.
		assertEquals(java.util.Arrays.asList("Ann " + money("3") + " [Ann, Ann]", "Bob " + money("4") + " [Bob]",
				"Cid " + money("8") + " [Cid]"), groups(open(Utils.CREDIT)));
		groupBy(Utils.GROUPBY_PAYMENT_MODE);
		// By mode: cash is 1 + 4 = 5, and cheque is 2 + 8 = 10.
		assertEquals(java.util.Arrays.asList(context.getString(R.string.cash) + " " + money("5") + " [Ann, Bob]",
				context.getString(R.string.cheque) + " " + money("10") + " [Ann, Cid]"), groups(open(Utils.CREDIT)));
		groupBy(Utils.GROUPBY_PAYMENT_STATUS);
		// By status: cleared is 1 + 4 + 8 = 13, and void is 2.
		assertEquals(java.util.Arrays.asList(context.getString(R.string.cleared_status) + " " + money("13") + " [Ann, Bob, Cid]",
				context.getString(R.string.void_status) + " " + money("2") + " [Ann]"), groups(open(Utils.CREDIT)));
	}
}
