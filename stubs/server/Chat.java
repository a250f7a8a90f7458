/*
 * Stand-in scripts of the app's back end, chat: send_message.php (Myservice1 posts each message, or any client a
 * picture message) and get_message.php (Myservice's poll: the messages not yet delivered to me, then the
 * "MeSsage_seeN" rows that turn my sent messages' ticks). See StubServer.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Chat {

	/** The get_message rows not yet fetched, by the recipient's user id. */
	static final Map<String, List<Map<String, String>>> waiting = new HashMap<String, List<Map<String, String>>>();

	/** The MeSsage_seeN rows not yet fetched, by the sender's user id. */
	static final Map<String, List<Map<String, String>>> seen = new HashMap<String, List<Map<String, String>>>();

	static int chatIds = 0;

	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("send_message.php", Chat::sendMessage);
		scripts.put("get_message.php", Chat::getMessage);
	}

	/**
	 * from_id is the other user, or with user_type "1" a group of mine, whose other members get it with the group
	 * as from_id. Answers the chat_id, or "0" when the session or the group is refused.
	 */
	static List<Map<String, String>> sendMessage(Map<String, String> form) {
		Map<String, String> user = StubServer.signedIn(form);
		String from = form.getOrDefault("from_id", "");
		String type = form.getOrDefault("user_type", "0");
		if (user == null) {
			return StubServer.answer("chat_id", "0");
		}
		String me = user.get("user_id");
		// the partner that the recipients' rows name: me, or the group
		String partner = me, name = user.get("user_name"), img = user.get("user_img");
		List<String> to = new ArrayList<String>();
		to.add(from);
		if (type.equals("1")) {
			Map<String, String> group = StubServer.groups.get(from);
			to = StubServer.groupMembers.get(from);
			if (group == null || to == null || !to.contains(me)) {
				return StubServer.answer("chat_id", "0");
			}
			partner = from;
			name = group.get("group_name");
			img = group.get("group_image");
		}
		String chatId = String.valueOf(++chatIds);
		// the real script keeps the text HTML-escaped, which Myservice turns back
		String message = form.getOrDefault("message", "").replace("<", "&lt;").replace(">", "&gt;");
		for (String id : to) {
			if (!id.equals(me)) {
				waiting.computeIfAbsent(id, k -> new ArrayList<Map<String, String>>()).add(StubServer.row(
						"function_type", "get_message", "chat_id", chatId,
						"message_tmp_id", form.getOrDefault("message_tmp_id", "0"), "sender_id", me, "from_id", partner,
						"message_from_id", me, "user_id", partner, "user_name", name, "user_img", img,
						"user_type", type, "message_type", form.getOrDefault("message_type", "0"),
						"online_url", form.getOrDefault("online_url", "0"), "message", message,
						"time1", form.getOrDefault("time1", ""), "date1", form.getOrDefault("date1", "")));
			}
		}
		return StubServer.answer("chat_id", chatId);
	}

	/** Myservice posts the session_id alone. One answer: the messages first, then the seen rows. */
	static List<Map<String, String>> getMessage(Map<String, String> form) {
		String me = String.valueOf(form.get("session_id"));
		List<Map<String, String>> rows = waiting.remove(me);
		if (rows != null) {
			for (Map<String, String> row : rows) {
				// the sender's tick: from_id the conversation as the sender stores it, me or the group
				seen.computeIfAbsent(row.get("sender_id"), k -> new ArrayList<Map<String, String>>()).add(StubServer.row(
						"function_type", "MeSsage_seeN", "chat_id", row.get("chat_id"),
						"message_tmp_id", row.get("message_tmp_id"),
						"from_id", row.get("user_type").equals("1") ? row.get("from_id") : me));
			}
		} else {
			rows = new ArrayList<Map<String, String>>();
		}
		List<Map<String, String>> ticks = seen.remove(me);
		if (ticks != null) {
			rows.addAll(ticks);
		}
		return rows;
	}
}
