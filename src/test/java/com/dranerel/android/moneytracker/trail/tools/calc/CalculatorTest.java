/*
 * Robolectric tests that drive the calculator screen through its on-screen keypad. One test
 * reaches it from the main menu's tools list and checks the arithmetic and the division-by-zero
 * message. The other test opens it from each entry screen's amount field under a German locale and
 * checks that the value goes there and back. Helpers fetch the activity started next, press keys
 * by matching button labels, and read the display.
 */
package com.dranerel.android.moneytracker.trail.tools.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Tools;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.add.AccountTransfer;
import com.dranerel.android.moneytracker.trail.add.AddBudget;
import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.add.AddReminder;
import com.dranerel.android.moneytracker.trail.add.AddTemplate;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * Builds the activity with the same intent that `from` started, so its extras reach the new
	 * screen.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Each character is matched against every button label, so a character with no button is
	 * skipped silently. The cast assumes every keypad row holds only Buttons.
	 */
	private static void press(Calculator calc, String keys) {
		ViewGroup keypad = (ViewGroup) calc.findViewById(R.id.calc_keypad);
		for (char key : keys.toCharArray()) {
			for (int i = 0; i < keypad.getChildCount(); i++) {
				ViewGroup row = (ViewGroup) keypad.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					Button button = (Button) row.getChildAt(j);
					if (button.getText().toString().equals(key + "")) {
						button.performClick();
					}
				}
			}
		}
	}

	private static String display(Calculator calc) {
		return ((TextView) calc.findViewById(R.id.calc_display)).getText().toString();
	}

	@Test
	public void toolsOpensTheCalculatorWhichComputesAndShowsDivisionByZero() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_tools);
		Tools tools = next(main, Tools.class);
		ListView list = tools.getListView();
		// The list rows do not exist until populated, and row 0 is the calculator entry.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Calculator calc = next(tools, Calculator.class);
		// Opened from the tools list rather than for a result, the calculator hides its done
		// button.
		assertEquals(View.GONE, calc.findViewById(R.id.calc_done).getVisibility());

		// 26.5 rather than 39 shows that multiplication binds first: 7x2 is 14, plus 12.5.
		press(calc, "12.5+7x2=");
		assertEquals("26.5", display(calc));
		press(calc, "/0=");
		assertEquals(calc.getString(R.string.calc_divide_by_zero), display(calc));
		// Entering a digit after the error message starts fresh: 9/4 gives 2.25.
		press(calc, "9/4=");
		assertEquals("2.25", display(calc));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void amountFieldsRoundTripThroughTheCalculator() {
		Intent payment = new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "");
		roundTrip(Robolectric.buildActivity(AddPayment.class, payment).setup().get());
		roundTrip(Robolectric.buildActivity(AddTemplate.class).setup().get());
		roundTrip(Robolectric.buildActivity(AddReminder.class).setup().get());
		roundTrip(Robolectric.buildActivity(AddBudget.class).setup().get());
		roundTrip(Robolectric.buildActivity(AccountTransfer.class).setup().get());
	}

	private static void roundTrip(Activity screen) {
		EditText amount = (EditText) screen.findViewById(R.id.amount);
		// The calculator must show "12,5" as 12.5, and after +1 the screen must get back "13,5".
		amount.setText("12,5");
		screen.findViewById(R.id.amount_icon).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Calculator.class.getName(), request.intent.getComponent().getClassName());
		Calculator calc = Robolectric.buildActivity(Calculator.class, request.intent).setup().get();
		assertEquals(screen.getClass().getSimpleName(), "12.5", display(calc));

		press(calc, "+1");
		calc.findViewById(R.id.calc_done).performClick();
		ShadowActivity result = shadowOf(calc);
		assertTrue(calc.isFinishing());
		// The shadow does not route the result back on its own, so it is delivered by hand.
		shadowOf(screen).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
		assertEquals(screen.getClass().getSimpleName(), "13,5", amount.getText().toString());
	}
}
