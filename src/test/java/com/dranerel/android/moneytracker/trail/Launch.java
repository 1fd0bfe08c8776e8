/*
 * Starts whichever activity the package manager reports as the launcher, runs it under Robolectric
 * with native graphics, prints every visible non-empty text in its view tree and saves a PNG of
 * the window. `printTexts` walks the tree depth first from the decor view. The screenshot uses the
 * size that `setup()` laid out, so drawing must follow setup.
 */
package com.dranerel.android.moneytracker.trail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (README): starts the activity that the manifest names as launcher, as Android
 * does, prints the texts its screen shows and writes target/screen.png. Surefire's default run skips
 * it; run it with `mvn -B test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent is the one the manifest marks as the main launcher entry, so changing
		// the manifest changes which class runs.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// `setup()` runs create, start, resume and layout, which gives the decor view a real width
		// and height for the bitmap.
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + launcher.getName() + "; its screen shows:");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Native graphics mode makes this draw produce real pixels rather than an empty bitmap.
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory of the test run.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
