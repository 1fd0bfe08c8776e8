/*
 * Note table contract: the URI DBProvider serves, the text and created-date columns, and a
 * newest-first sort.
 */
package com.dranerel.android.moneytracker.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Note table contract.
 */
public class Note implements BaseColumns {

	/**
	 * The last segment, "note", is the SQL table name.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker.trail/note");
	public static String TEXT = "text";
	public static String CREATED_DATE = "created_date";
	/**
	 * Newest notes first.
	 */
	public static final String DEFAULT_SORT_ORDER = CREATED_DATE + " DESC";
}
