package com.dranerel.android.moneytracker.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Budget table contract. AMOUNT and BUDGET_DESCRIPTION are the same strings as Payment's, and
 * AddBudget writes the created date through Payment's name.
 */
public class Budget implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker.trail/budget");
	public static String TYPE = "budget_type";
	public static String TYPE_ID = "type_id";
	public static String AMOUNT = "amount";
	public static String AMOUNT_LIMIT = "amount_limit";
	public static String DURATION = "duration";
	public static String CUSTOM_DATE = "custom_date";
	public static String NOTIFY = "notify";
	public static String BUDGET_DESCRIPTION = "description";
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
}
