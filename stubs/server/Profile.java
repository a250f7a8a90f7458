/* Stand-in scripts of the app's back end, own profile: the functions of my_profile_update.php. See StubServer. */
package server;

import java.util.Map;

class Profile {

	static void register(Map<String, StubServer.Script> scripts) {
	}
}
