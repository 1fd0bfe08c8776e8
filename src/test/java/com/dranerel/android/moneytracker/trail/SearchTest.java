/*
 * Tests the Search screen against debit payments inserted on account 1 through the content
 * resolver. find() types a term, presses search and has the shadow populate the list rows so
 * getChildAt returns them. The tests check matching on contact or description, a tap that opens
 * the payment in AddPayment, and the refusal of blank text.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * The field initializer builds this for each test instance, giving every test a MainActivity
	 * to insert through and to open Search from.
	 */
	private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
	private Search search;

	private void pay(String contact, String amount, String description) {
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, Utils.DEBIT);
		values.put(Payment.ACCOUNT_ID, 1);
		values.put(Payment.CONTACT_NAME, contact);
		values.put(Payment.AMOUNT, amount);
		values.put(Payment.DESCRIPTION, description);
		values.put(Payment.PAYMENT_DATE, new DateSerializer().getSerializedDate());
		main.getContentResolver().insert(Payment.CONTENT_URI, values);
	}

	private ListView find(String text) {
		((EditText) search.findViewById(R.id.search_text)).setText(text);
		search.findViewById(R.id.search_button).performClick();
		ListView list = search.getListView();
		// Populates the rows so getChildAt in contactAt can reach them.
		shadowOf(list).populateItems();
		return list;
	}

	private String contactAt(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.item_title)).getText().toString();
	}

	@Test
	public void findsByContactOrDescriptionAndATapOpensThePayment() {
		pay("Bob's Diner", "12.5", "lunch");
		pay("Grocer", "30", "weekly food");
		pay("Alice", "4", "bus ticket for Bob's son");
		shadowOf(main).clickMenuItem(R.id.menu_search);
		Intent intent = shadowOf(main).getNextStartedActivity();
		search = Robolectric.buildActivity(Search.class, intent).setup().get();

		// "b's" matches the contact Bob's Diner and the description of Alice's payment, so a term
		// can hit either field and may contain an apostrophe; " FOOD " still finds weekly food
		// despite its case and spaces.
		ListView list = find("b's");
		assertEquals(2, list.getCount());
		assertEquals("Grocer", contactAt(find(" FOOD "), 0));
		assertEquals(0, find("pizza").getCount());

		list = find("Diner");
		assertEquals(1, list.getCount());
		// Clicking the only result opens AddPayment on that payment, whose amount field shows the
		// stored 12.5.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(AddPayment.class.getName(), open.getComponent().getClassName());
		AddPayment payment = Robolectric.buildActivity(AddPayment.class, open).setup().get();
		assertEquals("12.5", ((EditText) payment.findViewById(R.id.amount)).getText().toString());
	}

	@Test
	public void emptyTextIsRefused() {
		// Built without an intent; a blank term gives the empty-text toast and leaves the list
		// with no adapter at all.
		search = Robolectric.buildActivity(Search.class).setup().get();
		find("   ");
		assertEquals(search.getString(R.string.search_text_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(null, search.getListAdapter());
	}
}
