package com.dranerel.android.moneytracker.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Account table contract.
 */
public class Account implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker.trail/account");
	public static String ACCOUNT_NAME = "account_name";
	public static String ACCOUNT_DESCRIPTION = "account_description";
	public static String CREATED_DATE = "created_date";
	/**
	 * Oldest account first, so the first row is the default account.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
}
