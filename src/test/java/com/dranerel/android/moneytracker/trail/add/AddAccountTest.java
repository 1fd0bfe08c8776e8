/*
 * Exercises AddAccount and AccountsList through Robolectric. It covers adding an account from the
 * main screen, trimming and duplicate-name checks on add and edit, and the per-account balance
 * row. It also covers the overflow popup and menu actions, including deleting an account together
 * with its payments. Helpers follow the last started intent into a new activity, type a name and
 * press save, and insert payments directly into the provider. Account "Cash" with id 1 exists from
 * the start and is the first row of AccountsList here.
 */
package com.dranerel.android.moneytracker.trail.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.AccountsList;
import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.ViewTransaction;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

	/** Starts the activity the given one started last. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void save(AddAccount screen, String name) {
		((EditText) screen.findViewById(R.id.account_name)).setText(name);
		screen.findViewById(R.id.save).performClick();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void addsAnAccountFromTheMainScreenAndListsItsBalance() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.accounts).performClick();
		AccountsList list = next(main, AccountsList.class);
		list.findViewById(R.id.add_to_list).performClick();
		AddAccount add = next(list, AddAccount.class);
		// The padded name is stored trimmed, as "Bank".
		save(add, " Bank ");
		assertEquals(add.getString(R.string.account_added), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		Cursor c = add.getContentResolver().query(Account.CONTENT_URI, null, null, null, Account.DEFAULT_SORT_ORDER);
		// The new account sorts last in the default order, so the last row holds its id.
		c.moveToLast();
		long bank = c.getLong(c.getColumnIndex("_id"));
		assertEquals("Bank", c.getString(c.getColumnIndex(Account.ACCOUNT_NAME)));
		c.close();
		// Credits of 10.1 and 20.2 add up to 30.3 of revenue against a 30.3 debit. So the row
		// shows a balance of 0 with 30.3 on each side.
		pay(add, Utils.CREDIT, bank, "10.1");
		pay(add, Utils.CREDIT, bank, "20.2");
		pay(add, Utils.DEBIT, bank, "30.3");

		list = Robolectric.buildActivity(AccountsList.class).setup().get();
		// Row 0 is Cash, so Bank is row 1. Its date and category views carry the revenue and
		// expenditure lines.
		View row = row(list.getListView(), 1);
		assertEquals("Bank", text(row, R.id.item_title));
		assertEquals(Preferences.getFormattedCurrency(list, "0"), text(row, R.id.amount));
		assertEquals(list.getString(R.string.revenue) + " : " + Preferences.getFormattedCurrency(list, "30.3"),
				text(row, R.id.payment_date));
		assertEquals(list.getString(R.string.expenditure) + " : " + Preferences.getFormattedCurrency(list, "30.3"),
				text(row, R.id.payment_category));
	}

	@Test
	public void refusesAnEmptyOrExistingNameOnAddAndOnEdit() {
		AddAccount add = Robolectric.buildActivity(AddAccount.class).setup().get();
		// A name that is blank after trimming counts as empty. "cash" is refused as existing, so
		// the name check ignores case.
		save(add, "  ");
		assertEquals(add.getString(R.string.account_name_empty), ShadowToast.getTextOfLatestToast());
		save(add, "cash");
		assertEquals(add.getString(R.string.account_name_exists), ShadowToast.getTextOfLatestToast());
		// Refused saves leave the screen open.
		assertEquals(false, add.isFinishing());
		save(add, "Bank");

		AccountsList list = Robolectric.buildActivity(AccountsList.class).setup().get();
		ListView lv = list.getListView();
		lv.performItemClick(row(lv, 1), 1, lv.getAdapter().getItemId(1));
		AddAccount edit = next(list, AddAccount.class);
		assertEquals("Bank", ((EditText) edit.findViewById(R.id.account_name)).getText().toString());
		assertEquals(edit.getString(R.string.update), ((TextView) edit.findViewById(R.id.save)).getText().toString());
		// Renaming to another account's name is refused, while keeping the account's own name is
		// accepted as an update.
		save(edit, "Cash");
		assertEquals(edit.getString(R.string.account_name_exists), ShadowToast.getTextOfLatestToast());
		save(edit, "");
		assertEquals(edit.getString(R.string.account_name_empty), ShadowToast.getTextOfLatestToast());
		save(edit, "Bank");
		assertEquals(edit.getString(R.string.account_updated), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void overflowAndMenuOfferPaymentsTransactionsAndDeleteWithItsPaymentsButKeepTheLastAccount() {
		AddAccount cash = Robolectric.buildActivity(AddAccount.class, new Intent().putExtra("_id", "1")).setup().get();
		// The popup's content is read before the popup is shown. Its four labels are add revenue,
		// add expenditure, view transactions and delete, in that order.
		ListView popup = (ListView) cash.popupWindowDogs.getContentView();
		String[] labels = new String[popup.getAdapter().getCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((TextView) row(popup, i)).getText().toString();
		}
		assertEquals(java.util.Arrays.asList(cash.getString(R.string.add_revenue), cash.getString(R.string.add_expenditure),
				cash.getString(R.string.menu_view_trans), cash.getString(R.string.menu_delete)), java.util.Arrays.asList(labels));
		cash.findViewById(R.id.account_transfer).performClick();
		// Add expenditure starts AddPayment for account "1" as a debit. The menu's add revenue
		// sends the credit type instead, and view transactions passes the account's name.
		popup.performItemClick(row(popup, 1), 1, 1);
		Intent pay = shadowOf(cash).getNextStartedActivity();
		assertEquals(AddPayment.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", pay.getStringExtra(Payment.ACCOUNT_ID));
		assertEquals("" + Utils.DEBIT, pay.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		shadowOf(cash).clickMenuItem(R.id.menu_addrevenue);
		assertEquals("" + Utils.CREDIT, shadowOf(cash).getNextStartedActivity().getStringExtra(Utils.PAYMENT_TYPE_KEY));
		shadowOf(cash).clickMenuItem(R.id.menu_view_trans);
		Intent view = shadowOf(cash).getNextStartedActivity();
		assertEquals(ViewTransaction.class.getName(), view.getComponent().getClassName());
		assertEquals("Cash", view.getStringExtra(Account.ACCOUNT_NAME));

		// While Cash is the only account, delete is refused: the popup entry shows a toast, and
		// the menu entry opens no confirmation dialog.
		popup.performItemClick(row(popup, 3), 3, 3);
		assertEquals(cash.getString(R.string.delete_error_only_one_account), ShadowToast.getTextOfLatestToast());
		shadowOf(cash).clickMenuItem(R.id.menu_delete);
		assertEquals(null, ShadowDialog.getLatestDialog());

		save(Robolectric.buildActivity(AddAccount.class).setup().get(), "Bank");
		// Cash gets a credit of 1200 and a debit of 150.25, and Bank gets a debit of 20.
		pay(cash, Utils.CREDIT, 1, "1200");
		pay(cash, Utils.DEBIT, 1, "150.25");
		pay(cash, Utils.DEBIT, 2, "20");
		shadowOf(cash).clickMenuItem(R.id.menu_delete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(cash.getString(R.string.delete_account_alert),
				((TextView) confirm.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		// Answering no keeps both accounts.
		confirm.findViewById(R.id.bmessageDialogNo).performClick();
		assertEquals(2, count(cash));
		popup.performItemClick(row(popup, 3), 3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		// After confirming, Cash is gone and the main totals fall to 0 revenue and 20 expenditure,
		// so Cash's payments were deleted with it.
		assertEquals(1, count(cash));
		assertTrue(cash.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = main.getWindow().getDecorView();
		assertEquals(Preferences.getFormattedCurrency(main, "0"), text(screen, R.id.revenue_amount));
		assertEquals(Preferences.getFormattedCurrency(main, "20"), text(screen, R.id.expenditure_amount));
	}

	/**
	 * Closes its cursor so repeated counts leave no cursor open.
	 */
	private static int count(Activity a) {
		Cursor c = a.getContentResolver().query(Account.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Inserts straight into the provider with no category, dated now in epoch milliseconds.
	 */
	private static void pay(Activity a, int type, long account, String amount) {
		ContentValues v = new ContentValues();
		v.put(Payment.TYPE, type);
		v.put(Payment.ACCOUNT_ID, account);
		v.put(Payment.AMOUNT, amount);
		v.put(Payment.PAYMENT_DATE, System.currentTimeMillis());
		a.getContentResolver().insert(Payment.CONTENT_URI, v);
	}
}
