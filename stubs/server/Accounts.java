/*
 * Stand-in scripts of the app's back end for the accounts: sign up (create_new.php), log in (login.php),
 * verify_check.php, verify_account.php and about_app.php. Mail is a stand-in too: the verify code that the
 * real server mails on sign-up is written to the server's log. See StubServer.
 */
package server;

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
}
