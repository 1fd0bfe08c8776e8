/*
 * Builds a two-level payment list once, in the constructor, from the given cursor. Each payment
 * becomes one child string of nine "\r\t"-separated fields and is filed under a group key chosen
 * by orderType. Category names are loaded once into an id map, and an accounts cursor is scanned
 * to name the two sides of each transfer. Groups are kept in first-seen order in arrGroupelements
 * with their rows in arrChildelements, and the view methods split those strings apart again to
 * fill rows and total each group. The payment cursor is read only in the constructor, so changed
 * data needs a new adapter.
 */
package com.dranerel.android.moneytracker.trail.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.AccountsList;
import com.dranerel.android.moneytracker.trail.CategoryList;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleCursorExpandableAdapterPaymentList extends BaseExpandableListAdapter {
    
    private Context context;
    /**
     * Group labels in first-seen order. Index i here matches arrChildelements[i].
     */
    String[] arrGroupelements;
    /**
     * Encoded rows per group, with fields 0 id, 1 contact or source account, 2 category or
     * destination account, 3 date, 4 amount, 5 type, 6 mode, 7 status and 8 description. For
     * transfers, fields 6 to 8 hold the fixed letters M, S and D.
     */
    String[][] arrChildelements;
	Resources resources;
	Cursor cursor;
	/**
	 * Compared against the Utils.GROUPBY_* constants to choose each payment's group key.
	 */
	int orderType;

	public SimpleCursorExpandableAdapterPaymentList(Context context,
			Cursor currentCursor, int pOrderType) {
		this.context = context;
		cursor = currentCursor;
		orderType = pOrderType;
		List<String> arrGroups = new ArrayList<String>();
		resources = context.getResources();

		// Category id to name, filled once so each payment needs only a map lookup rather than a
		// query.
		HashMap<Long, String> arrCategoryNamesWithId = new HashMap<Long, String>();
		String categoryName = "";

		Uri categoryUri = Category.CONTENT_URI;
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(categoryUri, CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);
		cur.moveToFirst();
		for (int a = 0; a < cur.getCount(); a++) {
			long catId = cur.getLong(cur.getColumnIndex("_id"));
			categoryName = cur.getString(cur
					.getColumnIndex(Category.CATERGORY_NAME));
			arrCategoryNamesWithId.put(catId, categoryName);
			cur.moveToNext();
		}
		// close the cursor
		if (cur != null) {
			cur.close();
		}

		// The accounts cursor stays open through the payment loop, is rescanned from the start for
		// every transfer, and is closed only after the groups are built.
		Uri uri = Account.CONTENT_URI;
		cur = cr.query(uri, AccountsList.PROJECTION, null, null,
				Account.DEFAULT_SORT_ORDER);
		cur.moveToFirst();

		HashMap<String, String> mapDetails = new HashMap<String, String>();
		
		int cursorCount = cursor.getCount();
		
		// An empty payment cursor skips the loop, leaving zero groups and zero child arrays.
		if (cursorCount > 0) {
			if (cursor.moveToFirst()) {
				do {
					String detailColVal = "";

					long categoryid = cursor
							.getLong(cursor
									.getColumnIndex(Payment.CATERGORY_ID));
					String categoryNameVal = arrCategoryNamesWithId
							.get(categoryid);
					// An id absent from the map, such as a payment with no category, falls back to
					// the no_category string.
					if (categoryNameVal != null) {
						categoryName = categoryNameVal;
					} else {
						categoryName = context.getResources().getString(
								R.string.no_category);
					}
					long paymentdate = cursor.getLong(cursor
							.getColumnIndex(Payment.PAYMENT_DATE));

					DateSerializer date = new DateSerializer(paymentdate);

					int year = date.getYear();
					int month = date.getMonth();
					int day = date.getDay();

					String dateVal = Preferences.getFormattedDate(context, year,
							month + 1, day);

					double amount = cursor.getDouble(cursor
							.getColumnIndex(Payment.AMOUNT));
					String partyName = cursor.getString(cursor
							.getColumnIndex(Payment.CONTACT_NAME));
					int paymentModeId = cursor.getInt(cursor
							.getColumnIndex(Payment.PAYMENT_MODE));
					// Unknown payment mode ids are shown as cash.
					String modeName = "";
					if (paymentModeId == Utils.PAYMENT_MODE_CASH) {
						modeName = resources.getString(R.string.cash);
						} else if (paymentModeId == Utils.PAYMENT_MODE_CREDIT_CARD) {
							modeName = resources.getString(R.string.credit_card);
						} else if (paymentModeId == Utils.PAYMENT_MODE_DEBIT_CARD) {
							modeName = resources.getString(R.string.debit_card);
						} else if (paymentModeId == Utils.PAYMENT_MODE_CHEQUE) {
							modeName = resources.getString(R.string.cheque);
						} else if (paymentModeId == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
							modeName = resources
									.getString(R.string.online_transfer);
						} else {
							modeName = resources.getString(R.string.cash);
					}
					int statusId = cursor.getInt(cursor
							.getColumnIndex(Payment.STATUS));

					// Unknown status ids are shown as cleared.
					String status = "";
					if (statusId == Utils.PAYMENT_STATUS_CLEARED) {
						status = resources.getString(R.string.cleared_status);
					} else if (statusId == Utils.PAYMENT_STATUS_UNCLEARED) {
						status = resources.getString(R.string.uncleared_status);
					} else if (statusId == Utils.PAYMENT_STATUS_RECONCILED) {
						status = resources
								.getString(R.string.reconciled_status);
					} else if (statusId == Utils.PAYMENT_STATUS_VOID) {
						status = resources.getString(R.string.void_status);
					} else {
						status = resources.getString(R.string.cleared_status);
					}
					int type = cursor.getInt(cursor.getColumnIndex(Payment.TYPE));
					String detail = cursor.getString(cursor
							.getColumnIndex(Payment.DESCRIPTION));
					// A null description becomes "" so the replace and trim calls below can run on
					// it.
					if (detail == null) {
						detail = "";
					}

					// group key depends on the chosen ordering
					String groupKey = "";

					// Transfers always go under the account_transfer label, whatever orderType is.
					// Otherwise orderType picks the group, and any other value groups by date.
					if (type == Utils.ACCOUNT_TRANSFER) {
						groupKey = context.getResources().getString(
								R.string.account_transfer);
					} else if (orderType == Utils.GROUPBY_DATE) {
						groupKey = dateVal;
					} else if (orderType == Utils.GROUPBY_CONTACT) {
						groupKey = partyName;
					} else if (orderType == Utils.GROUPBY_CATEGORY) {
						groupKey = categoryName;
					} else if (orderType == Utils.GROUPBY_PAYMENT_MODE) {
						groupKey = modeName;
					} else if (orderType == Utils.GROUPBY_PAYMENT_STATUS) {
						groupKey = status;
					} else {
						groupKey = dateVal;
					}

					if (type == Utils.ACCOUNT_TRANSFER) {
						long sourceAccountId = cursor.getLong(cursor
								.getColumnIndex(Payment.SOURCE_ACCOUNT_ID));
						long targetAccountId = cursor.getLong(cursor
								.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID));

						// A linear scan over every account: the source account's name replaces
						// partyName and the destination's replaces categoryName. If source and
						// destination are equal, only partyName changes, and if neither id is
						// found, the contact and category values stay.
						cur.moveToFirst();
						for (int b = 0; b < cur.getCount(); b++) {
							long accountid = cur.getLong(cur
									.getColumnIndex("_id"));
							if (sourceAccountId == accountid) {
								partyName = cur.getString(cur
										.getColumnIndex(Account.ACCOUNT_NAME));

							} else if (targetAccountId == accountid) {
								categoryName = cur.getString(cur
										.getColumnIndex(Account.ACCOUNT_NAME));

							}
							cur.moveToNext();
						}
						// Tabs and newlines become spaces, so no value can contain the "\r\t"
						// field separator or the "\r\n" row separator and the later splits stay
						// aligned.
						partyName = partyName.replace("\t", " ").trim();
						categoryName = categoryName.replace("\t", " ").trim();
						dateVal = dateVal.replace("\t", " ").trim();
						partyName = partyName.replace("\n", " ").trim();
						categoryName = categoryName.replace("\n", " ").trim();
						dateVal = dateVal.replace("\n", " ").trim();

						// A transfer of 20.0 from Wallet to Bank with id 5 encodes as
						// "5\r\tWallet\r\tBank\r\t<date>\r\t20.0\r\t<type>\r\tM\r\tS\r\tD".
						detailColVal = detailColVal + cursor.getLong(cursor
								.getColumnIndex("_id"))/* 0 */
								+ "\r\t" + partyName/* 1 */+ "\r\t" + categoryName/* 2 */
								+ "\r\t" + dateVal/* 3 */+ "\r\t" + amount/* 4 */
								+ "\r\t" + type/* 5 */+ "\r\t" + "M"/* 6 */
								+ "\r\t" + "S"/* 7 */+ "\r\t" + "D";/* 8 */
					} else {

						partyName = partyName.replace("\t", " ").trim();
						categoryName = categoryName.replace("\t", " ").trim();
						dateVal = dateVal.replace("\t", " ").trim();
						detail = detail.replace("\t", " ").trim();

						partyName = partyName.replace("\n", " ").trim();
						categoryName = categoryName.replace("\n", " ").trim();
						dateVal = dateVal.replace("\n", " ").trim();
						detail = detail.replace("\n", " ").trim();
						modeName = modeName.trim();
						status = status.trim();

						// Ordinary payments carry the mode name, status and description in fields
						// 6 to 8, and the amount uses Java's double string, for example 12.5.
						detailColVal = detailColVal + cursor.getLong(cursor
								.getColumnIndex("_id"))/* 0 */
								+ "\r\t" + partyName  /* 1 */+ "\r\t" + categoryName /* 2 */
								+ "\r\t" + dateVal /* 3 */+ "\r\t" + amount /* 4 */
								+ "\r\t" + type /* 5 */+ "\r\t" + modeName /* 6 */
								+ "\r\t" + status /* 7 */+ "\r\t" + detail /* 8 */;
					}

					// Groups keep the order in which they are first met.
					if (!arrGroups.contains(groupKey)) {
						arrGroups.add(groupKey);
						mapDetails.put(groupKey, detailColVal);

					} else {
						// Later rows of a known group are appended after "\r\n". For example, two
						// payments on one date give "row1\r\nrow2" under that date.
						String currentVal = mapDetails.get(groupKey);
						currentVal = currentVal + "\r\n" + detailColVal;
						mapDetails.put(groupKey, currentVal);
					}

				} while (cursor.moveToNext());
			}
		}
		arrGroupelements = new String[arrGroups.size()];
		arrGroupelements = arrGroups.toArray(arrGroupelements);

		// Every group gets exactly its own rows, wherever they came in the cursor.
		arrChildelements = new String[arrGroupelements.length][];

		int atPos = 0;
		for (String group : arrGroupelements) {

			// Splitting on "\r\n" recovers the group's rows in cursor order.
			String groupval = mapDetails.get(group);
			String rows[] = groupval.split("\r\n");
			arrChildelements[atPos] = new String[rows.length];

			for (int a = 0; a < rows.length; a++) {
				try {
					arrChildelements[atPos][a] = rows[a];
				} catch (Exception e) {
				}

			}
			atPos++;
		}

		try {
			// close the cursor
			if (cur != null) {
				cur.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the encoded row string, not a parsed object.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return arrChildelements[groupPosition][childPosition];
	}

	public long getChildId(int groupPosition, int childPosition) {

		long id = 0;
		try {
			// Field 0 is the payment id. It returns 0 for an id that cannot be parsed.
			String val = arrChildelements[groupPosition][childPosition];
			if (val != null && val != "") {
				String[] arrVal = val.split("\r\t");

				id = Long.parseLong(arrVal[0].trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Fills a row by splitting the encoded string. split drops a trailing empty description, so a
	 * row may have only 8 fields, but this reads fields 1 to 5 only.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.payment_list_item_expandable, null);
		}

		TextView titlePerson = (TextView) view.findViewById(R.id.item_title);
		TextView titleInformation = (TextView) view
				.findViewById(R.id.description);
		TextView titleAmount = (TextView) view.findViewById(R.id.amount);
		TextView tvdate = (TextView) view.findViewById(R.id.payment_date);
		TextView tvcat = (TextView) view.findViewById(R.id.payment_category);

		// Date and category are shown together in the description line instead of in these fields.
		tvdate.setVisibility(View.GONE);
		tvcat.setVisibility(View.GONE);

		View top_line = view.findViewById(R.id.top_line);
		View bottom_line = view.findViewById(R.id.bottom_line);

		String val = arrChildelements[groupPosition][childPosition];
		if (val != null && val.length() != 0) {

			String[] arrVal = val.split("\r\t");
			// Field 5, the type, decides the layout. A transfer's title reads "Source to
			// Destination".
			int paytype = Integer.parseInt(arrVal[5]);
			if (paytype == Utils.ACCOUNT_TRANSFER) {
				titlePerson.setText(arrVal[1] + " to " + arrVal[2]);
			} else {
				titlePerson.setText(arrVal[1]);
			}
			int arrlength = arrVal.length;
			double dval = 0;
			try {
				// An amount that cannot be parsed is shown as 0.
				dval = Double.parseDouble(arrVal[4].trim());
			} catch (Exception e) {
			}
			titleAmount.setText(Preferences.getFormattedCurrency(context, dval
					+ ""));

			if (paytype == Utils.ACCOUNT_TRANSFER) {
			} else {
				// Only credit and debit rows get a colour here. Transfers and other types have no
				// colour set on this view.
				if (paytype == Utils.CREDIT) {
					titleAmount.setTextColor(context.getResources().getColor(
							R.color.credit));
				} else if (paytype == Utils.DEBIT) {
					titleAmount.setTextColor(context.getResources().getColor(
							R.color.debit));
				}
			}

			if (paytype == Utils.ACCOUNT_TRANSFER) {
				// Transfers show the date alone, while other rows show "date, category".
				titleInformation.setText(arrVal[3]);
			} else {
				titleInformation.setText(arrVal[3] + ", " + arrVal[2]);
			}

			if (paytype == Utils.ACCOUNT_TRANSFER) {
				titlePerson.setVisibility(View.VISIBLE);
				titleAmount.setVisibility(View.VISIBLE);
				titleInformation.setVisibility(View.VISIBLE);

				bottom_line.setVisibility(View.VISIBLE);

			} else {
				titlePerson.setVisibility(View.VISIBLE);
				titleAmount.setVisibility(View.VISIBLE);
				titleInformation.setVisibility(View.VISIBLE);

				bottom_line.setVisibility(View.VISIBLE);
			}

			view.setVisibility(View.VISIBLE);
			// Only the first child of a group shows the top divider.
			if (childPosition == 0) {
				top_line.setVisibility(View.VISIBLE);
			} else {
				top_line.setVisibility(View.GONE);
			}

			if (paytype == Utils.ACCOUNT_TRANSFER) {
				// Only transfer rows get a tag here: the type number as a string.
				view.setTag(paytype + "");
			}

		} else {
			// An empty row string hides every part of the row and the row itself.
			titlePerson.setVisibility(View.GONE);
			titleInformation.setVisibility(View.GONE);
			titleAmount.setVisibility(View.GONE);
			top_line.setVisibility(View.GONE);
			bottom_line.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}

		// set background
		view.setBackgroundResource(R.drawable.list_selector_even);

		if (val != null && val.length() != 0) {
			// see that padding can be added
			view.setPadding(5, 0, 5, 0);
		}
		return view;
	}

	public int getChildrenCount(int groupPosition) {

		return arrChildelements[groupPosition].length;
	}

	/**
	 * Returns the group's row array, not its label.
	 */
	public Object getGroup(int groupPosition) {

		return arrChildelements[groupPosition];
	}

	public int getGroupCount() {
		return arrGroupelements.length;
	}

	public long getGroupId(int groupPosition) {
		// Every group reports id 0, and hasStableIds is false.
		return 0;
	}

	/**
	 * Shows the group label and a signed total of the group's rows, coloured by sign.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.payment_list_header, null);
		}
		TextView title = (TextView) view.findViewById(R.id.item_title);
		TextView titleAmount = (TextView) view.findViewById(R.id.amount);
		title.setText("" + arrGroupelements[groupPosition]);

		double totAmount = 0;

		for (int a = 0; a < arrGroupelements.length; a++) {
		}
		boolean acctransfer = false;
		// Credits are added and debits subtracted. For example, credit 50 and debit 80 give -30.
		// Any transfer in the group blanks the total, and since transfers are always grouped under
		// account_transfer, that group shows no amount.
		for (int b = 0; b < arrChildelements[groupPosition].length; b++) {
			String val = arrChildelements[groupPosition][b];
			if (val != null) {
				String[] arrval = val.split("\r\t");
				double dval = 0;
				try {
					dval = Double.parseDouble(arrval[4].trim());
				} catch (Exception e) {
				}
				int paytype = Integer.parseInt(arrval[5]);
				if (paytype == Utils.CREDIT) {
					totAmount = totAmount + dval;
				} else if (paytype == Utils.DEBIT) {
					totAmount = totAmount - dval;
				} else if (paytype == Utils.ACCOUNT_TRANSFER) {
					acctransfer = true;
				}
			}

		}
		if (acctransfer) {
			titleAmount.setText("");
		} else {
			// The sign is dropped; it shows only as the debit or credit colour. For example, -30
			// is shown as 30 in debit colour.
			String amountval = Math.abs(totAmount) + "";
			titleAmount.setText(Preferences.getFormattedCurrency(context,
					amountval));
			if (totAmount < 0) {
				titleAmount.setTextColor(context.getResources().getColor(
						R.color.debit));
			} else {
				titleAmount.setTextColor(context.getResources().getColor(
						R.color.credit));
			}
		}

		ImageView imageView = (ImageView) view
				.findViewById(R.id.group_indicator);
		// The indicator icon follows the group's expanded state.
		imageView
				.setImageResource(isExpanded ? R.drawable.group_indicator_active
						: R.drawable.group_indicator_inactive);

		// set background
		view.setBackgroundResource(R.drawable.list_header);

		return view;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns the adapter's own label array, so writes through it change what the adapter shows.
	 */
	public String[] getGroupArray() {
		return arrGroupelements;
	}

	/**
	 * Returns the adapter's own array.
	 */
	public String[][] getChildArray() {
		return arrChildelements;
	}

}
