/*
 * Defines the payment table's content URI, its column names and two sort orders. ScheduledActivity
 * uses them to insert a payment built from a due reminder. The _ID column comes from BaseColumns.
 */
package com.dranerel.android.moneytracker.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Payment table contract.
 */
public class Payment implements BaseColumns {
	/**
	 * Newest row first, ordered by the BaseColumns _ID column.
	 */
	public static final String ID_SORT_ORDER = _ID + " DESC";
	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker.trail/payment");
	public static String TYPE = "type";
	public static String ACCOUNT_ID = "account_id";
	public static String CATERGORY_ID = "category_id";
	public static String CONTACT_ID = "contact_id";
	public static String CONTACT_NAME = "contact_name";
	public static String AMOUNT = "amount";
	public static String PAYMENT_MODE = "payment_mode";
	public static String REFERENCE_NUMBER = "ref_no";
	public static String BILL_IMAGE = "image";
	public static String DESCRIPTION = "description";
	public static String STATUS = "status";
	public static String PAYMENT_DATE = "payment_date";
	public static String CREATED_DATE = "created_date";
	/**
	 * Latest payment date first. This must stay below PAYMENT_DATE: static fields initialize in
	 * textual order, so reading the non-final field earlier would give "null DESC".
	 */
	public static final String DEFAULT_SORT_ORDER = PAYMENT_DATE + " DESC";

	/**
	 * ScheduledActivity sets neither of these account columns when it books a payment from a
	 * reminder.
	 */
	public static String SOURCE_ACCOUNT_ID = "source_account_id";
	public static String DESTINATION_ACCOUNT_ID = "destination_account_id";
}
