/*
 * Tests the notes screen reached from the main menu: adding through a dialog, list order, editing
 * by tap, deleting by long press, persistence across reopening, and refusal of blank notes.
 * `type()` fills and confirms the latest alert dialog. `texts()` renders the list rows and joins
 * their text with semicolons, so "" means an empty list.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

	private NotesList open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_notes);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(NotesList.class, intent).setup().get();
	}

	private static void type(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the dialog, such as refreshing the list,
		// finish before the test asserts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static String texts(NotesList notes) {
		ListView list = notes.getListView();
		// `populateItems` creates the row views; without it, `getChildCount` would report no rows.
		shadowOf(list).populateItems();
		String texts = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			texts += ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText() + ";";
		}
		return texts;
	}

	@Test
	public void addEditAndDeleteNotesThatStayAfterReopening() {
		NotesList notes = open();
		notes.findViewById(R.id.add_to_list).performClick();
		type("pay rent");
		notes.findViewById(R.id.add_to_list).performClick();
		type("call bank");
		// "call bank" was added after "pay rent" yet is listed first.
		assertEquals("call bank;pay rent;", texts(notes));

		// Reopening builds a new screen from the database, proving the notes were stored.
		notes = open();
		ListView list = notes.getListView();
		assertEquals("call bank;pay rent;", texts(notes));
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Tapping a row opens the edit dialog already holding that note's text.
		assertEquals("call bank", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		type("call bank at 9");
		assertEquals("call bank at 9;pay rent;", texts(notes));

		list.getChildAt(1).performLongClick();
		// Entry 1 of the long-press dialog deletes the row. The reopened list shows that the
		// deletion persisted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("call bank at 9;", texts(open()));
	}

	@Test
	public void emptyNoteIsRefused() {
		NotesList notes = open();
		notes.findViewById(R.id.add_to_list).performClick();
		type("  ");
		assertEquals(notes.getString(R.string.note_empty), ShadowToast.getTextOfLatestToast());
		// A whitespace-only note shows a toast and adds nothing.
		assertEquals("", texts(notes));
	}
}
