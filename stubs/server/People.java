/*
 * Stand-in scripts of the app's back end for people: find_friends.php (users to befriend, or those who asked me),
 * search.php, profile_user.php, friend_request.php, block_unblock.php, other_user_friends.php and
 * friends_update.php. The friendships, requests and blocks live here in memory. A user's privacy fields say who
 * sees a thing: "0" everyone, "1" friends, "2" nobody; what they hide from me, and all but the name and gender of
 * a user who blocks me, is answered as "0", and so is a status, city or mobile number never set. See StubServer.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class People {

	/** Each user's friends. */
	static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();

	/** Each user's friend requests: who asked them, in order. */
	static final Map<String, Set<String>> requests = new HashMap<String, Set<String>>();

	/** Whom each user blocks. */
	static final Map<String, Set<String>> blocks = new HashMap<String, Set<String>>();

	/** Each user's friendships ended since friends_update.php last told them. */
	static final Map<String, Set<String>> ended = new HashMap<String, Set<String>>();

	/** When each user last asked one of these scripts anything. */
	static final Map<String, Long> seen = new HashMap<String, Long>();

	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("find_friends.php", People::findFriends);
		scripts.put("search.php", People::search);
		scripts.put("profile_user.php", People::profileUser);
		scripts.put("friend_request.php", People::friendRequest);
		scripts.put("block_unblock.php", People::blockUnblock);
		scripts.put("other_user_friends.php", People::otherUserFriends);
		scripts.put("friends_update.php", People::friendsUpdate);
	}

	static Set<String> of(Map<String, Set<String>> map, String id) {
		return map.computeIfAbsent(id, k -> new LinkedHashSet<String>());
	}

	/** The asking user's id (the app's forms here carry session_id, not the password). */
	static String me(Map<String, String> form) {
		String id = String.valueOf(form.get("session_id"));
		seen.put(id, System.currentTimeMillis());
		return id;
	}

	/** Whether the user's privacy field lets the viewer see it. */
	static boolean sees(String viewer, Map<String, String> user, String field) {
		String id = user.get("user_id");
		String who = user.get(field);
		return !of(blocks, id).contains(viewer)
				&& ("0".equals(who) || "1".equals(who) && of(friends, id).contains(viewer));
	}

	/** The value, or "0" where who_can_see_me or the field hides it from the viewer. */
	static String shown(String viewer, Map<String, String> user, String field, String value) {
		return sees(viewer, user, "who_can_see_me") && sees(viewer, user, field) ? value : "0";
	}

	static List<Map<String, String>> findFriends(Map<String, String> form) {
		String me = me(form);
		List<String> ids = new ArrayList<String>();
		if ("request".equals(form.get("type"))) {
			ids.addAll(of(requests, me));
		} else {
			for (String id : StubServer.users.keySet()) {
				if (!id.equals(me) && !of(friends, me).contains(id)) {
					ids.add(id);
				}
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		int from = Integer.parseInt(form.getOrDefault("last_value", "0"));
		for (String id : ids.subList(Math.min(from, ids.size()), Math.min(from + 20, ids.size()))) {
			Map<String, String> user = StubServer.users.get(id);
			rows.add(StubServer.row("user_id", id, "user_name", user.get("user_name"), "user_img",
					shown(me, user, "Who_see_picture", user.get("user_img")), "gender", user.get("gender"), "user_type", "0"));
		}
		return rows;
	}

	static List<Map<String, String>> search(Map<String, String> form) {
		String me = me(form);
		String keyword = form.getOrDefault("keyword", "").toLowerCase();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> user : StubServer.users.values()) {
			if (!user.get("user_id").equals(me) && user.get("user_name").toLowerCase().contains(keyword)) {
				rows.add(StubServer.row("user_id", user.get("user_id"), "user_name", user.get("user_name"), "user_img",
						shown(me, user, "Who_see_picture", user.get("user_img"))));
			}
		}
		return rows;
	}

	static List<Map<String, String>> profileUser(Map<String, String> form) {
		String me = me(form);
		String other = String.valueOf(form.get("other_user"));
		Map<String, String> user = StubServer.users.get(other);
		if (user == null) {
			return new ArrayList<Map<String, String>>();
		}
		String block = of(blocks, me).contains(other) ? "1" : of(blocks, other).contains(me) ? "2" : "0";
		String friend = block.equals("2") ? "0" : of(friends, me).contains(other) ? "ok"
				: of(requests, me).contains(other) ? "accpect_request" : of(requests, other).contains(me) ? "request_send" : "not";
		Long last = seen.get(other);
		String ago = last == null ? "" : (System.currentTimeMillis() - last) / 60000 + " min ago";
		return StubServer.answer("friend", friend, "timeAgo", shown(me, user, "Who_see_my_login_time", ago),
				"block_unblock", block, "myfriend_list", block.equals("2") ? "2" : user.get("friends_list"),
				"user_name", user.get("user_name"), "user_img", shown(me, user, "Who_see_picture", user.get("user_img")),
				"user_status", filled(shown(me, user, "Who_see_status", user.get("user_status"))),
				"user_city", filled(shown(me, user, "who_can_see_me", user.get("user_city"))),
				"mobile_no", filled(shown(me, user, "Who_see_my_phone", user.get("mobile_no"))), "gender", user.get("gender"));
	}

	/** "0" for a field that holds nothing, as for a hidden one. */
	static String filled(String value) {
		return value.isEmpty() ? "0" : value;
	}

	static List<Map<String, String>> friendRequest(Map<String, String> form) {
		String me = me(form);
		String other = String.valueOf(form.get("other_user"));
		String action = form.getOrDefault("action", "");
		if (action.equals("add_me") && StubServer.users.containsKey(other) && !of(friends, me).contains(other)
				&& !of(blocks, me).contains(other) && !of(blocks, other).contains(me)) {
			of(requests, other).add(me);
		} else if (action.equals("accept_request") && of(requests, me).remove(other)) {
			of(friends, me).add(other);
			of(friends, other).add(me);
			of(ended, me).remove(other);
			of(ended, other).remove(me);
		} else if (action.equals("remove_request")) {
			of(requests, other).remove(me);
		} else if (action.equals("remove_friend")) {
			// also how a request is turned down
			of(requests, me).remove(other);
			unfriend(me, other);
		}
		return StubServer.answer("ok", "1");
	}

	static void unfriend(String one, String two) {
		if (of(friends, one).remove(two)) {
			of(friends, two).remove(one);
			of(ended, one).add(two);
			of(ended, two).add(one);
		}
	}

	/** Blocking ends the friendship and the requests between the two. */
	static List<Map<String, String>> blockUnblock(Map<String, String> form) {
		String me = me(form);
		String other = String.valueOf(form.get("other_user"));
		if ("block".equals(form.get("block_unblock"))) {
			of(blocks, me).add(other);
			of(requests, me).remove(other);
			of(requests, other).remove(me);
			unfriend(me, other);
			return StubServer.answer("block_unblock", "1");
		}
		of(blocks, me).remove(other);
		return StubServer.answer("block_unblock", "0");
	}

	/** Up to lmt of the user's friends (all without lmt), if their friends_list lets me see them. */
	static List<Map<String, String>> otherUserFriends(Map<String, String> form) {
		String me = me(form);
		Map<String, String> user = StubServer.users.get(String.valueOf(form.get("other_user")));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (user == null || shown(me, user, "friends_list", "1").equals("0")) {
			return rows;
		}
		int lmt = Integer.parseInt(form.getOrDefault("lmt", String.valueOf(Integer.MAX_VALUE)));
		for (String id : of(friends, user.get("user_id"))) {
			if (rows.size() < lmt) {
				Map<String, String> friend = StubServer.users.get(id);
				rows.add(StubServer.row("user_id", id, "user_img", shown(me, friend, "Who_see_picture", friend.get("user_img"))));
			}
		}
		return rows;
	}

	/** An add for each of my friends and a delete for each friendship ended since I last asked. */
	static List<Map<String, String>> friendsUpdate(Map<String, String> form) {
		String me = me(form);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String id : of(ended, me)) {
			rows.add(friendRow(me, id, "delete"));
		}
		of(ended, me).clear();
		for (String id : of(friends, me)) {
			rows.add(friendRow(me, id, "add"));
		}
		return rows;
	}

	static Map<String, String> friendRow(String me, String id, String type) {
		Map<String, String> user = StubServer.users.get(id);
		return StubServer.row("function_type", "my_friend", "user_id", id, "update_type", type, "user_name",
				user.get("user_name"), "user_img", shown(me, user, "Who_see_picture", user.get("user_img")), "user_stats",
				shown(me, user, "Who_see_status", user.get("user_status")));
	}
}
