/*
 * Stand-in scripts of the app's back end, groups: group_chat.php (functions get_all_group, new_group_name,
 * group_user_add) and group_chat_user.php. The groups live in StubServer.groups and their members in
 * StubServer.groupMembers, where get_message.php finds them for group messages. See StubServer.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Groups {

	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("group_chat.php#get_all_group", Groups::getAllGroup);
		scripts.put("group_chat.php#new_group_name", Groups::newGroupName);
		scripts.put("group_chat.php#group_user_add", Groups::groupUserAdd);
		scripts.put("group_chat_user.php", Groups::groupChatUser);
	}

	/** The groups that the signed-in user belongs to. */
	static List<Map<String, String>> getAllGroup(Map<String, String> form) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Map<String, String> me = StubServer.signedIn(form);
		if (me == null) {
			return rows;
		}
		for (Map.Entry<String, List<String>> members : StubServer.groupMembers.entrySet()) {
			if (members.getValue().contains(me.get("user_id"))) {
				rows.add(StubServer.groups.get(members.getKey()));
			}
		}
		return rows;
	}

	/** A new group named group_name, with the signed-in user as its member; answers its group_id ("0" refused). */
	static List<Map<String, String>> newGroupName(Map<String, String> form) {
		Map<String, String> me = StubServer.signedIn(form);
		if (me == null) {
			return StubServer.answer("group_id", "0");
		}
		String id = String.valueOf(StubServer.groups.size() + 1);
		StubServer.groups.put(id, StubServer.row("group_id", id, "group_name", form.getOrDefault("group_name", ""),
				"group_image", StubServer.IMAGE_URL + "small/group" + id + ".png"));
		List<String> members = new ArrayList<String>();
		members.add(me.get("user_id"));
		StubServer.groupMembers.put(id, members);
		return StubServer.answer("group_id", id);
	}

	/** Adds user_id to group_id for a member of that group; answers memeber_id, "0" when refused. */
	static List<Map<String, String>> groupUserAdd(Map<String, String> form) {
		Map<String, String> me = StubServer.signedIn(form);
		List<String> members = StubServer.groupMembers.get(form.get("group_id"));
		String userId = form.get("user_id");
		if (me == null || members == null || !members.contains(me.get("user_id")) || !StubServer.users.containsKey(userId)) {
			return StubServer.answer("memeber_id", "0");
		}
		if (!members.contains(userId)) {
			members.add(userId);
		}
		return StubServer.answer("memeber_id", userId);
	}

	/** The members of group_id, {user_id} each. */
	static List<Map<String, String>> groupChatUser(Map<String, String> form) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String userId : StubServer.groupMembers.getOrDefault(form.get("group_id"), new ArrayList<String>())) {
			rows.add(StubServer.row("user_id", userId));
		}
		return rows;
	}
}
