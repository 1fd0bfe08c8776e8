package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.GridView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensOnNewDatabaseWithZeroAmountsAndEightSections() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String zero = Preferences.getFormattedCurrency(activity, "0");
		assertEquals(zero, ((TextView) activity.findViewById(R.id.revenue_amount)).getText().toString());
		assertEquals(zero, ((TextView) activity.findViewById(R.id.expenditure_amount)).getText().toString());
		assertEquals(zero, ((TextView) activity.findViewById(R.id.balance_amount)).getText().toString());
		assertEquals(8, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
	}
}
