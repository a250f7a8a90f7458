/*
 * Stand-in scripts of the app's back end, home wall: home_page.php. The posts are read from stubs/wall_posts.txt,
 * as no screen of the app writes them; the likes are kept per user in memory. See StubServer.
 */
package server;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Wall {

	/** The wall ids that each user likes, by user id. */
	static final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();

	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("home_page.php", Wall::homePage);
	}

	static List<Map<String, String>> homePage(Map<String, String> form) {
		String action = form.getOrDefault("action", "");
		Map<String, String> user = StubServer.users.get(String.valueOf(form.get("session_id")));
		if (user == null) {
			return new ArrayList<Map<String, String>>();
		}
		Set<String> mine = likes.computeIfAbsent(user.get("user_id"), k -> new HashSet<String>());
		String wallId = form.getOrDefault("wall_id", "");
		if (action.equals("like_wall_post")) {
			mine.add(wallId);
			return StubServer.answer("wall_id", wallId, "wall_like", "Very Good");
		}
		if (action.equals("unlike_wall_post")) {
			mine.remove(wallId);
			return StubServer.answer("wall_id", wallId, "wall_like", "Good");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (action.equals("wall_post_show")) {
			try {
				for (String line : Files.readAllLines(Paths.get("stubs/wall_posts.txt"))) {
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\\|", 8);
					rows.add(StubServer.row("wall_id", f[0], "wall_message", f[7],
							"wall_img", f[5].equals("null") ? "null" : StubServer.IMAGE_URL + f[5], "wall_time", f[1],
							"wall_like", mine.contains(f[0]) ? "Very Good" : "Good", "wall_comment", f[6],
							"user_id", f[2], "user_name", f[3], "user_img", StubServer.IMAGE_URL + f[4]));
				}
			} catch (Exception e) {
				StubServer.log("error reading stubs/wall_posts.txt: " + e);
			}
		}
		return rows;
	}
}
