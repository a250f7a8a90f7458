/* Stand-in scripts of the app's back end, people: find_friends.php, search.php, profile_user.php, friend_request.php, block_unblock.php, other_user_friends.php, friends_update.php. See StubServer. */
package server;

import java.util.Map;

class People {

	static void register(Map<String, StubServer.Script> scripts) {
	}
}
