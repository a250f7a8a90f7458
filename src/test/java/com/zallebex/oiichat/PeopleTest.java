/*
 * Drives the app's people screens end to end under Robolectric against StubServer: finding,
 * searching, profiles, friend requests, blocking and friend lists. Each test signs up fresh
 * accounts through the app. It then sets up server-side state, either by calling the server's
 * scripts directly (post, befriend) or by editing an account's map (account). Next it switches the
 * session with as() and opens screens with an intent extra. Screens load asynchronously, so every
 * check that depends on a server answer goes through TestSupport.waitFor, and each opened screen
 * is checked by popping the next started intent. as() wipes the local database and the
 * started-intent queue, so it must come before the screens it is meant for.
 */
package com.zallebex.oiichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * The one password for every account the tests create; as() signs in with it.
	 */
	static final String PW = "secret1";
	/**
	 * A per-instance suffix: "q" followed by the current nanoTime in base 36. It is added to every
	 * name so that searching for a name matches only this test's accounts, not those that other
	 * tests left in StubServer.
	 */
	final String tag = "q" + Long.toString(System.nanoTime(), 36);

	/** Signs in as the user on a phone of their own (an empty database, no screens opened yet). */
	static void as(String id) {
		// Only the session changes here; nothing is sent to the server.
		TestSupport.signIn(id, PW);
		// Dropping the local database makes the new user start with no rows stored for the
		// previous one, which the row counts below rely on.
		RuntimeEnvironment.getApplication().deleteDatabase("chatbeat_db");
		// Empties the queue of started intents, so the next TestSupport.next or assertOpened sees
		// only screens opened after the switch.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	static <T extends Activity> T open(Class<T> screen, String extra, String value) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
		// setup() takes the activity through create, start and resume, so its onCreate work has
		// begun when this returns.
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	static Profile_user profile(String other) throws Exception {
		Profile_user p = open(Profile_user.class, "other_user", other);
		// Returns once the profile has set block_unblock1; checks made before that would see the
		// layout without the server's answer.
		TestSupport.waitFor("the profile", () -> p.block_unblock1 != null);
		return p;
	}

	static boolean shown(Activity a, int id) {
		// INVISIBLE and GONE both count as not shown; an id missing from the layout throws
		// NullPointerException.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void click(Activity a, int id) {
		// performClick runs the view's listener at once, whether or not the view is visible.
		a.findViewById(id).performClick();
	}

	static void yes() {
		// The latest AlertDialog is the one the preceding click showed; if no dialog was shown at
		// all this is null and the next line throws.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void tap(AdapterView<?> list, int position) {
		// The item view passed is null and the id is 0, so only the position reaches the listener.
		list.performItemClick(null, position, 0);
	}

	static Intent assertOpened(Activity a, Class<?> screen, String other) {
		// Pops the intent, so each started screen can be asserted only once; if none was started,
		// in is null and the next line throws.
		Intent in = TestSupport.next(a);
		assertEquals(screen.getName(), in.getComponent().getClassName());
		// Passing null for other checks that the intent carries no other_user extra.
		assertEquals(other, in.getStringExtra("other_user"));
		return in;
	}

	static int rows(String query, String... args) {
		SQLiteDatabase sql = new Database(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Counts rows in the app's local database, which the screens fill from server answers;
		// args bind to the ? placeholders in order.
		return sql.rawQuery(query, args).getCount();
	}

	static int indexOf(java.util.List<find_friends_get_or_set> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			// Linear search by user id; -1 means the user is not in the list.
			if (list.get(i).user_id().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	static Map<String, String> account(String id) {
		// This is the live map StubServer answers from, so a put here changes what the next script
		// call returns, without going through the app.
		return StubServer.users.get(id);
	}

	/** Runs one of the server's scripts as the user would. */
	static void post(String script, String me, String... pairs) {
		// pairs alternate key and value, e.g. "other_user", b, "action", "add_me".
		Map<String, String> form = StubServer.row(pairs);
		// The session id alone identifies the caller; an unknown script name makes get return
		// null, and the run call then throws.
		form.put("session_id", me);
		StubServer.scripts.get(script).run(form);
	}

	static void befriend(String one, String two) {
		// The request must come first, because the second call accepts what the first sent;
		// swapping them would not make the two users friends.
		post("friend_request.php", one, "other_user", two, "action", "add_me");
		post("friend_request.php", two, "other_user", one, "action", "accept_request");
	}

	static My_friends myFriends(int total) throws Exception {
		My_friends m = Robolectric.buildActivity(My_friends.class).setup().get();
		// Waits for the title to show the friend count, e.g. total 1 waits for "My Friends (1)",
		// and times out after ten seconds otherwise.
		TestSupport.waitFor("my friends", () -> m.main_title.getText().toString().equals("My Friends (" + total + ")"));
		return m;
	}

	@Test
	public void twoUsersFindAskAcceptAndSeeEachOther() throws Exception {
		String a = TestSupport.signUp("Ada " + tag, PW);
		String b = TestSupport.signUp("Bo " + tag, PW);
		as(a);
		// check_request "0" opens the list of people to find; the second half of this test opens
		// it with "1" to list friend requests.
		Find_friends find = open(Find_friends.class, "check_request", "0");
		TestSupport.waitFor("the first page", () -> !find.mProgressDialog.isShowing());
		// The signed-in user is never offered to herself.
		assertEquals(-1, indexOf(find.movieList, a));
		int pages = 0;
		// Clicks ll11 for one more page until Bo shows up. The bound allows users.size()/20 + 1
		// pages (e.g. 3 with 45 accounts on the server) and fails the test beyond that.
		do {
			click(find, R.id.ll11);
			TestSupport.waitFor("the next page", () -> !shown(find, R.id.progressBar1));
			assertTrue("Bo is not offered", ++pages <= StubServer.users.size() / 20 + 1);
		} while (indexOf(find.movieList, b) < 0);
		// Comparing the count of distinct ids with the list size shows that no user was listed
		// twice across pages.
		assertEquals(find.movieList.size(), find.movieList.stream().map(f -> f.user_id()).distinct().count());
		// Users shown in the list are also stored locally, Bo with user_type '0'.
		assertEquals(1, rows("select * from user_tbl where user_id=? and user_type='0'", b));
		tap(find.listview, indexOf(find.movieList, b));
		assertOpened(find, Profile_user.class, b);
		// ll22 opens the search screen, with no other_user extra.
		click(find, R.id.ll22);
		assertOpened(find, Search_people.class, null);

		Profile_user p = profile(b);
		// Before any request, Ada sees the send button ll44 and the block button.
		assertTrue(shown(p, R.id.ll44) && shown(p, R.id.block1));
		click(p, R.id.ll44);
		yes();
		// After confirming, ll33 takes the place of ll44.
		TestSupport.waitFor("the request sent", () -> shown(p, R.id.ll33));
		assertFalse(shown(p, R.id.ll44));

		as(b);
		Find_friends requests = open(Find_friends.class, "check_request", "1");
		// A list of exactly one request: Ada's.
		TestSupport.waitFor("Ada's request", () -> requests.movieList.size() == 1);
		assertEquals("Request User", requests.main_title.getText().toString());
		tap(requests.listview, 0);
		assertOpened(requests, Profile_user.class, a);
		Profile_user q = profile(a);
		// Bo, the receiver, gets ll22 and ll55 for the request; confirming ll22 accepts it and
		// shows ll11.
		assertTrue(shown(q, R.id.ll22) && shown(q, R.id.ll55));
		click(q, R.id.ll22);
		yes();
		TestSupport.waitFor("the friendship", () -> shown(q, R.id.ll11));
		// The friendship is now stored locally with ok='ok'.
		assertEquals(1, rows("select * from friends_tbl where user_id=? and ok='ok'", a));

		// Bo's friend list now holds only Ada.
		assertEquals("Ada " + tag, myFriends(1).movieList.get(0).user_name());

		as(a);
		My_friends mine = myFriends(1);
		assertEquals("Bo " + tag, mine.movieList.get(0).user_name());
		tap(mine.listview, 0);
		// A friend's row opens a one-to-one chat (user_type "0") with that friend.
		assertEquals("0", assertOpened(mine, User_chat_room.class, b).getStringExtra("user_type"));
	}

	@Test
	public void searchStoresUsersForTheNextKeystroke() throws Exception {
		String a = TestSupport.signUp("Ada " + tag, PW);
		String c = TestSupport.signUp("Cy " + tag, PW);
		as(a);
		Search_people s = Robolectric.buildActivity(Search_people.class).setup().get();
		EditText edt = (EditText) s.findViewById(R.id.editText1);
		// The first keystroke uses only the first four characters of the tag; the test waits for
		// the server's answer to store Cy.
		edt.setText("cy " + tag.substring(0, 4));
		TestSupport.waitFor("Cy stored", () -> rows("select * from user_tbl where user_id=? and user_name=?", c, "Cy " + tag) == 1);
		// The list for that keystroke is built from what was stored before the answer came, so it
		// is still empty even though Cy is now stored.
		assertEquals(0, s.movieList.size());
		// The next keystroke finds Cy in the stored rows with no wait, matching "cy" to "Cy"
		// regardless of case.
		edt.setText("cy " + tag);
		assertEquals(1, s.movieList.size());
		assertEquals(1, s.listview.getAdapter().getCount());

		String kir = "\u041a\u0438\u0440 " + tag;
		// Renames Cy on the server to a name in Cyrillic; searching for it must store the new name
		// in place of the old one.
		account(c).put("user_name", kir);
		edt.setText(kir);
		TestSupport.waitFor("the name in Cyrillic stored", () -> rows("select * from user_tbl where user_id=? and user_name=?", c, kir) == 1);
		// A second rename, this time searched for in lower case, must again update the stored row.
		account(c).put("user_name", "Cyd " + tag);
		edt.setText("cyd " + tag);
		TestSupport.waitFor("the stored name updated", () -> rows("select * from user_tbl where user_id=? and user_name=?", c, "Cyd " + tag) == 1);
		edt.setText("cyd " + tag.substring(0, 5));
		// A shorter search text still finds the renamed user, under the latest name.
		assertEquals("Cyd " + tag, s.movieList.get(0).user_name());
		tap(s.listview, 0);
		// Choosing a result finishes the search screen as it opens that user's profile.
		assertTrue(s.isFinishing());
		assertOpened(s, Profile_user.class, c);
	}

	@Test
	public void profileShowsWhatItsPrivacyAllowsAndBlocks() throws Exception {
		String a = TestSupport.signUp("Ada " + tag, PW);
		String b = TestSupport.signUp("Bo " + tag, PW);
		String c = TestSupport.signUp("Cy " + tag, PW);
		// Ada and Bo are friends, and Bo and Cy are friends; Ada and Cy are not.
		befriend(a, b);
		befriend(b, c);
		account(b).put("user_city", "Oslo");
		account(b).put("user_status", "Busy");
		// With Who_see_status "2", the status stays hidden even from Ada, a friend.
		account(b).put("Who_see_status", "2");
		account(b).put("mobile_no", "5550100");
		// With "1", the number shows to Ada, a friend. The same setting on Ada's account later
		// hides her number from Cy, who is not her friend.
		account(b).put("Who_see_my_phone", "1");
		as(a);
		Profile_user p = profile(b);
		assertEquals("Bo " + tag, ((TextView) p.findViewById(R.id.chattitle)).getText().toString());
		assertEquals("Oslo", ((TextView) p.findViewById(R.id.profile_page_user_city)).getText().toString());
		assertFalse(shown(p, R.id.states_window));
		assertEquals("5550100", ((TextView) p.findViewById(R.id.profile_mobile)).getText().toString());
		// A friend sees ll11 and the block button, while ll66 stays hidden.
		assertTrue(shown(p, R.id.ll11) && shown(p, R.id.block1) && !shown(p, R.id.ll66));
		TestSupport.waitFor("the album", () -> shown(p, R.id.album_image2));
		// Bo has two friends: the second album image shows and the third stays hidden.
		assertTrue(shown(p, R.id.friend_window) && !shown(p, R.id.album_image3));
		// The first album image opens no screen; the second opens Cy's profile.
		click(p, R.id.album_image1);
		assertEquals(null, TestSupport.next(p));
		click(p, R.id.album_image2);
		assertOpened(p, Profile_user.class, c);
		click(p, R.id.user_img1);
		// The user picture opens a screen with page_type "userphoto".
		assertEquals("userphoto", TestSupport.next(p).getStringExtra("page_type"));
		click(p, R.id.mobilen_window);
		// The phone row starts an intent whose data is a tel: URI of the number.
		assertEquals("tel:5550100", TestSupport.next(p).getDataString());

		Profile_user again = profile(b);
		// ll66, clicked on a freshly opened profile, opens the chat with Bo.
		click(again, R.id.ll66);
		assertOpened(again, User_chat_room.class, b);

		account(a).put("mobile_no", "5550199");
		account(a).put("Who_see_my_phone", "1");
		as(c);
		Profile_user stranger = profile(a);
		assertFalse(shown(stranger, R.id.mobilen_window));
		click(stranger, R.id.block1);
		yes();
		// After confirming, block2 replaces block1, and a local row records Ada as blocked.
		TestSupport.waitFor("blocked", () -> shown(stranger, R.id.block2));
		assertEquals(1, rows("select * from block_unblock_tbl where other_user=?", a));
		click(stranger, R.id.block2);
		yes();
		TestSupport.waitFor("unblocked", () -> shown(stranger, R.id.block1));
		// Unblocking deletes that row, leaving the table empty.
		assertEquals(0, rows("select * from block_unblock_tbl"));
	}

	@Test
	public void aUserWhoBlocksMeHidesAllAndEndsTheFriendship() throws Exception {
		String a = TestSupport.signUp("Ada " + tag, PW);
		String b = TestSupport.signUp("Bo " + tag, PW);
		befriend(a, b);
		account(b).put("user_status", "Busy");
		account(b).put("mobile_no", "5550100");
		as(a);
		// Loads the friend list once so that Bo is stored locally; myFriends(0) at the end then
		// shows that the block removed him.
		myFriends(1);
		// Bo blocks Ada directly on the server, so Ada's app learns of it only from its next
		// answers.
		post("block_unblock.php", b, "other_user", a, "block_unblock", "block");
		Profile_user p = profile(b);
		// "2" is what the profile holds when the other user has blocked me; every action and every
		// private window is then hidden.
		assertEquals("2", p.block_unblock);
		assertFalse(shown(p, R.id.block1) || shown(p, R.id.block2) || shown(p, R.id.ll11) || shown(p, R.id.ll22)
				|| shown(p, R.id.ll33) || shown(p, R.id.ll44) || shown(p, R.id.ll55));
		assertFalse(shown(p, R.id.states_window) || shown(p, R.id.mobilen_window) || shown(p, R.id.friend_window));
		myFriends(0);
	}

	@Test
	public void aPrivateFriendsListIsNotShown() throws Exception {
		String a = TestSupport.signUp("Ada " + tag, PW);
		String b = TestSupport.signUp("Bo " + tag, PW);
		String c = TestSupport.signUp("Cy " + tag, PW);
		befriend(a, b);
		// "1" limits Bo's friend list to his friends: Cy sees nobody, and Ada sees herself, Bo's
		// only friend.
		account(b).put("friends_list", "1");
		as(c);
		// Opened as Cy before switching to Ada; the screen keeps its own state after the switch.
		Show_all_friend none = open(Show_all_friend.class, "other_user", b);
		as(a);
		Show_all_friend all = open(Show_all_friend.class, "other_user", b);
		TestSupport.waitFor("b's friends", () -> all.gridView.getAdapter().getCount() == 1);
		// This is checked only after the wait above has run the looper, so Cy's screen had just as
		// long to load and still shows nothing.
		assertEquals(0, none.gridView.getAdapter().getCount());
		// With "2", even a friend doesn't get the friends window on the profile.
		account(b).put("friends_list", "2");
		Profile_user p = profile(b);
		assertEquals("2", p.myfriend_list);
		assertFalse(shown(p, R.id.friend_window));
		// b never set a status, city or number
		assertFalse(shown(p, R.id.states_window) || shown(p, R.id.profile_page_user_city) || shown(p, R.id.mobilen_window));
	}

	@Test
	public void showAllFriendOpensEachFriendsProfile() throws Exception {
		String a = TestSupport.signUp("Ada " + tag, PW);
		String b = TestSupport.signUp("Bo " + tag, PW);
		String c = TestSupport.signUp("Cy " + tag, PW);
		befriend(a, b);
		befriend(b, c);
		as(a);
		Profile_user p = profile(b);
		TestSupport.waitFor("the album", () -> shown(p, R.id.friend_window));
		click(p, R.id.friend_window);
		// The friends window finishes the profile as it opens the full list of Bo's friends.
		assertTrue(p.isFinishing());
		Intent in = TestSupport.next(p);
		assertEquals(b, in.getStringExtra("other_user"));
		Show_all_friend all = Robolectric.buildActivity(Show_all_friend.class, in).setup().get();
		// Bo's two friends, Ada and Cy.
		TestSupport.waitFor("b's friends", () -> all.gridView.getAdapter().getCount() == 2);
		tap(all.gridView, 0);
		// Position 0 opens no screen, while position 1 opens Cy's profile.
		assertEquals(null, TestSupport.next(all));
		tap(all.gridView, 1);
		assertOpened(all, Profile_user.class, c);
	}
}
