package com.zallebex.oiichat;

import static com.zallebex.oiichat.TestSupport.next;
import static com.zallebex.oiichat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	/** Makes a group through Group_chat_create and returns its id. */
	static String createGroup(String name) throws Exception {
		Group_chat_create create = Robolectric.buildActivity(Group_chat_create.class).setup().get();
		((EditText) create.findViewById(R.id.editText1)).setText(name);
		create.findViewById(R.id.button1).performClick();
		waitFor("the group", create::isFinishing);
		return create.group_id;
	}

	/** Stores a friend as My_friends does, in a user_tbl row such as Find_friends leaves (user_type "0"). */
	static void storeFriend(String userId, String name) {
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

	static ListView listed(android.app.Activity screen, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
		return list;
	}

	static String name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.user_name)).getText().toString();
	}

	static Intent groupIntent(Class<?> screen, String groupId) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("group_id", groupId);
	}

	@Test
	public void createdGroupIsListedAndOpensItsMembers() throws Exception {
		TestSupport.signUp("Group Maker", "pw1");
		Group_chat groups = Robolectric.buildActivity(Group_chat.class).setup().get();
		listed(groups, 0);
		groups.findViewById(R.id.button1).performClick();
		assertEquals(Group_chat_create.class.getName(), next(groups).getComponent().getClassName());

		Group_chat_create create = Robolectric.buildActivity(Group_chat_create.class).setup().get();
		int before = StubServer.groups.size();
		create.findViewById(R.id.button1).performClick();
		assertEquals("Enter Group Name", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		assertEquals(before, StubServer.groups.size());

		String groupId = createGroup("Hikers");
		assertEquals("Hikers", StubServer.groups.get(groupId).get("group_name"));

		groups = Robolectric.buildActivity(Group_chat.class).setup().get();
		ListView list = listed(groups, 1);
		assertEquals("Hikers", name(list, 0));
		list.performItemClick(null, 0, 0);
		Intent members = next(groups);
		assertEquals(Group_chat_user.class.getName(), members.getComponent().getClassName());
		assertEquals(groupId, members.getStringExtra("group_id"));
	}

	@Test
	public void addedFriendIsAMemberAndBothSeeTheGroup() throws Exception {
		String friend = TestSupport.signUp("Bea Friend", "pw2");
		String me = TestSupport.signUp("Al Maker", "pw3");
		String groupId = createGroup("Climbers");
		storeFriend(friend, "Bea Friend");

		Group_chat_user users = Robolectric.buildActivity(Group_chat_user.class, groupIntent(Group_chat_user.class, groupId)).setup().get();
		listed(users, 1);
		users.findViewById(R.id.textView1).performClick();
		Intent room = next(users);
		assertEquals(User_chat_room.class.getName(), room.getComponent().getClassName());
		assertEquals(groupId, room.getStringExtra("other_user"));
		assertEquals("1", room.getStringExtra("user_type"));
		users.findViewById(R.id.textView2).performClick();
		Intent add = next(users);
		assertEquals(Group_chat_user_add.class.getName(), add.getComponent().getClassName());
		assertEquals(groupId, add.getStringExtra("group_id"));

		Group_chat_user_add adding = Robolectric.buildActivity(Group_chat_user_add.class, add).setup().get();
		ListView friends = listed(adding, 1);
		assertEquals("Bea Friend", name(friends, 0));
		friends.performItemClick(null, 0, 0);
		waitFor("the toast", () -> friend.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(me, friend), StubServer.groupMembers.get(groupId));

		users = Robolectric.buildActivity(Group_chat_user.class, groupIntent(Group_chat_user.class, groupId)).setup().get();
		assertEquals("Bea Friend", name(listed(users, 2), 1));

		TestSupport.signIn(friend, "pw2");
		assertEquals("Climbers", name(listed(Robolectric.buildActivity(Group_chat.class).setup().get(), 1), 0));
	}

	@Test
	public void addingToAGroupIAmNotInIsRefused() throws Exception {
		String friend = TestSupport.signUp("Cy Friend", "pw4");
		TestSupport.signUp("Di Owner", "pw5");
		String groupId = createGroup("Closed");
		TestSupport.signUp("Ed Outsider", "pw6");
		storeFriend(friend, "Cy Friend");

		Group_chat_user_add adding = Robolectric.buildActivity(Group_chat_user_add.class, groupIntent(Group_chat_user_add.class, groupId)).setup().get();
		listed(adding, 1).performItemClick(null, 0, 0);
		waitFor("the toast", () -> "0".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, StubServer.groupMembers.get(groupId).size());
		assertFalse(StubServer.groupMembers.get(groupId).contains(friend));
	}
}
