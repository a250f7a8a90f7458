/*
 * Robolectric tests for the account screens, run against server.StubServer, which is started for
 * each test by setUp. The helpers read the application shadow's queues of started activities and
 * services, the stub's account map, and my_tbl. Each test drives a screen by typing into its
 * fields, clicking its buttons and waiting for a visible result. Each test then checks that result
 * both on the stub side and in the local database or session.
 */
package com.zallebex.oiichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Accounts: sign up, the mobile number's first run, verify, log in, log out, the own-profile row, About. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		// Each test begins with the stub server started before the application is read.
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	Map<String, String> account(String id) {
		// The stub's live account map for that id; tests read and overwrite its fields to imitate
		// server changes.
		return server.StubServer.users.get(id);
	}

	Intent next() {
		// Each call removes one intent from the application's queue of started activities, so a
		// test must consume earlier starts before checking a later one.
		return shadowOf(app).getNextStartedActivity();
	}

	String opened() {
		// Keeps only the simple class name: ".Verify" or "com.zallebex.oiichat.Verify" gives
		// "Verify".
		return next().getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		// Drains the whole queue of started services, so calling it once discards earlier starts.
		for (Intent in; (in = shadowOf(app).getNextStartedService()) != null;) {
			names.add(in.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
		}
		return names;
	}

	void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	void waitForDialogs() throws InterruptedException {
		// Used where a screen shows a dialog while its task runs; the wait ends when the latest
		// dialog is closed.
		TestSupport.waitFor("the task", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	String myTbl(String column) {
		Cursor c = new Database(app).getReadableDatabase().rawQuery("Select * from my_tbl", null);
		// null unless my_tbl holds exactly one row, so an empty table and a duplicated own row
		// both read as absent.
		String value = c.getCount() == 1 && c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return value;
	}

	@Test
	public void signUpOpensUpdateMobileNoAndATakenEmailIsRefused() throws Exception {
		String id = TestSupport.signUp("Ann Lee", "secret1");
		assertEquals("Ann Lee", account(id).get("user_name"));
		assertEquals("Update_mobile_no", opened());

		// Counted before the second attempt, so the refused sign-up must add no account.
		int accounts = server.StubServer.users.size();
		Create_new again = Robolectric.buildActivity(Create_new.class).setup().get();
		type(again, R.id.full_name, "Ann Other");
		type(again, R.id.email, account(id).get("email"));
		type(again, R.id.password, "secret9");
		type(again, R.id.password1, "secret9");
		again.findViewById(R.id.my_join_new).performClick();
		TestSupport.waitFor("the message", () -> text(again, R.id.alert).length() > 0);
		assertEquals("This email already has an account", text(again, R.id.alert));
		assertEquals(accounts, server.StubServer.users.size());
		assertFalse(again.isFinishing());
	}

	@Test
	public void updateMobileNoSavesTheNumberStartsTheServicesAndOpensVerify() throws Exception {
		String id = TestSupport.signUp("Ben Moss", "secret2");
		Update_mobile_no screen = Robolectric.buildActivity(Update_mobile_no.class, next()).setup().get();
		// Update_mobile_no calls autostart in onCreate, so Myservice2 is among the services
		// started.
		assertTrue(startedServices().contains("Myservice2"));
		type(screen, R.id.my_profile_page_user_phone, "5550100");
		screen.findViewById(R.id.my_profile_page_btn3).performClick();
		// data_me finishes the screen only after the save answers alert "0", so finishing means
		// the number was stored.
		TestSupport.waitFor("Verify", () -> screen.isFinishing());
		assertEquals("5550100", account(id).get("mobile_no"));
		assertEquals("Verify", opened());
	}

	@Test
	public void verifyGreetsRefusesAWrongCodeAndTakesTheMailedOne() throws Exception {
		String id = TestSupport.signUp("Cara Dunn", "secret3");
		// Myservice2 fills my_tbl, from which Verify reads the name and email shown in the
		// greeting.
		Robolectric.buildService(Myservice2.class).create().startCommand(0, 1);
		TestSupport.waitFor("my_tbl", () -> myTbl("user_name") != null);
		Verify verify = Robolectric.buildActivity(Verify.class).setup().get();
		waitForDialogs();
		assertEquals("Dear Cara Dunn", text(verify, R.id.veryfy_tv2));
		assertEquals(account(id).get("email"), text(verify, R.id.veryfy_tv));
		// Discards whatever was started so far, so the next opened() reads the activity opened by
		// button2.
		next();
		verify.findViewById(R.id.button2).performClick();
		assertEquals("Edit_my_email", opened());

		type(verify, R.id.editText1, "0");
		verify.findViewById(R.id.button1).performClick();
		TestSupport.waitFor("the message", () -> "Wrong verify code".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the account unverified ("1") on the stub.
		assertEquals("1", account(id).get("verify"));

		type(verify, R.id.editText1, account(id).get("verify_code"));
		verify.findViewById(R.id.button1).performClick();
		TestSupport.waitFor("MainActivity", () -> verify.isFinishing());
		assertEquals("MainActivity", opened());
		assertEquals("0", account(id).get("verify"));

		// verify_check: a verified account goes straight on
		Verify again = Robolectric.buildActivity(Verify.class).setup().get();
		TestSupport.waitFor("MainActivity", () -> again.isFinishing());
		assertEquals("MainActivity", opened());
	}

	@Test
	public void loginShowsTheMessageForAWrongPasswordThenOpensVerify() throws Exception {
		String id = TestSupport.signUp("Dan Ray", "secret4");
		UserSessionManager session = new UserSessionManager(app);
		// The session is cleared first, and startedServices() empties the service queue, so the
		// final check only sees starts caused by logging in.
		session.clear_data();
		startedServices();
		Login_before before = Robolectric.buildActivity(Login_before.class).setup().get();
		// Drops Login_before's own start, so the next intent is the one from its login button.
		next();
		before.findViewById(R.id.login).performClick();
		Login login = Robolectric.buildActivity(Login.class, next()).setup().get();
		type(login, R.id.email, account(id).get("email"));
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.my_login).performClick();
		TestSupport.waitFor("the message", () -> text(login, R.id.textView4).length() > 0);
		assertEquals("Wrong email or password", text(login, R.id.textView4));
		assertFalse(session.isUserLoggedIn());

		type(login, R.id.password, "secret4");
		login.findViewById(R.id.my_login).performClick();
		TestSupport.waitFor("Verify", () -> login.isFinishing());
		assertEquals("Verify", opened());
		assertEquals(id, session.getUserDetails().get(UserSessionManager.KEY_USERID));
		assertTrue(startedServices().contains("Myservice2"));
	}

	@Test
	public void logoutEndsTheSessionAndShowsLoginBefore() {
		TestSupport.signIn("1", "secret");
		UserSessionManager session = new UserSessionManager(app);
		session.logoutUser();
		assertFalse(session.isUserLoggedIn());
		assertNull(session.getUserDetails().get(UserSessionManager.KEY_USERID));
		// logoutUser itself opens Login_before.
		assertEquals("Login_before", opened());
	}

	@Test
	public void myservice2InsertsTheOwnRowThenMarksAChange() throws Exception {
		String id = TestSupport.signUp("Eve Park", "secret6");
		Robolectric.buildService(Myservice2.class).create().startCommand(0, 1);
		TestSupport.waitFor("the row", () -> myTbl("user_name") != null);
		assertEquals("Eve Park", myTbl("user_name"));
		assertEquals(account(id).get("email"), myTbl("email"));
		assertEquals("1", myTbl("update_query"));

		// a screen has shown it; then the server's value changes
		ContentValues cv = new ContentValues();
		cv.put("update_query", "0");
		SQLiteDatabase sql = new Database(app).getWritableDatabase();
		// Setting update_query "0" imitates a screen having shown the row, so only a fresh server
		// change can set it back to "1".
		sql.update("my_tbl", cv, null, null);
		account(id).put("user_city", "Lima");
		// Advancing the main looper 5 seconds lets Myservice2's next poll run and fetch the
		// changed city.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		TestSupport.waitFor("the change", () -> "Lima".equals(myTbl("user_city")));
		assertEquals("1", myTbl("update_query"));
	}

	@Test
	public void aboutAppListsWhatTheServerAnswers() throws Exception {
		Login_before before = Robolectric.buildActivity(Login_before.class).setup().get();
		before.findViewById(R.id.About_App).performClick();
		About_app about = Robolectric.buildActivity(About_app.class, next()).setup().get();
		waitForDialogs();
		ListView list = (ListView) about.findViewById(R.id.listView1);
		// One list row per line of stubs/about.txt, the file the stub answers with.
		assertEquals(Files.readAllLines(Paths.get("stubs/about.txt")).size(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Chat", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.textView2)).getText().toString().startsWith("Talk with"));
	}
}
