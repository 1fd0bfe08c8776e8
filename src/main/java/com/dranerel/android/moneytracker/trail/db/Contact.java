/*
 * Contact table contract: the URI DBProvider serves, its one column besides _id, and a sort by
 * name.
 */
package com.dranerel.android.moneytracker.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contact table contract.
 */
public class Contact implements BaseColumns {

	/**
	 * The last segment, "contact", names the SQL table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker.trail/contact");
	public static String CONTACT_NAME = "contact_name";
	public static final String DEFAULT_SORT_ORDER = CONTACT_NAME + " ASC";
}
