/*
 * Category table contract: the content URI DBProvider serves, the column names its CREATE TABLE
 * uses, and a sort by name.
 */
package com.dranerel.android.moneytracker.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Category table contract.
 */
public class Category implements BaseColumns {

	/**
	 * Its last path segment, "category", is also the SQL table name and the matcher path in
	 * DBProvider.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker.trail/category");
	public static String CATERGORY_NAME = "category_name";
	public static String CATERGORY_TYPE = "category_type";
	public static String CATERGORY_DESCRIPTION = "category_description";
	public static String CREATED_DATE = "created_date";
	public static final String DEFAULT_SORT_ORDER = CATERGORY_NAME + " ASC";
}
