/*
 * Defines the reminder table's content URI and columns. ScheduledActivity reads them to find due
 * reminders, book payments and move repeating reminders forward. Dates are stored as serialized
 * longs and compared directly in SQL.
 */
package com.dranerel.android.moneytracker.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Reminder table contract.
 */
public class Reminder implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker.trail/reminder");
	public static String ACCOUNT_ID = "account_id";
	public static String CATERGORY_ID = "category_id";
	public static String CONTACT_ID = "contact_id";
	public static String CONTACT_NAME = "contact_name";
	public static String AMOUNT = "amount";
	public static String PAYMENT_MODE = "payment_mode";
	public static String REMIND_BEFORE = "remind_before";
	public static String ADD_PAYMENT_BEFORE = "add_before";
	/**
	 * Compared with the Utils.REMINDER_ADD_TO_PAYMENT_* values: any value other than NO books a
	 * payment, and an unrecognised value books a debit.
	 */
	public static String IS_ADD_TO_PAYMENT = "is_add_to_payment";
	/**
	 * Compared with Utils.REMINDER_TYPE_* values; the due-reminder query treats any value other
	 * than 1 as repeating.
	 */
	public static String REMIND_TYPE = "remind_type";
	public static String INITIAL_PAYMENT_DATE = "initial_payment_date";
	public static String PAYMENT_DATE = "payment_date";
	/**
	 * Only this column selects which reminders are due. It is rewritten together with PAYMENT_DATE
	 * after a repeating reminder fires.
	 */
	public static String REMINDER_DATE = "reminder_date";
	public static String DESCRIPTION = "description";
	public static String CREATED_DATE = "created_date";
	/**
	 * Latest reminder date first; declared after REMINDER_DATE so that non-final field is already
	 * set.
	 */
	public static final String DEFAULT_SORT_ORDER = REMINDER_DATE + " DESC";
}
