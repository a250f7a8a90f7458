/*
 * Stand-in scripts of the app's back end for the accounts: sign up (create_new.php), log in (login.php),
 * verify_check.php, verify_account.php, the own-profile row (my_profile_update.php, function my_profile) and
 * about_app.php (its rows from stubs/about.txt). Mail is a stand-in too: the verify code that the
 * real server mails on sign-up is written to the server's log. See StubServer.
 */
package server;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Accounts {

	static final String[] PRIVACY = { "friends_list", "who_can_see_me", "Who_see_picture", "Who_see_status",
			"Who_see_my_phone", "Who_see_my_login_time", "who_can_send_me_message" };

	static final Random random = new Random();

	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("create_new.php", Accounts::createNew);
		scripts.put("login.php", Accounts::login);
		scripts.put("verify_check.php", Accounts::verifyCheck);
		scripts.put("verify_account.php", Accounts::verifyAccount);
		scripts.put("my_profile_update.php#my_profile", Accounts::myProfile);
		scripts.put("about_app.php", Accounts::aboutApp);
	}

	static List<Map<String, String>> createNew(Map<String, String> form) {
		String email = form.getOrDefault("email", "");
		if (byEmail(email) != null) {
			return StubServer.answer("session_id", "0", "alert", "This email already has an account", "password", "");
		}
		String id = String.valueOf(StubServer.users.size() + 1);
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("user_id", id);
		user.put("password", form.getOrDefault("password", ""));
		user.put("user_name", form.getOrDefault("full_name", ""));
		user.put("user_name_1", "user" + id);
		user.put("email", email);
		user.put("gender", form.getOrDefault("gender", ""));
		user.put("time_zone", form.getOrDefault("time_zone", ""));
		user.put("countryCode", form.getOrDefault("countryCode", ""));
		user.put("ip", form.getOrDefault("ip", ""));
		user.put("user_img", StubServer.IMAGE_URL + "small/" + id + ".png");
		user.put("user_status", "");
		user.put("user_city", "");
		user.put("mobile_no", "");
		for (String field : PRIVACY) {
			user.put(field, "0");
		}
		user.put("verify", "1");
		user.put("verify_code", String.valueOf(1000 + random.nextInt(9000)));
		StubServer.users.put(id, user);
		StubServer.log("mail to " + email + ": your verify code is " + user.get("verify_code"));
		return StubServer.answer("session_id", id, "alert", "ok", "password", user.get("password"));
	}

	static List<Map<String, String>> login(Map<String, String> form) {
		Map<String, String> user = byEmail(form.getOrDefault("email", ""));
		if (user == null || !user.get("password").equals(form.get("password"))) {
			return StubServer.answer("session_id", "0", "alert", "Wrong email or password", "password", "");
		}
		return StubServer.answer("session_id", user.get("user_id"), "alert", "ok", "password", user.get("password"));
	}

	static Map<String, String> byEmail(String email) {
		for (Map<String, String> user : StubServer.users.values()) {
			if (user.get("email").equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	static List<Map<String, String>> verifyCheck(Map<String, String> form) {
		Map<String, String> user = StubServer.users.get(String.valueOf(form.get("session_id")));
		return StubServer.answer("function_type", "3", "verify", user == null ? "1" : user.get("verify"));
	}

	static List<Map<String, String>> verifyAccount(Map<String, String> form) {
		Map<String, String> user = StubServer.users.get(String.valueOf(form.get("session_id")));
		if (user == null || !user.get("verify_code").equals(form.get("verify_code"))) {
			return StubServer.answer("alert", "Wrong verify code");
		}
		user.put("verify", "0");
		return StubServer.answer("alert", "ok");
	}

	/** The signed-in user's my_tbl fields; no rows for a session_id and password that don't match. */
	static List<Map<String, String>> myProfile(Map<String, String> form) {
		Map<String, String> user = StubServer.signedIn(form);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (user != null) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (String field : new String[] { "user_id", "user_name", "user_name_1", "email", "user_img", "user_status",
					"user_city", "time_zone", "mobile_no", "countryCode" }) {
				row.put(field, user.get(field));
			}
			for (String field : PRIVACY) {
				row.put(field, user.get(field));
			}
			rows.add(row);
		}
		return rows;
	}

	/** One row a line of stubs/about.txt: title|text|picture file name. */
	static List<Map<String, String>> aboutApp(Map<String, String> form) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/about.txt"))) {
				String[] f = line.split("\\|");
				if (f.length == 3) {
					rows.add(StubServer.row("f1", f[0], "f2", f[1], "f3", StubServer.IMAGE_URL + "about/" + f[2]));
				}
			}
		} catch (Exception e) {
			StubServer.log("about_app.php " + e);
		}
		return rows;
	}
}
