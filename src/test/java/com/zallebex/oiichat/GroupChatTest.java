/*
 * Drives the group-chat screens under Robolectric against StubServer: creating a group, listing
 * it, adding a stored friend as a member, refusing an add from a non-member, and carrying a group
 * message from the sender's database to a reader's. The static helpers do the shared steps.
 * createGroup goes through Group_chat_create and reads its group_id. storeFriend writes the rows
 * the member screens read. add opens Group_chat_user_add and taps its single friend. In each test
 * the account signed up last is the one acting, and StubServer's groups, groupMembers and scripts
 * maps are read or patched to check what reached the server.
 */
package com.zallebex.oiichat;

import static com.zallebex.oiichat.TestSupport.next;
import static com.zallebex.oiichat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	/** Makes a group through Group_chat_create and returns its id. */
	static String createGroup(String name) throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the name is typed and the button is clicked.
		Group_chat_create create = Robolectric.buildActivity(Group_chat_create.class).setup().get();
		((EditText) create.findViewById(R.id.editText1)).setText(name);
		create.findViewById(R.id.button1).performClick();
		// group_id is read only once the screen is finishing, after the create request has been
		// answered.
		waitFor("the group", create::isFinishing);
		return create.group_id;
	}

	/** Stores a friend as My_friends does, in a user_tbl row such as Find_friends leaves (user_type "0"). */
	static void storeFriend(String userId, String name) {
		// Both inserts share one writable handle, which is closed at the end. The friends_tbl row
		// makes the id a friend, and the user_tbl row supplies the name and picture that list rows
		// show.
		Database db = new Database(RuntimeEnvironment.getApplication());
		SQLiteDatabase sql = db.getWritableDatabase();
		ContentValues friend = new ContentValues();
		friend.put("user_id", userId);
		friend.put("ok", "ok");
		sql.insert("friends_tbl", "", friend);
		ContentValues user = new ContentValues();
		user.put("user_id", userId);
		user.put("user_name", name);
		user.put("user_img", StubServer.IMAGE_URL + "small/" + userId + ".png");
		user.put("user_type", "0");
		sql.insert("user_tbl", "", user);
		db.close();
	}

	static ListView listed(Activity screen, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// The count must equal rows exactly, so callers can index rows 0 to rows-1. A list that
		// overshoots the count never satisfies the check.
		waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
		return list;
	}

	static String name(ListView list, int row) {
		// Builds a fresh row view with no recycled view, so the text is what the adapter binds for
		// that position.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.user_name)).getText().toString();
	}

	static Intent groupIntent(Class<?> screen, String groupId) {
		// Both member screens take the group from the group_id extra, so tests open them directly
		// with this intent.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("group_id", groupId);
	}

	/** Taps the one friend that Group_chat_user_add lists for the group; returns the list that showed it. */
	static ListView add(String groupId, String toast) throws Exception {
		Group_chat_user_add adding = Robolectric.buildActivity(Group_chat_user_add.class, groupIntent(Group_chat_user_add.class, groupId)).setup().get();
		// Exactly one friend must be listed. Each test calls storeFriend once before add, so that
		// row is the friend just stored.
		ListView friends = listed(adding, 1);
		friends.performItemClick(null, 0, 0);
		// The toast carries the server's answer. Callers pass the friend's id when the add
		// succeeds, or "0" when the acting account is refused.
		waitFor("the toast", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return friends;
	}

	@Test
	public void createdGroupIsListedAndOpensItsMembers() throws Exception {
		// A fresh account has no groups, so the first list must be empty.
		TestSupport.signUp("Group Maker", "pw1");
		Group_chat groups = Robolectric.buildActivity(Group_chat.class).setup().get();
		listed(groups, 0);
		groups.findViewById(R.id.button1).performClick();
		assertEquals(Group_chat_create.class.getName(), next(groups).getComponent().getClassName());

		Group_chat_create create = Robolectric.buildActivity(Group_chat_create.class).setup().get();
		// The size of the groups map is taken before the tap. An empty name must show the toast,
		// keep the screen open and add no group on the server.
		int before = StubServer.groups.size();
		create.findViewById(R.id.button1).performClick();
		assertEquals("Enter Group Name", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		assertEquals(before, StubServer.groups.size());

		// The Cyrillic part checks that a non-Latin name is stored unchanged on the server and
		// shown unchanged in the list.
		String groupId = createGroup("Hikers Туристы");
		assertEquals("Hikers Туристы", StubServer.groups.get(groupId).get("group_name"));

		// A new Group_chat instance loads the list again instead of reusing the empty one.
		groups = Robolectric.buildActivity(Group_chat.class).setup().get();
		ListView list = listed(groups, 1);
		assertEquals("Hikers Туристы", name(list, 0));
		list.performItemClick(null, 0, 0);
		Intent members = next(groups);
		assertEquals(Group_chat_user.class.getName(), members.getComponent().getClassName());
		assertEquals(groupId, members.getStringExtra("group_id"));
	}

	@Test
	public void addedFriendIsAMemberAndBothSeeTheGroup() throws Exception {
		// Al Maker signs up last, so he acts and makes the group. Flo is used later only as a
		// member with no local user_tbl row.
		String stranger = TestSupport.signUp("Flo Stranger", "pw9");
		String friend = TestSupport.signUp("Bea Friend", "pw2");
		String me = TestSupport.signUp("Al Maker", "pw3");
		String groupId = createGroup("Climbers");
		storeFriend(friend, "Bea Friend");

		Group_chat_user users = Robolectric.buildActivity(Group_chat_user.class, groupIntent(Group_chat_user.class, groupId)).setup().get();
		// A new group lists one member, its maker.
		listed(users, 1);
		users.findViewById(R.id.textView2).performClick();
		Intent adding = next(users);
		assertEquals(Group_chat_user_add.class.getName(), adding.getComponent().getClassName());
		assertEquals(groupId, adding.getStringExtra("group_id"));
		ListView friends = add(groupId, friend);
		assertEquals("Bea Friend", name(friends, 0));
		// The server's member list holds the maker first and Bea second.
		assertEquals(Arrays.asList(me, friend), StubServer.groupMembers.get(groupId));

		// a second tap on the same screen whose answer is unreadable does not show the first one's member
		StubServer.Script old = StubServer.scripts.get("group_chat.php#group_user_add");
		// The add script is swapped for one that answers with an empty list. The finally block
		// restores it for later steps.
		StubServer.scripts.put("group_chat.php#group_user_add", form -> new ArrayList<Map<String, String>>());
		try {
			// Toasts are counted instead of matched because the expected text is empty and the
			// latest toast before the tap has other text.
			int shown = ShadowToast.shownToastCount();
			friends.performItemClick(null, 0, 0);
			waitFor("the toast", () -> ShadowToast.shownToastCount() > shown);
			assertEquals("", ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.scripts.put("group_chat.php#group_user_add", old);
		}

		// a member with no user_tbl row here shows no name, not the previous member's
		StubServer.groupMembers.get(groupId).add(stranger);
		// Rebuilding the screen reloads the members in server order: maker, Bea, then Flo. Row 1
		// is therefore Bea and row 2 is Flo.
		users = Robolectric.buildActivity(Group_chat_user.class, groupIntent(Group_chat_user.class, groupId)).setup().get();
		ListView members = listed(users, 3);
		assertEquals("Bea Friend", name(members, 1));
		assertEquals("", name(members, 2));

		// Signing in as Bea shows that the group is listed for the added member as well as for its
		// maker.
		TestSupport.signIn(friend, "pw2");
		assertEquals("Climbers", name(listed(Robolectric.buildActivity(Group_chat.class).setup().get(), 1), 0));
	}

	@Test
	public void addingToAGroupIAmNotInIsRefused() throws Exception {
		// Cy signs up, Di makes the group, then Ed signs up last and acts. Ed is not a member, so
		// add expects the answer "0".
		String friend = TestSupport.signUp("Cy Friend", "pw4");
		TestSupport.signUp("Di Owner", "pw5");
		String groupId = createGroup("Closed");
		TestSupport.signUp("Ed Outsider", "pw6");
		storeFriend(friend, "Cy Friend");

		add(groupId, "0");
		// The group still holds only its maker.
		assertEquals(1, StubServer.groupMembers.get(groupId).size());
		assertFalse(StubServer.groupMembers.get(groupId).contains(friend));
	}

	@Test
	public void groupMessageShowsInTheOtherMembersRoom() throws Exception {
		String friend = TestSupport.signUp("Hal Reader", "pw7");
		String me = TestSupport.signUp("Gus Writer", "pw8");
		String groupId = createGroup("Writers");
		storeFriend(friend, "Hal Reader");
		add(groupId, friend);

		Group_chat_user users = Robolectric.buildActivity(Group_chat_user.class, groupIntent(Group_chat_user.class, groupId)).setup().get();
		// textView1 opens User_chat_room in group mode, marked by the user_type extra "1".
		users.findViewById(R.id.textView1).performClick();
		Intent chat = next(users);
		assertEquals(User_chat_room.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("user_type"));
		User_chat_room room = Robolectric.buildActivity(User_chat_room.class, chat).setup().get();
		((EditText) room.findViewById(R.id.chat_box)).setText("Hello group");
		room.findViewById(R.id.message_send_button).performClick();
		// Myservice1 is started by hand to send the typed message. The poll waits until the
		// group's row in chatting_tbl has upload_server "1".
		ServiceController<Myservice1> sender = Robolectric.buildService(Myservice1.class).create().startCommand(0, 1);
		ChatTest.poll("sent", () -> "1".equals(ChatTest.one("select upload_server from chatting_tbl where from_id=?", groupId)));
		sender.destroy();

		// the friend's phone: none of my rows, and me in user_tbl as a friend
		Database db = new Database(RuntimeEnvironment.getApplication());
		// Clearing chatting_tbl and storing the writer as a friend turns this device into the
		// reader's. Any group row seen afterwards must have come from the server.
		db.getWritableDatabase().delete("chatting_tbl", null, null);
		db.close();
		storeFriend(me, "Gus Writer");
		TestSupport.signIn(friend, "pw7");
		// Myservice receives the message. The poll waits until exactly one row from the group with
		// user_type '1' exists.
		ServiceController<Myservice> receiver = Robolectric.buildService(Myservice.class).create().startCommand(0, 1);
		ChatTest.poll("received", () -> "1".equals(ChatTest.one("select count(*) from chatting_tbl where from_id=? and user_type='1'", groupId)));
		receiver.destroy();

		// The reader's room takes the group as other_user. Its single row must show the text, plus
		// the writer's name from the user_tbl row stored above.
		room = Robolectric.buildActivity(User_chat_room.class, new Intent().putExtra("other_user", groupId).putExtra("user_type", "1")).setup().get();
		ListView list = listed(room, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Hello group", ((TextView) row.findViewById(R.id.chat2)).getText().toString());
		assertEquals("Gus Writer", ((TextView) row.findViewById(R.id.user_name2)).getText().toString());
	}
}
