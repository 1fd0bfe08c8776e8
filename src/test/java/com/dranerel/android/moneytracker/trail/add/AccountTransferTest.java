/*
 * Drives the AccountTransfer screen through Robolectric. It covers choosing source and destination
 * accounts from a dialog, picking a date, saving, validation toasts, keeping picks across a
 * rotation, and editing and deleting stored transfers. Accounts are inserted straight into the
 * provider and then chosen by their shown name. Results are read back as payment rows ordered by
 * id. Account "Cash" already exists with id 1, so the first and second added accounts get ids 2
 * and 3, as the asserted source and destination ids show.
 */
package com.dranerel.android.moneytracker.trail.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.AccountsList;
import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class AccountTransferTest {

	private static long account(Activity a, String name) {
		ContentValues v = new ContentValues();
		v.put(Account.ACCOUNT_NAME, name);
		return ContentUris.parseId(a.getContentResolver().insert(Account.CONTENT_URI, v));
	}

	/** Opens the accounts dialog from the given field and taps the named account. */
	private static void choose(AccountTransfer screen, int field, String name) {
		screen.findViewById(field).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Matches rows by their shown title. If none matches, the AssertionError carries the name,
		// so a missing account fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.item_title)).getText().toString().equals(name)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError(name);
	}

	private static void transfer(AccountTransfer screen, String amount) {
		((EditText) screen.findViewById(R.id.amount)).setText(amount);
		screen.findViewById(R.id.save).performClick();
	}

	/**
	 * Ordered by _id and moved to the first row, so column reads see the oldest transfer. Callers
	 * that expect no rows only use getCount.
	 */
	private static Cursor payments(Activity a) {
		Cursor c = a.getContentResolver().query(Payment.CONTENT_URI, null, null, null, "_id");
		c.moveToFirst();
		return c;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void transfersFromTheMainScreenAndMovesBothBalances() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		account(main, "Bank");
		main.findViewById(R.id.add).performClick();
		ViewGroup actions = (ViewGroup) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		// The first action in the main screen's add popup starts AccountTransfer.
		actions.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		AccountTransfer screen = Robolectric.buildActivity(AccountTransfer.class, intent).setup().get();
		choose(screen, R.id.from_account, "Cash");
		choose(screen, R.id.to_account, "Bank");
		assertEquals("Cash", text(screen.getWindow().getDecorView(), R.id.from_account));
		assertEquals("Bank", text(screen.getWindow().getDecorView(), R.id.to_account));
		screen.findViewById(R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The stored date must equal a DateSerializer built from the same year, month and day at
		// midnight.
		picker.updateDate(2024, 6, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work after the picker is confirmed, before saving.
		shadowOf(Looper.getMainLooper()).idle();
		transfer(screen, "40.5");
		// A successful save shows the transferred toast and finishes the screen.
		assertEquals(screen.getString(R.string.amount_transferred), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		Cursor p = payments(screen);
		assertEquals(1, p.getCount());
		assertEquals(Utils.ACCOUNT_TRANSFER, p.getInt(p.getColumnIndex(Payment.TYPE)));
		assertEquals(1, p.getLong(p.getColumnIndex(Payment.SOURCE_ACCOUNT_ID)));
		assertEquals(2, p.getLong(p.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID)));
		assertEquals(new DateSerializer(2024, 6, 9, 0, 0).getSerializedDate(), p.getLong(p.getColumnIndex(Payment.PAYMENT_DATE)));
		// Both balances show the same formatted 40.5. Only the colour tells them apart: debit for
		// Cash as the source and credit for Bank as the destination.
		AccountsList list = Robolectric.buildActivity(AccountsList.class).setup().get();
		ListView lv = list.getListView();
		View cash = lv.getAdapter().getView(0, null, lv);
		View bank = lv.getAdapter().getView(1, null, lv);
		String amount = Preferences.getFormattedCurrency(list, "40.5");
		assertEquals(amount, text(cash, R.id.amount));
		assertEquals(list.getResources().getColor(R.color.debit), ((TextView) cash.findViewById(R.id.amount)).getCurrentTextColor());
		assertEquals(amount, text(bank, R.id.amount));
		assertEquals(list.getResources().getColor(R.color.credit), ((TextView) bank.findViewById(R.id.amount)).getCurrentTextColor());
	}

	@Test
	public void turningThePhoneKeepsTheChosenAccounts() {
		ActivityController<AccountTransfer> controller = Robolectric.buildActivity(AccountTransfer.class).setup();
		account(controller.get(), "Bank");
		// Runs pending main-thread work after the insert, before Bank is chosen from the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		choose(controller.get(), R.id.from_account, "Bank");
		choose(controller.get(), R.id.to_account, "Cash");
		RuntimeEnvironment.setQualifiers("+land");
		// configurationChange recreates the activity. The saved row still has Bank (id 2) as
		// source and Cash (id 1) as destination, so the picks survived.
		controller.configurationChange();
		transfer(controller.get(), "5");
		Cursor p = payments(controller.get());
		assertEquals(1, p.getCount());
		assertEquals(2, p.getLong(p.getColumnIndex(Payment.SOURCE_ACCOUNT_ID)));
		assertEquals(1, p.getLong(p.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID)));
	}

	@Test
	public void refusesAMissingOrSameAccountAndAnEmptyZeroOrUnparsableAmount() {
		// Each save is tried with one more field filled, so each toast checks the next rule in
		// order. The order is source, destination, distinct accounts, empty amount, then a zero or
		// unparsable amount.
		AccountTransfer screen = Robolectric.buildActivity(AccountTransfer.class).setup().get();
		account(screen, "Bank");
		shadowOf(Looper.getMainLooper()).idle();
		transfer(screen, "5");
		assertEquals(screen.getString(R.string.from_account_error), ShadowToast.getTextOfLatestToast());
		choose(screen, R.id.from_account, "Cash");
		transfer(screen, "5");
		assertEquals(screen.getString(R.string.to_account_error), ShadowToast.getTextOfLatestToast());
		choose(screen, R.id.to_account, "Cash");
		transfer(screen, "5");
		assertEquals(screen.getString(R.string.transfer_same_accounts), ShadowToast.getTextOfLatestToast());
		choose(screen, R.id.to_account, "Bank");
		transfer(screen, "");
		assertEquals(screen.getString(R.string.amount_empty), ShadowToast.getTextOfLatestToast());
		for (String bad : new String[] { "0", "x1" }) {
			// Clearing toasts first stops an earlier identical toast from passing the check. The
			// bad input serves as the failure message.
			ShadowToast.reset();
			transfer(screen, bad);
			assertEquals(bad, screen.getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(screen.isFinishing());
		// No refused attempt saved a row or finished the screen.
		assertEquals(0, payments(screen).getCount());
	}

	@Test
	public void editsAndDeletesATransferFromItsOverflowAndMenu() {
		AccountTransfer first = Robolectric.buildActivity(AccountTransfer.class).setup().get();
		account(first, "Bank");
		account(first, "Card");
		shadowOf(Looper.getMainLooper()).idle();
		choose(first, R.id.from_account, "Bank");
		choose(first, R.id.to_account, "Cash");
		// Saving twice from one screen stores transfers of 10 and 20 with ids 1 and 2.
		transfer(first, "10");
		transfer(first, "20");
		Intent open = new Intent().putExtra("_id", "1");
		// Opening id 1 loads Bank, Cash and 10 and relabels the save button as update.
		AccountTransfer edit = Robolectric.buildActivity(AccountTransfer.class, open).setup().get();
		assertEquals("Bank", text(edit.getWindow().getDecorView(), R.id.from_account));
		assertEquals("Cash", text(edit.getWindow().getDecorView(), R.id.to_account));
		assertEquals("10", text(edit.getWindow().getDecorView(), R.id.amount));
		assertEquals(edit.getString(R.string.update), text(edit.getWindow().getDecorView(), R.id.save));
		choose(edit, R.id.to_account, "Card");
		// Updating rewrites row 1 in place: there are still two rows, and row 1 now goes to Card
		// (id 3) for 15.
		transfer(edit, "15");
		assertEquals(edit.getString(R.string.amount_transfer_updated), ShadowToast.getTextOfLatestToast());
		Cursor p = payments(edit);
		assertEquals(2, p.getCount());
		assertEquals(3, p.getLong(p.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID)));
		assertEquals(15, p.getDouble(p.getColumnIndex(Payment.AMOUNT)), 0);

		AccountTransfer del = Robolectric.buildActivity(AccountTransfer.class, open).setup().get();
		del.findViewById(R.id.account_transfer).performClick();
		// The overflow's first entry deletes the opened transfer at once and finishes the screen,
		// leaving only row 2.
		ListView popup = (ListView) del.popupWindowDogs.getContentView();
		popup.performItemClick(popup.getAdapter().getView(0, null, popup), 0, 0);
		assertTrue(del.isFinishing());
		assertEquals(1, payments(del).getCount());
		AccountTransfer del2 = Robolectric.buildActivity(AccountTransfer.class, new Intent().putExtra("_id", "2"))
				.setup().get();
		// The menu's delete also removes the row with no confirmation step, leaving none.
		shadowOf(del2).clickMenuItem(R.id.menu_delete);
		assertEquals(0, payments(del2).getCount());
	}
}
