/*
 * Exercises My_profile and the edit screens it opens, each of which saves one field to the server
 * and to the local my_tbl row. signUp makes an account, adds a country code and mobile number, and
 * copies the matching server fields into my_tbl. open presses a My_profile button and builds the
 * screen from the intent it started. save types a value, presses the screen's save button and
 * waits for a toast. The tests then compare the account map held by StubServer with my_tbl through
 * myTbl, including after refused changes.
 */
package com.zallebex.oiichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class My_profileTest {

	/**
	 * Set by signUp. account is the map held in StubServer.users, so the server's updates show up
	 * in it.
	 */
	String id;
	Map<String, String> account;

	/** A new account, and its my_tbl row as Myservice2 stores the server's answer. */
	void signUp(String name) throws Exception {
		id = TestSupport.signUp(name, "secret1");
		account = StubServer.users.get(id);
		// The phone fields are set before the copy so they reach my_tbl too.
		account.put("countryCode", "in");
		account.put("mobile_no", "+91 5550001");
		SQLiteDatabase sql = db();
		ContentValues cv = new ContentValues();
		// Only account keys that match a my_tbl column name are copied. Other keys are skipped.
		Cursor columns = sql.rawQuery("Select * from my_tbl", null);
		for (String column : columns.getColumnNames()) {
			if (account.containsKey(column)) {
				cv.put(column, account.get(column));
			}
		}
		columns.close();
		// The row starts with update_query "1". Opening the mobile-number screen must turn it to
		// "0".
		cv.put("update_query", "1");
		sql.insert("my_tbl", null, cv);
	}

	SQLiteDatabase db() {
		return new Database(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	String myTbl(String column) {
		// The column name is pasted into the SQL, so it must be a real my_tbl column. The id is
		// bound. moveToFirst is not checked, so this account's row must exist.
		Cursor c = db().rawQuery("Select " + column + " from my_tbl where user_id=?", new String[] { id });
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	/** Opens the screen through My_profile's button. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T open(int button, Class<T> screen) {
		My_profile profile = Robolectric.buildActivity(My_profile.class).setup().get();
		profile.findViewById(button).performClick();
		Intent opened = TestSupport.next(profile);
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		// Building from the started intent gives the screen the extras My_profile passed.
		return Robolectric.buildActivity(screen, opened).setup().get();
	}

	String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	/** Types the value into the screen's field, saves and waits for the answer's toast. */
	void save(Activity screen, int field, String value) throws Exception {
		// Toasts are reset so the wait sees only this save's answer.
		ShadowToast.reset();
		((EditText) screen.findViewById(field)).setText(value);
		// Edit_my_mobile_no saves with my_profile_page_btn3. The other edit screens save with
		// button1.
		screen.findViewById(screen instanceof Edit_my_mobile_no ? R.id.my_profile_page_btn3 : R.id.button1).performClick();
		TestSupport.waitFor("answer", () -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void profileShowsNameAndStatusAndLogsOut() throws Exception {
		signUp("Mia Profile");
		// The status is written straight into my_tbl, so My_profile must read it from there.
		db().execSQL("update my_tbl set user_status=?", new Object[] { "At work" });
		My_profile profile = Robolectric.buildActivity(My_profile.class).setup().get();
		assertEquals("Mia Profile", text(profile, R.id.my_profile_page_user_name));
		assertEquals("At work", text(profile, R.id.my_profile_page_user_status));
		profile.findViewById(R.id.about_app).performClick();
		assertEquals(About_app.class.getName(), TestSupport.next(profile).getComponent().getClassName());
		profile.findViewById(R.id.logout).performClick();
		assertEquals(Login_before.class.getName(), TestSupport.next(profile).getComponent().getClassName());
		// Logging out clears the stored user id from the session.
		assertNull(new UserSessionManager(profile).getUserDetails().get(UserSessionManager.KEY_USERID));
	}

	@Test
	public void editName() throws Exception {
		signUp("Noah Old");
		Edit_my_name screen = open(R.id.my_profile_page_btn1, Edit_my_name.class);
		assertEquals("Noah Old", text(screen, R.id.editText1));
		// Each edit is saved twice, the second time in Cyrillic, so non-Latin text must reach the
		// server and my_tbl unchanged.
		save(screen, R.id.editText1, "Noah New");
		assertEquals("updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Noah New", account.get("user_name"));
		assertEquals("Noah New", myTbl("user_name"));
		save(screen, R.id.editText1, "Ноа Новый");
		assertEquals("Ноа Новый", account.get("user_name"));
		assertEquals("Ноа Новый", myTbl("user_name"));
	}

	@Test
	public void sessionPasswordMismatchChangesNothing() throws Exception {
		signUp("Ola Kept");
		// The session now holds a password the server does not accept, so the save must be refused
		// with the session toast.
		TestSupport.signIn(id, "not-hers");
		Edit_my_status screen = open(R.id.my_profile_page_btn2, Edit_my_status.class);
		save(screen, R.id.editText1, "Hacked");
		assertEquals("Your session is not valid, log in again", ShadowToast.getTextOfLatestToast());
		// A fresh account's status is empty on the server and in my_tbl, and must stay so.
		assertEquals("", account.get("user_status"));
		assertEquals("", myTbl("user_status"));
	}

	@Test
	public void editStatus() throws Exception {
		signUp("Pia Status");
		Edit_my_status screen = open(R.id.my_profile_page_btn2, Edit_my_status.class);
		save(screen, R.id.editText1, "Busy");
		assertEquals("updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Busy", account.get("user_status"));
		assertEquals("Busy", text(screen, R.id.editText1));
		assertEquals("Busy", myTbl("user_status"));
		save(screen, R.id.editText1, "Занят");
		assertEquals("Занят", account.get("user_status"));
		assertEquals("Занят", myTbl("user_status"));
	}

	@Test
	public void editUserNameAndTakenName() throws Exception {
		signUp("Quin Handle");
		Edit_user_name screen = open(R.id.change_user, Edit_user_name.class);
		// The field starts with the account's user_name_1. The new handle adds the id to keep it
		// unique; for example, id 7 gives "quin7".
		assertEquals(account.get("user_name_1"), text(screen, R.id.editText1));
		String mine = "quin" + id;
		save(screen, R.id.editText1, mine);
		// This screen reports on textView2 instead of a toast.
		assertEquals("updated successfully", text(screen, R.id.textView2));
		assertEquals(mine, account.get("user_name_1"));
		assertEquals(mine, myTbl("user_name_1"));

		// Signing up another account switches the session, so signIn returns to this account
		// before the next save.
		String taken = StubServer.users.get(TestSupport.signUp("Other One", "secret1")).get("user_name_1");
		TestSupport.signIn(id, "secret1");
		save(screen, R.id.editText1, taken);
		assertEquals("This user name is taken", text(screen, R.id.textView2));
		assertEquals(mine, account.get("user_name_1"));
		assertEquals(mine, myTbl("user_name_1"));

		save(screen, R.id.editText1, "квин" + id);
		assertEquals("квин" + id, account.get("user_name_1"));
		assertEquals("квин" + id, myTbl("user_name_1"));
	}

	@Test
	public void editPasswordAndWrongOldOne() throws Exception {
		signUp("Rae Pass");
		Edit_password screen = open(R.id.change_pass, Edit_password.class);
		((EditText) screen.findViewById(R.id.editText1)).setText("newpass1");
		((EditText) screen.findViewById(R.id.editText2)).setText("newpass1");
		// Once both new-password fields hold the same text, button1 must be visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button1).getVisibility());
		// Only the old password differs between the two saves. A wrong one leaves the server
		// password as it was.
		save(screen, R.id.editText0, "wrongold");
		assertEquals("Your old password is wrong", text(screen, R.id.textView2));
		assertEquals("secret1", account.get("password"));

		save(screen, R.id.editText0, "secret1");
		assertEquals("updated successfully", text(screen, R.id.textView2));
		assertEquals("newpass1", account.get("password"));
		// A successful change also updates the password kept in the session.
		assertEquals("newpass1", new UserSessionManager(screen).getUserDetails().get(UserSessionManager.KEY_PASSWORD));
	}

	@Test
	public void editEmailAndEmailInUse() throws Exception {
		signUp("Sam Mail");
		String mine = account.get("email");
		Edit_my_email screen = open(R.id.change_email, Edit_my_email.class);
		assertEquals(mine, text(screen, R.id.editText1));
		String other = StubServer.users.get(TestSupport.signUp("Other Two", "secret1")).get("email");
		TestSupport.signIn(id, "secret1");
		// Saving another account's email must be refused and must leave this account's email
		// unchanged.
		save(screen, R.id.editText1, other);
		assertEquals("This email is already in use", text(screen, R.id.textView2));
		assertEquals(mine, account.get("email"));

		save(screen, R.id.editText1, "sam" + id + "@new.example");
		// A successful email save shows "Update Your Email" instead of "updated successfully".
		assertEquals("Update Your Email", ShadowToast.getTextOfLatestToast());
		assertEquals("sam" + id + "@new.example", account.get("email"));
		assertEquals("sam" + id + "@new.example", myTbl("email"));
	}

	@Test
	public void editMobileNoAndCountryList() throws Exception {
		signUp("Tia Phone");
		Edit_my_mobile_no screen = open(R.id.my_mobi, Edit_my_mobile_no.class);
		assertEquals("+91 5550001", text(screen, R.id.my_profile_page_user_phone));
		// Opening this screen turns update_query from the "1" that signUp wrote to "0".
		assertEquals("0", myTbl("update_query"));
		save(screen, R.id.my_profile_page_user_phone, "+91 5550002");
		assertEquals("updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("+91 5550002", account.get("mobile_no"));
		assertEquals("+91 5550002", myTbl("mobile_no"));

		((EditText) screen.findViewById(R.id.my_profile_page_user_phone)).setText("");
		Spinner spinner = (Spinner) screen.findViewById(R.id.my_spinner);
		// Clearing the number must show the country spinner, with the account's code "in"
		// selecting India.
		TestSupport.waitFor("country list", () -> spinner.getVisibility() == View.VISIBLE);
		assertEquals("India", spinner.getSelectedItem());
	}

	@Test
	public void editCitySuggestsStoredCities() throws Exception {
		signUp("Uma City");
		// A user_tbl row holding only a city is enough to feed suggestions. The my_tbl city is the
		// field's starting value.
		ContentValues cv = new ContentValues();
		cv.put("user_city", "Lisbon");
		db().insert("user_tbl", null, cv);
		db().execSQL("update my_tbl set user_city=?", new Object[] { "Lille" });
		Edit_city screen = open(R.id.my_city, Edit_city.class);
		AutoCompleteTextView city = (AutoCompleteTextView) screen.findViewById(R.id.autoComplete);
		assertEquals("Lille", city.getText().toString());
		ListAdapter adapter = city.getAdapter();
		// The counts show that matching is by substring and ignores case, over cities from both
		// tables: "is" matches only Lisbon, while "li" matches Lisbon and Lille.
		city.setText("is");
		TestSupport.waitFor("suggestions", () -> adapter.getCount() == 1);
		assertEquals("Lisbon", adapter.getItem(0));
		city.setText("li");
		TestSupport.waitFor("suggestions", () -> adapter.getCount() == 2);

		save(screen, R.id.autoComplete, "Lisbon");
		assertEquals("updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Lisbon", account.get("user_city"));
		assertEquals("Lisbon", myTbl("user_city"));
		save(screen, R.id.autoComplete, "Київ");
		assertEquals("Київ", account.get("user_city"));
		assertEquals("Київ", myTbl("user_city"));
	}

	@Test
	public void privacySettings() throws Exception {
		signUp("Vic Private");
		Setting_profile screen = open(R.id.privacy_settings, Setting_profile.class);
		ShadowToast.reset();
		((RadioButton) screen.findViewById(R.id.radioGender3_select3)).performClick();
		TestSupport.waitFor("answer", () -> ShadowToast.getLatestToast() != null);
		// radioGender3_select3 stores "2" in Who_see_picture, on the server and in my_tbl, and
		// leaves friends_list at "0".
		assertEquals("2", account.get("Who_see_picture"));
		assertEquals("2", myTbl("Who_see_picture"));
		assertEquals("0", myTbl("friends_list"));
		// A new screen must show the stored choice checked.
		Setting_profile again = Robolectric.buildActivity(Setting_profile.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.radioGender3_select3)).isChecked());

		// a failed request is not reported as a success
		StubServer.Script old = StubServer.scripts.get("my_profile_update.php#update_private");
		// The script now throws. The finally block puts it back so other tests get the usual
		// answer.
		StubServer.scripts.put("my_profile_update.php#update_private", form -> { throw new IllegalStateException("down"); });
		try {
			ShadowToast.reset();
			((RadioButton) again.findViewById(R.id.radioGender4_select2)).performClick();
			TestSupport.waitFor("answer", () -> ShadowToast.getLatestToast() != null);
			assertEquals("Check your Internet", ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.scripts.put("my_profile_update.php#update_private", old);
		}
	}
}
