/*
 * Defines the template table's content URI and column names. It mirrors most payment columns and
 * adds an IS_REMINDER flag. The _ID column comes from BaseColumns.
 */
package com.dranerel.android.moneytracker.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Template table contract.
 */
public class Template implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker.trail/template");
	public static String ACCOUNT_ID = "account_id";
	public static String CATERGORY_ID = "category_id";
	public static String CONTACT_ID = "contact_id";
	public static String CONTACT_NAME = "contact_name";
	public static String AMOUNT = "amount";
	public static String PAYMENT_MODE = "payment_mode";
	public static String REFERENCE_NUMBER = "ref_no";
	public static String IS_REMINDER = "is_reminder";
	public static String BILL_IMAGE = "image";
	public static String DESCRIPTION = "description";
	public static String STATUS = "status";
	public static String PAYMENT_DATE = "payment_date";
	public static String CREATED_DATE = "created_date";
	/**
	 * Contact name A to Z. Like the other contracts, this must follow the field it reads, or the
	 * order string would start with "null".
	 */
	public static final String DEFAULT_SORT_ORDER = CONTACT_NAME + " ASC";
}
