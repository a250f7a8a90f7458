/*
 * Walks the chain of screens that the launch intent sets off. Each intent is built into a live
 * activity, the main looper runs once, and the intent that activity started becomes the next one,
 * until an activity starts nothing. The last activity that did not finish is the one printed and
 * drawn into a 480 by 800 bitmap.
 */
package com.zallebex.oiichat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does, in its host Robolectric, with the stub server up: from the MAIN/LAUNCHER
 * activity of the manifest it follows the screens that open, prints the one that shows with its visible text
 * and saves a screenshot to target/start.png. Not a test; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		// The package manager answers with the intent for the manifest's MAIN/LAUNCHER activity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity shown = null;
		while (intent != null) {
			System.out.println("opens " + intent.getComponent().getShortClassName());
			// The component's class is loaded by name; asSubclass throws ClassCastException if it
			// is not an Activity.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// A condition that holds at once makes waitFor run the main looper exactly once, so
			// tasks posted during setup run before the next screen is read.
			TestSupport.waitFor("the screen", () -> true);
			intent = TestSupport.next(activity);
			// A finishing activity is kept only while nothing is kept yet. For example, a screen
			// that finishes and forwards to one that stays gives way to that one, while a later
			// screen that finishes is ignored.
			if (!activity.isFinishing() || shown == null) {
				shown = activity;
			}
		}
		View root = shown.getWindow().getDecorView();
		System.out.println("shows " + shown.getClass().getSimpleName() + ":");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The decor view has no size of its own here, so it is measured at exactly the bitmap's
		// size and laid out before drawing; the NATIVE graphics mode is what puts real pixels into
		// the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or this throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	static void print(View view) {
		// A view that is not VISIBLE is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty text is printed, indented, in the order the views appear in the tree.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
