/* Stand-in scripts of the app's back end, chat: send_message.php, get_message.php. See StubServer. */
package server;

import java.util.Map;

class Chat {

	static void register(Map<String, StubServer.Script> scripts) {
	}
}
