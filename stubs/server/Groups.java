/* Stand-in scripts of the app's back end, groups: group_chat.php, group_chat_user.php. See StubServer. */
package server;

import java.util.Map;

class Groups {

	static void register(Map<String, StubServer.Script> scripts) {
	}
}
