/*
 * Stand-in scripts of the app's back end, own profile: the functions of my_profile_update.php (name, status,
 * user name, password, email, city, mobile number, the country list and the privacy settings). The country
 * list is stubs/countries.txt, one "iso code,dialling code,name" a line. See StubServer.
 */
package server;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class Profile {

	static final String DENIED = "Your session is not valid, log in again";

	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("my_profile_update.php#profile_name", form -> change(form, "full_name", "user_name", "alert"));
		scripts.put("my_profile_update.php#profile_status", form -> change(form, "status", "user_status", "alert"));
		scripts.put("my_profile_update.php#edit_user_name", form -> change(form, "user_name", "user_name_1", "alert"));
		scripts.put("my_profile_update.php#Edit_my_email", form -> change(form, "email", "email", "alrady"));
		scripts.put("my_profile_update.php#profile_city", form -> change(form, "city", "user_city", "alert"));
		scripts.put("my_profile_update.php#profile_mobile_no", form -> change(form, "mobile_no", "mobile_no", "alert"));
		scripts.put("my_profile_update.php#edit_password", Profile::editPassword);
		scripts.put("my_profile_update.php#all_country", Profile::allCountry);
		scripts.put("my_profile_update.php#update_private", Profile::updatePrivate);
	}

	/**
	 * Sets the account's field to the form's value and answers the value under the form's name with alert "0";
	 * a user name or email that another account has is refused with a message in place of the "0".
	 */
	static List<Map<String, String>> change(Map<String, String> form, String name, String field, String alert) {
		Map<String, String> user = StubServer.signedIn(form);
		String value = form.getOrDefault(name, "");
		if (user == null) {
			return StubServer.answer(name, value, alert, DENIED);
		}
		if (field.equals("user_name_1") || field.equals("email")) {
			for (Map<String, String> other : StubServer.users.values()) {
				if (other != user && value.equalsIgnoreCase(other.get(field))) {
					return StubServer.answer(name, user.get(field), alert,
							field.equals("email") ? "This email is already in use" : "This user name is taken");
				}
			}
		}
		user.put(field, value);
		return StubServer.answer(name, value, alert, "0");
	}

	/** password0 must be the old password; password1 becomes the new one. */
	static List<Map<String, String>> editPassword(Map<String, String> form) {
		Map<String, String> user = StubServer.signedIn(form);
		if (user == null) {
			return StubServer.answer("alert", DENIED, "password", "");
		}
		if (!user.get("password").equals(form.get("password0"))) {
			return StubServer.answer("alert", "Your old password is wrong", "password", "");
		}
		user.put("password", form.getOrDefault("password1", ""));
		return StubServer.answer("alert", "0", "password", user.get("password"));
	}

	/** One row a country: its dialling code, its name and, in values, the position of the form's countryCode. */
	static List<Map<String, String>> allCountry(Map<String, String> form) {
		List<String[]> countries = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/countries.txt"))) {
				countries.add(line.split(",", 3));
			}
		} catch (Exception e) {
			StubServer.log("no country list " + e);
		}
		int values = 0;
		for (int i = 0; i < countries.size(); i++) {
			if (countries.get(i)[0].equalsIgnoreCase(form.getOrDefault("countryCode", ""))) {
				values = i;
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String[] country : countries) {
			rows.add(StubServer.row("code", country[1], "country", country[2], "values", String.valueOf(values)));
		}
		return rows;
	}

	/** Sets the privacy field that type names to select; answers all seven. */
	static List<Map<String, String>> updatePrivate(Map<String, String> form) {
		Map<String, String> user = StubServer.signedIn(form);
		if (user == null) {
			return StubServer.answer("alert", DENIED);
		}
		if (Arrays.asList(Accounts.PRIVACY).contains(form.get("type"))) {
			user.put(form.get("type"), form.getOrDefault("select", "0"));
		}
		List<Map<String, String>> rows = StubServer.answer();
		for (String field : Accounts.PRIVACY) {
			rows.get(0).put(field, user.get(field));
		}
		return rows;
	}
}
