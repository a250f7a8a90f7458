/* Stand-in scripts of the app's back end, home wall: home_page.php. See StubServer. */
package server;

import java.util.Map;

class Wall {

	static void register(Map<String, StubServer.Script> scripts) {
	}
}
