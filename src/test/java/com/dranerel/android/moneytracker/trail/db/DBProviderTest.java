/*
 * Checks the provider's totals: overall revenue and expense, totals within a date range,
 * per-account totals, and spending per budget period for an account, category or contact. Payments
 * go in through the content resolver with midnight dates from DateSerializer, and each expected
 * figure is summed by hand from the rows inserted. A transfer names source and destination
 * accounts instead of one account. It therefore counts in account totals, but not in the overall
 * totals or the category and contact totals.
 */
package com.dranerel.android.moneytracker.trail.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dranerel.android.moneytracker.trail.Utils;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	/**
	 * Amounts go in as strings; category and contact ids are plain numbers, 0 where a test does
	 * not care.
	 */
	private long pay(int type, long account, long category, long contact, String amount, int year, int month, int day) {
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, type);
		values.put(Payment.ACCOUNT_ID, account);
		values.put(Payment.CATERGORY_ID, category);
		values.put(Payment.CONTACT_ID, contact);
		values.put(Payment.AMOUNT, amount);
		values.put(Payment.PAYMENT_DATE, new DateSerializer(year, month, day, 0, 0).getSerializedDate());
		return ContentUris.parseId(resolver.insert(Payment.CONTENT_URI, values));
	}

	/**
	 * A transfer names source and destination accounts in place of ACCOUNT_ID and has no category
	 * or contact.
	 */
	private void transfer(long from, long to, String amount, int year, int month, int day) {
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, Utils.ACCOUNT_TRANSFER);
		values.put(Payment.SOURCE_ACCOUNT_ID, from);
		values.put(Payment.DESTINATION_ACCOUNT_ID, to);
		values.put(Payment.AMOUNT, amount);
		values.put(Payment.PAYMENT_DATE, new DateSerializer(year, month, day, 0, 0).getSerializedDate());
		resolver.insert(Payment.CONTENT_URI, values);
	}

	private long account(String name) {
		ContentValues values = new ContentValues();
		values.put(Account.ACCOUNT_NAME, name);
		return ContentUris.parseId(resolver.insert(Account.CONTENT_URI, values));
	}

	@Test
	public void newDatabaseHasOnlyTheDefaultAccountAndZeroTotals() {
		account("Bank");
		// " LIMIT 1 " is appended to the sort order so only the first account is returned. It must
		// be Cash, which exists before any insert and which the tests use as account id 1.
		Cursor first = resolver.query(Account.CONTENT_URI, null, null, null, Account.DEFAULT_SORT_ORDER + " LIMIT 1 ");
		assertEquals(1, first.getCount());
		first.moveToFirst();
		assertEquals("Cash", first.getString(first.getColumnIndex(Account.ACCOUNT_NAME)));
		first.close();

		assertEquals(0, DBProvider.getTotalRevenue(context), 0);
		assertEquals(0, DBProvider.getTotalExpense(context), 0);
		// 0 to Long.MAX_VALUE covers every stored date.
		assertEquals(0, DBProvider.getTotalRevenueFromDateToDate(context, 0, Long.MAX_VALUE), 0);
		assertEquals(0, DBProvider.getTotalExpenditureFromDateToDate(context, 0, Long.MAX_VALUE), 0);
		assertEquals(0, DBProvider.getAccountTotalRevenue(context, 1), 0);
		assertEquals(0, DBProvider.getAccountTotalExpense(context, 1), 0);
		assertEquals(0, DBProvider.getPeriodTotalExpenditure(context, 1, Utils.BUDGET_DURATION_YEARLY,
				Utils.BUDGET_TYPE_ACCOUNT, 2024, 0, 1), 0);
	}

	@Test
	public void transferMovesAccountTotalsOnlyAndPaymentsGoWithTheirAccount() {
		long bank = account("Bank");
		pay(Utils.CREDIT, 1, 0, 0, "100.50", 2024, 4, 15);
		pay(Utils.DEBIT, bank, 0, 0, "10", 2024, 4, 15);
		// Account 1 gets the 100.50 credit and sends 30 to Bank, which holds the 10 debit.
		transfer(1, bank, "30", 2024, 4, 15);

		// Overall totals ignore the transfer: revenue 100.5 and expense 10. Per account, it counts
		// as expense for the source and revenue for the destination. Account 1 therefore has 100.5
		// in and 30 out, and Bank has 30 in and 10 out.
		assertEquals(100.5, DBProvider.getTotalRevenue(context), 0.001);
		assertEquals(10, DBProvider.getTotalExpense(context), 0.001);
		assertEquals(100.5, DBProvider.getAccountTotalRevenue(context, 1), 0.001);
		assertEquals(30, DBProvider.getAccountTotalExpense(context, 1), 0.001);
		assertEquals(30, DBProvider.getAccountTotalRevenue(context, bank), 0.001);
		assertEquals(10, DBProvider.getAccountTotalExpense(context, bank), 0.001);

		// Deleting Bank also deletes its debit and the transfer, so only the credit remains and
		// account 1 has no expense left.
		resolver.delete(ContentUris.withAppendedId(Account.CONTENT_URI, bank), null, null);
		assertEquals(0, DBProvider.getAccountTotalExpense(context, 1), 0.001);
		assertEquals(0, DBProvider.getTotalExpense(context), 0.001);
		Cursor left = resolver.query(Payment.CONTENT_URI, null, null, null, null);
		assertEquals(1, left.getCount());
		left.close();
	}

	@Test
	public void dateRangeIncludesBothEnds() {
		// Month 4 is May. The range runs from 1 May to 31 May at midnight, so the 1 May credit and
		// the 31 May debit count but the 1 June credit of 4 does not: revenue is 1, not 5.
		pay(Utils.CREDIT, 1, 0, 0, "1", 2024, 4, 1);
		pay(Utils.DEBIT, 1, 0, 0, "2", 2024, 4, 31);
		pay(Utils.CREDIT, 1, 0, 0, "4", 2024, 5, 1);
		long from = new DateSerializer(2024, 4, 1, 0, 0).getSerializedDate();
		long to = new DateSerializer(2024, 4, 31, 0, 0).getSerializedDate();
		assertEquals(1, DBProvider.getTotalRevenueFromDateToDate(context, from, to), 0.001);
		assertEquals(2, DBProvider.getTotalExpenditureFromDateToDate(context, from, to), 0.001);
	}

	@Test
	public void periodTotalsCountDebitsOfTheDayWeekMonthAndYear() {
		// Wednesday 15 May 2024; its week runs from Sunday the 12th to Saturday the 18th.
		pay(Utils.DEBIT, 1, 5, 7, "1", 2024, 4, 15);
		// Excluded from every total: a credit, and a debit from account 2 with category 6 and
		// contact 8.
		pay(Utils.CREDIT, 1, 5, 7, "1000", 2024, 4, 15);
		pay(Utils.DEBIT, 2, 6, 8, "1000", 2024, 4, 15);
		// 12 May is the Sunday that starts the week; 19 May is the next Sunday, so it counts for
		// the month only.
		pay(Utils.DEBIT, 1, 5, 7, "2", 2024, 4, 12);
		pay(Utils.DEBIT, 1, 5, 7, "4", 2024, 4, 19);
		// 1 January counts for the year; 31 December 2023 counts for nothing.
		pay(Utils.DEBIT, 1, 5, 7, "8", 2024, 0, 1);
		pay(Utils.DEBIT, 1, 5, 7, "16", 2023, 11, 31);
		// The transfer on Saturday 18 May counts only in the account total, as expense of account
		// 1.
		transfer(1, 2, "32", 2024, 4, 18);

		int[] durations = { Utils.BUDGET_DURATION_DAILY, Utils.BUDGET_DURATION_WEEKLY,
				Utils.BUDGET_DURATION_MONTHLY, Utils.BUDGET_DURATION_YEARLY };
		// Account 1 gives day 1, week 1+2+32 = 35, month 35+4 = 39 and year 39+8 = 47. Without the
		// transfer, category 5 and contact 7 give 1, 3, 7 and 15.
		double[] account = { 1, 35, 39, 47 };
		double[] categoryOrContact = { 1, 3, 7, 15 };
		for (int i = 0; i < durations.length; i++) {
			assertEquals(account[i], DBProvider.getPeriodTotalExpenditure(context, 1, durations[i],
					Utils.BUDGET_TYPE_ACCOUNT, 2024, 4, 15), 0.001);
			assertEquals(categoryOrContact[i], DBProvider.getPeriodTotalExpenditure(context, 5, durations[i],
					Utils.BUDGET_TYPE_CATEGORY, 2024, 4, 15), 0.001);
			assertEquals(categoryOrContact[i], DBProvider.getPeriodTotalExpenditure(context, 7, durations[i],
					Utils.BUDGET_TYPE_CONTACT, 2024, 4, 15), 0.001);
		}
	}

	@Test
	public void itemUrisUpdateAndDeleteOnlyTheirRow() {
		long kept = pay(Utils.DEBIT, 1, 0, 0, "1", 2024, 4, 15);
		long changed = pay(Utils.DEBIT, 1, 0, 0, "2", 2024, 4, 15);
		Uri item = ContentUris.withAppendedId(Payment.CONTENT_URI, changed);
		ContentValues values = new ContentValues();
		values.put(Payment.AMOUNT, "5.25");
		// Updating through the row uri changes one row: 1 + 5.25 = 6.25.
		assertEquals(1, resolver.update(item, values, null, null));
		assertEquals(6.25, DBProvider.getTotalExpense(context), 0.001);

		// Deleting by the same uri removes only that row, leaving the one with id kept.
		assertEquals(1, resolver.delete(item, null, null));
		Cursor rest = resolver.query(Payment.CONTENT_URI, null, null, null, null);
		rest.moveToFirst();
		assertEquals(1, rest.getCount());
		assertEquals(kept, rest.getLong(rest.getColumnIndex(Payment._ID)));
		rest.close();
	}
}
