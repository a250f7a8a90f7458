/*
 * waitFor covers the app's asynchronous work by pumping the main looper until a condition holds,
 * and next pops the screens that activities start. signUp and signIn set the session that the
 * app's screens read. signUp drives the real sign-up screen, so each account is created on the
 * server as the app would create it.
 */
package com.zallebex.oiichat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stub server, waiting for the app's tasks, and accounts made through the app. */
public class TestSupport {

	/**
	 * Counts the accounts made in this JVM; it is part of each new email, so no two sign-ups share
	 * one.
	 */
	static int accounts = 0;

	public static void startServer() throws Exception {
		server.StubServer.start();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline is ten seconds of wall-clock time from now.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs every task due on the main looper; the condition is checked afterwards, so
			// one that already holds returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition met at the last moment
			// still passes; after ten seconds the assertion fails, naming what was awaited.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// The sleep gives work on other threads time to post back before the next round.
			Thread.sleep(20);
		}
	}

	/** The next screen that the activity opened, or null. */
	public static Intent next(Activity activity) {
		// Each call removes the intent it returns, so two calls give two different screens, and
		// null once none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Signs up a new account through Create_new and returns its user id; the session is that user's. */
	public static String signUp(String name, String password) throws Exception {
		startServer();
		// Spaces become dots, and the counter plus nanoTime make the address unique: "Ada q1" with
		// counter 3 gives "Ada.q13" followed by the nanos. create_new.php refuses an email that
		// already has an account.
		String email = name.replace(' ', '.') + (++accounts) + System.nanoTime() + "@mail.example";
		Create_new screen = Robolectric.buildActivity(Create_new.class).setup().get();
		((EditText) screen.findViewById(R.id.full_name)).setText(name);
		((EditText) screen.findViewById(R.id.email)).setText(email);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		((EditText) screen.findViewById(R.id.password1)).setText(password);
		View join = screen.findViewById(R.id.my_join_new);
		join.performClick();
		// Sign-up counts as done once the screen is finishing; a failed sign-up that leaves it
		// open times out here.
		waitFor("sign-up", () -> screen.isFinishing());
		// The user id comes from the session that the finished sign-up stored.
		return new UserSessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get(UserSessionManager.KEY_USERID);
	}

	/** Makes the session that user's, as logging in does. */
	public static void signIn(String userId, String password) {
		// Only the local session is written, with time zone "UTC"; the server is not asked to
		// check the password.
		new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(userId, password, "UTC");
	}
}
