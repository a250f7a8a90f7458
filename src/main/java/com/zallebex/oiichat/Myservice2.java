/*
 * Keeps the signed-in user's my_tbl row in step with the server. onStart reads the credentials
 * and, on the first call, posts myservice_page at once. The my_profile task fetches a JSON array
 * and builds a ContentValues from MY_FIELDS for each object. It then compares those values with
 * the stored row before writing. onPostExecute schedules the next poll UPDATE_INTERVAL later, and
 * onDestroy ends the chain through myservice_off.
 */
package com.zallebex.oiichat;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background service that keeps the signed-in user's row of my_tbl in step with the server: it polls
 * my_profile_update.php (function my_profile), inserts the row where there is none, and otherwise updates it with
 * update_query "1" when a value changed.
 */
public class Myservice2 extends Service {
	/** Delay in milliseconds between the end of one poll and the start of the next. */
	private static long UPDATE_INTERVAL = (5000);
	/** The my_tbl columns that the server answers. */
	static final String[] MY_FIELDS = { "user_id", "user_name", "user_name_1", "email", "user_img", "user_status",
			"user_city", "time_zone", "mobile_no", "countryCode", "friends_list", "who_can_see_me", "Who_see_picture",
			"Who_see_status", "Who_see_my_phone", "Who_see_my_login_time", "who_can_send_me_message" };
	Database db;
	SQLiteDatabase sql;
	UserSessionManager session;
	/** 0 until onStart starts the chain; 1 keeps polling; onDestroy sets 0. */
	int myservice_off = 0;
	private final Handler handler_myservice_page = new Handler();

	/**
	 * Refreshed from the session on every onStart call and sent on each poll.
	 */
	String session_id = "", password = "";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			db = new Database(this);
			sql = db.getWritableDatabase();
		} catch (Exception e) {
			Log.e("log_tag", "myservice2_01" + e.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myservice_off = 0;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			session = new UserSessionManager(getApplicationContext());
			HashMap<String, String> user = session.getUserDetails();
			session_id = user.get("userid");
			password = user.get("password");
			// Only the first call starts the chain; a later one, while polling, adds none.
			if (myservice_off == 0) {
			myservice_off = 1;
			// Unlike the later polls, the first one runs without delay.
			handler_myservice_page.post(myservice_page);
			}
		} catch (Exception e) {
			Log.e("log_tag", "myservice2_02" + e.toString());
		}
	}

	private Runnable myservice_page = new Runnable() {
		public void run() {
			try {
				if (myservice_off == 1) {
					new my_profile().execute();
				}
			} catch (Exception e) {
				Log.e("log_tag", "myservice2_03" + e.toString());
			}
		}
	};

	// gets the own profile and writes it into my_tbl
	private class my_profile extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			InputStream isr = null;
			String result = "";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://chat-api.example/myoii/android_data/json_41/my_profile_update.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("api_id", "YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("function", "my_profile"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// When this block throws, isr stays null, the read below fails, result stays "",
				// and the parse fails, so my_tbl is untouched.
				isr = entity.getContent();
			} catch (Exception e) {
				Log.e("log_tag", "myservice2_04" + e.toString());
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				isr.close();
				result = sb.toString();
			} catch (Exception e) {
				Log.e("log_tag", "myservice2_05" + e.toString());
			}
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					ContentValues cv = new ContentValues();
					for (String field : MY_FIELDS) {
						// getString throws when a field is missing, which skips the write for this
						// object and for any that follow it.
						cv.put(field, jsonObject.getString(field));
					}
					// Looked up again for each object, so a row inserted for an earlier object in
					// the same array is compared rather than inserted twice.
					Cursor c = sql.rawQuery("Select * from my_tbl where user_id=?", new String[] { session_id });
					if (c.moveToFirst()) {
						// update only where a value changed, and mark it for the screens
						for (String field : MY_FIELDS) {
							// Any differing column marks the whole row. For example, a stored
							// user_status of "hi" against "hey" from the server adds update_query
							// "1". A null stored column never equals the server's string, so it
							// also counts as changed.
							if (!cv.getAsString(field).equals(c.getString(c.getColumnIndex(field)))) {
								cv.put("update_query", "1");
							}
						}
						// When every value matches, nothing is written and the stored update_query
						// keeps its value.
						if (cv.containsKey("update_query")) {
							sql.update("my_tbl", cv, "user_id=?", new String[] { session_id });
						}
					} else {
						// A newly inserted row is always marked "1", so a screen that reads
						// update_query treats it as new.
						cv.put("update_query", "1");
						sql.insert("my_tbl", "", cv);
					}
					c.close();
				}
			} catch (Exception e) {
				Log.e("log_tag", "myservice2_06" + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// poll again after UPDATE_INTERVAL
			handler_myservice_page.postDelayed(myservice_page, UPDATE_INTERVAL);
		}
	}
}
