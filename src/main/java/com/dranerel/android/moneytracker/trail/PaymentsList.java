package com.dranerel.android.moneytracker.trail;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorExpandableAdapterPaymentList;
import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.db.Payment;

/**
 * Lists the payments of one type (the Utils.PAYMENT_TYPE_KEY extra, "1" revenue or "2"
 * expenditure) and the account transfers, grouped as the group-by preference says. A tap on a row
 * opens it in AddPayment, which hands a transfer on to AccountTransfer.
 */
public class PaymentsList extends ExpandableListActivity {

	/**
	 * The columns SimpleCursorExpandableAdapterPaymentList reads.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id",
			Payment.TYPE,
			Payment.CATERGORY_ID,
			Payment.CONTACT_NAME,
			Payment.AMOUNT,
			Payment.PAYMENT_MODE,
			Payment.STATUS,
			Payment.DESCRIPTION,
			Payment.PAYMENT_DATE,
			Payment.SOURCE_ACCOUNT_ID,
			Payment.DESTINATION_ACCOUNT_ID
	};

	int paymentType;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_list);

		paymentType = Integer.parseInt(getIntent().getStringExtra(Utils.PAYMENT_TYPE_KEY));

		final TextView title = (TextView) findViewById(R.id.title);
		final Button addList = (Button) findViewById(R.id.add_to_list);
		if (paymentType == Utils.CREDIT) {
			title.setText(R.string.revenue);
			addList.setText(R.string.add_revenue);
		} else {
			title.setText(R.string.expenditure);
			addList.setText(R.string.add_expenditure);
		}

		final ExpandableListView listView = getExpandableListView();
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);

		addList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent i = new Intent(getBaseContext(), AddPayment.class);
				i.putExtra(Utils.PAYMENT_TYPE_KEY, paymentType + "");
				startActivity(i);
			}
		});

		final TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * The adapter builds its groups once, from the rows it is given, so the list is queried and
	 * grouped again each time the screen comes back: after an edit, and after a change of the
	 * group-by, currency or date preference.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int groupBy = Preferences.getGroupBy(this);
		Cursor cursor = getContentResolver().query(Payment.CONTENT_URI, PROJECTION,
				Payment.TYPE + " = ? OR " + Payment.TYPE + " = ?",
				new String[] { paymentType + "", Utils.ACCOUNT_TRANSFER + "" }, Utils.getPaymentOrderBy(groupBy));
		SimpleCursorExpandableAdapterPaymentList adapter =
				new SimpleCursorExpandableAdapterPaymentList(this, cursor, groupBy);
		cursor.close();
		setListAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		final Intent i = new Intent(getBaseContext(), AddPayment.class);
		i.putExtra("_id", id + "");
		i.putExtra(Utils.PAYMENT_TYPE_KEY, paymentType + "");
		startActivity(i);
		return true;
	}
}
