/*
 * Serves eight SQLite tables through content URIs and works out the payment totals the screens
 * show. A URI's match code gives both the table (code / 2) and whether it names one row (an odd
 * code). For row URIs, query, update and delete put an _id test and its argument in front of the
 * caller's selection. Every write notifies observers of its URI, and deleting accounts also
 * removes payments that point at accounts no longer there. The static total methods send
 * TOTAL(amount) queries on Payment.CONTENT_URI through the resolver, with selections built here;
 * period selections are bounded by DateSerializer midnights.
 */
package com.dranerel.android.moneytracker.trail.db;

import java.util.Arrays;
import java.util.Calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;

/**
 * The app's content provider over one SQLite database, plus the payment totals the screens show.
 * Selections, arguments and sort orders go to SQLite unchanged (sort orders may carry " LIMIT 1 ").
 */
public class DBProvider extends ContentProvider {

	/**
	 * Must equal the authority inside every contract CONTENT_URI, or their URIs never match.
	 */
	public static final String AUTHORITY = "com.dranerel.android.moneytracker.trail";
	public static final String DATABASE_NAME = "moneytracker.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Each table name is its contract URI's last segment, e.g. "category", used both as the SQL
	 * table and as the matcher path.
	 */
	private static final String PAYMENT = Payment.CONTENT_URI.getLastPathSegment();
	private static final String ACCOUNT = Account.CONTENT_URI.getLastPathSegment();
	private static final String TEMPLATE = Template.CONTENT_URI.getLastPathSegment();
	private static final String REMINDER = Reminder.CONTENT_URI.getLastPathSegment();
	private static final String CATEGORY = Category.CONTENT_URI.getLastPathSegment();
	private static final String CONTACT = Contact.CONTENT_URI.getLastPathSegment();
	private static final String BUDGET = Budget.CONTENT_URI.getLastPathSegment();
	private static final String NOTE = Note.CONTENT_URI.getLastPathSegment();
	// Match code i * 2 is the collection URI of TABLES[i], i * 2 + 1 its item URI.
	private static final String[] TABLES = { PAYMENT, TEMPLATE, REMINDER, ACCOUNT, CATEGORY, CONTACT, BUDGET, NOTE };
	/**
	 * NO_MATCH (-1) is what match() gets for an unregistered URI, and it turns that into an
	 * exception.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			// E.g. CATEGORY sits at index 4, so ".../category" matches code 8 and
			// ".../category/12" code 9; "#" accepts digits only.
			URI_MATCHER.addURI(AUTHORITY, TABLES[i], i * 2);
			URI_MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
		}
	}

	private DatabaseHelper helper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Kept only for the string resource that names the seeded account.
		 */
		private final Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
			// Preferences copies the database file whole as the backup, so every write must land
			// in that file rather than in a write-ahead log beside it.
			setWriteAheadLoggingEnabled(false);
		}

		/**
		 * Runs when the database file is first created: builds all eight tables, then seeds one
		 * account.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db, PAYMENT, Payment.TYPE + " INTEGER", Payment.ACCOUNT_ID + " INTEGER",
					Payment.CATERGORY_ID + " INTEGER", Payment.CONTACT_ID + " INTEGER",
					Payment.CONTACT_NAME + " TEXT", Payment.AMOUNT + " REAL", Payment.PAYMENT_MODE + " INTEGER",
					Payment.REFERENCE_NUMBER + " TEXT", Payment.BILL_IMAGE + " BLOB", Payment.DESCRIPTION + " TEXT",
					Payment.STATUS + " INTEGER", Payment.PAYMENT_DATE + " INTEGER", Payment.CREATED_DATE + " INTEGER",
					Payment.SOURCE_ACCOUNT_ID + " INTEGER", Payment.DESTINATION_ACCOUNT_ID + " INTEGER");
			createTable(db, TEMPLATE, Template.ACCOUNT_ID + " INTEGER", Template.CATERGORY_ID + " INTEGER",
					Template.CONTACT_ID + " INTEGER", Template.CONTACT_NAME + " TEXT", Template.AMOUNT + " REAL",
					Template.PAYMENT_MODE + " INTEGER", Template.REFERENCE_NUMBER + " TEXT",
					Template.IS_REMINDER + " INTEGER", Template.BILL_IMAGE + " BLOB", Template.DESCRIPTION + " TEXT",
					Template.STATUS + " INTEGER", Template.PAYMENT_DATE + " INTEGER", Template.CREATED_DATE + " INTEGER");
			createTable(db, REMINDER, Reminder.ACCOUNT_ID + " INTEGER", Reminder.CATERGORY_ID + " INTEGER",
					Reminder.CONTACT_ID + " INTEGER", Reminder.CONTACT_NAME + " TEXT", Reminder.AMOUNT + " REAL",
					Reminder.PAYMENT_MODE + " INTEGER", Reminder.REMIND_BEFORE + " INTEGER",
					Reminder.ADD_PAYMENT_BEFORE + " INTEGER", Reminder.IS_ADD_TO_PAYMENT + " INTEGER",
					Reminder.REMIND_TYPE + " INTEGER", Reminder.INITIAL_PAYMENT_DATE + " INTEGER",
					Reminder.PAYMENT_DATE + " INTEGER", Reminder.REMINDER_DATE + " INTEGER",
					Reminder.DESCRIPTION + " TEXT", Reminder.CREATED_DATE + " INTEGER");
			createTable(db, ACCOUNT, Account.ACCOUNT_NAME + " TEXT", Account.ACCOUNT_DESCRIPTION + " TEXT",
					Account.CREATED_DATE + " INTEGER");
			createTable(db, CATEGORY, Category.CATERGORY_NAME + " TEXT", Category.CATERGORY_TYPE + " INTEGER",
					Category.CATERGORY_DESCRIPTION + " TEXT", Category.CREATED_DATE + " INTEGER");
			createTable(db, CONTACT, Contact.CONTACT_NAME + " TEXT");
			createTable(db, BUDGET, Budget.TYPE + " INTEGER", Budget.TYPE_ID + " INTEGER",
					Budget.AMOUNT + " REAL", Budget.AMOUNT_LIMIT + " REAL", Budget.DURATION + " INTEGER",
					Budget.CUSTOM_DATE + " INTEGER", Budget.NOTIFY + " INTEGER", Budget.BUDGET_DESCRIPTION + " TEXT",
					Payment.CREATED_DATE + " INTEGER");
			createTable(db, NOTE, Note.TEXT + " TEXT", Note.CREATED_DATE + " INTEGER");

			// Adding a payment, reminder or template reads the first account without a check.
			ContentValues account = new ContentValues();
			// Named from the cash string resource and stamped with the current time in epoch
			// milliseconds.
			account.put(Account.ACCOUNT_NAME, context.getString(R.string.cash));
			account.put(Account.CREATED_DATE, new DateSerializer().getSerializedDate());
			db.insert(ACCOUNT, null, account);
		}

		private static void createTable(SQLiteDatabase db, String table, String... columns) {
			// Every table starts with the BaseColumns _id; e.g. CONTACT gives "CREATE TABLE
			// contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_name TEXT)". AUTOINCREMENT
			// keeps the ids of deleted rows from being handed out again.
			db.execSQL("CREATE TABLE " + table + " (" + Payment._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ TextUtils.join(", ", columns) + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		// Swaps in the system's path for this name, replacing DBExportImport's computed default.
		DBExportImport.DATA_DIRECTORY_DATABASE = getContext().getDatabasePath(DATABASE_NAME);
		return true;
	}

	/**
	 * Every CRUD and type method starts here, so an unknown URI throws IllegalArgumentException
	 * before the database is touched.
	 */
	private static int match(Uri uri) {
		int match = URI_MATCHER.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static boolean isItem(int match) {
		// Odd codes are the "/#" registrations made in the static block.
		return match % 2 == 1;
	}

	/** An item URI adds "_id = <its id>" before the caller's selection. */
	private static String where(int match, String selection) {
		if (!isItem(match)) {
			return selection;
		}
		// E.g. an item URI with selection "category_type = ?" gives "_id = ? AND (category_type =
		// ?)"; the parentheses keep an OR inside the caller's selection from getting round the id
		// test. An empty or null selection leaves just "_id = ?".
		return Payment._ID + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
	}

	private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
		if (!isItem(match)) {
			return selectionArgs;
		}
		// Null arguments count as none; the URI's id goes first to fill the leading "_id = ?",
		// e.g. .../category/5 with {"1"} gives {"5", "1"}.
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = uri.getLastPathSegment();
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		// Integer division recovers the table, e.g. code 9 / 2 = 4, CATEGORY. There is no
		// grouping, and sortOrder reaches SQLite as given.
		Cursor c = helper.getReadableDatabase().query(TABLES[match / 2], projection, where(match, selection),
				whereArgs(match, uri, selectionArgs), null, null, sortOrder);
		// Ties the cursor to this URI, so a notifyChange from the write methods marks it changed
		// for its observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		int match = match(uri);
		// E.g. the category collection gives
		// "vnd.android.cursor.dir/vnd.com.dranerel.android.moneytracker.trail.category".
		return (isItem(match) ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.") + AUTHORITY
				+ "." + TABLES[match / 2];
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		// Rows are added only through a collection URI; the new id comes from SQLite.
		if (isItem(match)) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long id = helper.getWritableDatabase().insert(TABLES[match / 2], null, values);
		// SQLiteDatabase.insert reports a failure as -1 instead of throwing, so it is turned into
		// an exception here.
		if (id < 0) {
			throw new SQLException("Failed to insert a row into " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// E.g. inserting into .../category as row 12 returns .../category/12.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = helper.getWritableDatabase().update(TABLES[match / 2], values, where(match, selection),
				whereArgs(match, uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = db.delete(TABLES[match / 2], where(match, selection), whereArgs(match, uri, selectionArgs));
		// The cleanup runs only for the account table and only if some row was actually removed.
		if (ACCOUNT.equals(TABLES[match / 2]) && count > 0) {
			// A deleted account takes its revenue, expenditure and transfers with it.
			String gone = " NOT IN (SELECT " + Account._ID + " FROM " + ACCOUNT + ")";
			// The selection reads: transfers whose source or destination account is gone, or
			// credits and debits whose account is gone; the arguments fill the three placeholders
			// in that order. It removes every such payment, not only those of the rows just
			// deleted. A payment whose account column is NULL stays, because NULL NOT IN never
			// gives true.
			db.delete(PAYMENT, "(" + Payment.TYPE + " = ? AND (" + Payment.SOURCE_ACCOUNT_ID + gone + " OR "
					+ Payment.DESTINATION_ACCOUNT_ID + gone + ")) OR (" + Payment.TYPE + " IN (?, ?) AND "
					+ Payment.ACCOUNT_ID + gone + ")", new String[] { "" + Utils.ACCOUNT_TRANSFER,
					"" + Utils.CREDIT, "" + Utils.DEBIT });
			// Payment observers listen on the payment URI, which the account notification below
			// does not name.
			getContext().getContentResolver().notifyChange(Payment.CONTENT_URI, null);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** Sum of the amounts of the payments that the selection picks, 0 when none. */
	private static double sum(Context context, String selection, String... selectionArgs) {
		// Goes through the content resolver, so a null cursor is possible and yields 0. SQLite's
		// TOTAL gives 0.0 rather than NULL when no row matches.
		Cursor c = context.getContentResolver().query(Payment.CONTENT_URI,
				new String[] { "TOTAL(" + Payment.AMOUNT + ")" }, selection, selectionArgs, null);
		double total = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				total = c.getDouble(0);
			}
			c.close();
		}
		return total;
	}

	private static final String TYPE_IS = Payment.TYPE + " = ?";
	/**
	 * Both bounds are inclusive, unlike the half-open period in getPeriodExpenditureSelection.
	 */
	private static final String DATE_FROM_TO = " AND " + Payment.PAYMENT_DATE + " >= ? AND " + Payment.PAYMENT_DATE + " <= ?";

	public static double getTotalRevenue(Context context) {
		return sum(context, TYPE_IS, "" + Utils.CREDIT);
	}

	public static double getTotalExpense(Context context) {
		return sum(context, TYPE_IS, "" + Utils.DEBIT);
	}

	/** Credits with fromDate <= payment_date <= toDate. */
	public static double getTotalRevenueFromDateToDate(Context context, long fromDate, long toDate) {
		// Arguments in placeholder order: type, then from, then to.
		return sum(context, TYPE_IS + DATE_FROM_TO, "" + Utils.CREDIT, "" + fromDate, "" + toDate);
	}

	/** Debits with fromDate <= payment_date <= toDate. */
	public static double getTotalExpenditureFromDateToDate(Context context, long fromDate, long toDate) {
		return sum(context, TYPE_IS + DATE_FROM_TO, "" + Utils.DEBIT, "" + fromDate, "" + toDate);
	}

	/** The account's credits plus the transfers into it. */
	public static double getAccountTotalRevenue(Context context, long accountId) {
		// Fills accountWhere with CREDIT, accountId, ACCOUNT_TRANSFER, accountId, so a transfer
		// counts when its destination is this account.
		return sum(context, accountWhere(Payment.DESTINATION_ACCOUNT_ID), "" + Utils.CREDIT, "" + accountId,
				"" + Utils.ACCOUNT_TRANSFER, "" + accountId);
	}

	/** The account's debits plus the transfers out of it. */
	public static double getAccountTotalExpense(Context context, long accountId) {
		return sum(context, accountWhere(Payment.SOURCE_ACCOUNT_ID), "" + Utils.DEBIT, "" + accountId,
				"" + Utils.ACCOUNT_TRANSFER, "" + accountId);
	}

	private static String accountWhere(String transferColumn) {
		// Gives "((TYPE = ? AND ACCOUNT_ID = ?) OR (TYPE = ? AND <transferColumn> = ?))"; the
		// outer parentheses let callers append " AND ..." so that it binds both branches.
		return "((" + TYPE_IS + " AND " + Payment.ACCOUNT_ID + " = ?) OR (" + TYPE_IS + " AND " + transferColumn
				+ " = ?))";
	}

	/**
	 * Debits of the account, category or contact typeId (budgetType, Utils.BUDGET_TYPE_*) in the day,
	 * week (from Utils.getFirstDateOfWeek), month or year (duration, Utils.BUDGET_DURATION_*) that
	 * holds year/month/day, month running 0 to 11. For an account, transfers out of it count too.
	 * Rounded to the three decimals amounts are shown with, so 1.1 and 2.2 spent make exactly 3.3.
	 */
	public static double getPeriodTotalExpenditure(Context context, long typeId, int duration, int budgetType,
			int year, int month, int day) {
		String[] where = getPeriodExpenditureSelection(typeId, duration, budgetType, year, month, day);
		if (where == null) {
			return 0;
		}
		// A null selection means 0 without a query; element 0 is the selection and the rest are
		// its arguments. Math.round returns the nearest long, with halves going up.
		return Math.round(1000 * sum(context, where[0], Arrays.copyOfRange(where, 1, where.length))) / 1000.0;
	}

	/**
	 * The selection (element 0) and its arguments for the payments that getPeriodTotalExpenditure
	 * adds up. Null where that total is 0 whatever the payments: an unknown duration or budget type.
	 */
	public static String[] getPeriodExpenditureSelection(long typeId, int duration, int budgetType, int year,
			int month, int day) {
		DateSerializer start;
		DateSerializer end;
		if (duration == Utils.BUDGET_DURATION_DAILY) {
			start = new DateSerializer(year, month, day, 0, 0);
			// Day + 1 past the month's end rolls over, e.g. the 31st of January ends at the 1st of
			// February, 00:00.
			end = new DateSerializer(year, month, day + 1, 0, 0);
		} else if (duration == Utils.BUDGET_DURATION_WEEKLY) {
			// Takes the week's first day from Utils, then builds the end from calendar fields, so
			// it lands at 00:00 seven dates on even across a clock change.
			start = new DateSerializer(Utils.getFirstDateOfWeek(year, month, day));
			end = new DateSerializer(start.getYear(), start.getMonth(), start.getDay() + 7, 0, 0);
		} else if (duration == Utils.BUDGET_DURATION_MONTHLY) {
			start = new DateSerializer(year, month, 1, 0, 0);
			// December's month + 1 = 12 rolls into January of year + 1.
			end = new DateSerializer(year, month + 1, 1, 0, 0);
		} else if (duration == Utils.BUDGET_DURATION_YEARLY) {
			start = new DateSerializer(year, Calendar.JANUARY, 1, 0, 0);
			end = new DateSerializer(year + 1, Calendar.JANUARY, 1, 0, 0);
		} else {
			return null;
		}
		String from = "" + start.getSerializedDate();
		String to = "" + end.getSerializedDate();
		// Half-open: a payment at 00:00 of the end date belongs to the next period only.
		String period = " AND " + Payment.PAYMENT_DATE + " >= ? AND " + Payment.PAYMENT_DATE + " < ?";
		if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
			// Transfers count by source account, that is, money leaving. Arguments: DEBIT, typeId,
			// ACCOUNT_TRANSFER, typeId, from, to.
			return new String[] { accountWhere(Payment.SOURCE_ACCOUNT_ID) + period, "" + Utils.DEBIT, "" + typeId,
					"" + Utils.ACCOUNT_TRANSFER, "" + typeId, from, to };
		}
		String column;
		if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
			column = Payment.CATERGORY_ID;
		} else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
			column = Payment.CONTACT_ID;
		} else {
			return null;
		}
		// E.g. a category budget gives TYPE = ? AND CATERGORY_ID = ? plus the period, with DEBIT,
		// typeId, from, to.
		return new String[] { TYPE_IS + " AND " + column + " = ?" + period, "" + Utils.DEBIT, "" + typeId, from, to };
	}
}
