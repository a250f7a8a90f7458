/*
 * Shows the signed-in user's seven privacy choices as radio groups, restores them from the local
 * my_tbl row, and sends each new pick to the server. onCreate reads the session id and password,
 * opens the writable database, and calls my_upload to check the stored options before any listener
 * exists. A change in any group sets the shared select and type fields and starts an update_me
 * task. That task posts them, copies the returned settings into my_tbl and, back on the UI thread,
 * calls my_upload again and shows a toast. The seven string fields are shared by the database
 * read, the JSON parse and the radio restore.
 */
package com.zallebex.oiichat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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

public class Setting_profile extends Activity {

	/**
	 * Last known value of each privacy option, as "0", "1" or "2". They start empty so that
	 * my_upload's equals checks still have a value to compare when no row is found.
	 */
	String friends_list = "", who_can_see_me = "", Who_see_picture = "",
			Who_see_status = "", Who_see_my_phone = "",
			Who_see_my_login_time = "", who_can_send_me_message = "";

	Database db;
	SQLiteDatabase sql;
	TextView main_title;
	ImageView logo_img, back_btn_img;
	UserSessionManager session;
	LinearLayout back_button_in_online_chat, ll11, ll22, ll33, ll44, ll55;
	private ProgressBar progressBar;
	/**
	 * select and type hold the most recent radio pick, and update_me copies them when it is
	 * constructed. session_id and password come from the session and go into the row lookup and
	 * every request.
	 */
	String select = null, type = null, session_id = "", password = "";

	private RadioGroup radioGroup, radioGroup2, radioGroup3, radioGroup4,
			radioGroup5, radioGroup6, radioGroup7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_profile);
		session = new UserSessionManager(getApplicationContext());
		// userid and password are read once here and reused by my_upload and by every update_me.
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");
		db = new Database(Setting_profile.this);
		// One writable handle is kept for the whole screen: my_upload reads through it, and
		// update_me writes through it from its background thread.
		sql = db.getWritableDatabase();

		ActionBar mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd574c")));
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.all_message_bar, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);

		back_button_in_online_chat = (LinearLayout) findViewById(R.id.back_button_in_online_chat);
		logo_img = (ImageView) findViewById(R.id.logo_img);
		back_btn_img = (ImageView) findViewById(R.id.back_btn_img);
		main_title = (TextView) findViewById(R.id.main_title);

		logo_img.setVisibility(View.GONE);
		back_btn_img.setVisibility(View.VISIBLE);
		main_title.setText("Privacy Setting");

		ll11 = (LinearLayout) findViewById(R.id.ll11);
		ll22 = (LinearLayout) findViewById(R.id.ll22);
		ll33 = (LinearLayout) findViewById(R.id.ll33);
		ll44 = (LinearLayout) findViewById(R.id.ll44);
		ll55 = (LinearLayout) findViewById(R.id.ll55);

		// These five rows are always hidden on this screen.
		ll11.setVisibility(View.GONE);
		ll22.setVisibility(View.GONE);
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);

		back_button_in_online_chat
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							finish();
						} catch (Exception e) {
						}
					}
				});

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		progressBar.setVisibility(View.GONE);

		// The stored choices are restored before the listeners below are attached, so checking
		// buttons here sends no update. Any failure leaves the layout's own checks in place.
		try {
			my_upload();
		} catch (Exception e1) {

		}

		radioGroup = (RadioGroup) findViewById(R.id.radioGender1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each group maps its buttons in order to "0", "1" and "2" and names the my_tbl
				// column it controls. For example, picking radioGender1_select3 sends select "2"
				// with type "friends_list".
				if (checkedId == R.id.radioGender1_select1) {
					select = "0";
					type = "friends_list";
					new update_me().execute();
				}
				if (checkedId == R.id.radioGender1_select2) {
					select = "1";
					type = "friends_list";
					new update_me().execute();
				}
				if (checkedId == R.id.radioGender1_select3) {
					select = "2";
					type = "friends_list";
					new update_me().execute();
				}

			}
		});

		radioGroup2 = (RadioGroup) findViewById(R.id.radioGender2);
		radioGroup2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Groups 2, 6 and 7 offer only two choices, "0" and "1".
						if (checkedId == R.id.radioGender2_select1) {
							select = "0";
							type = "who_can_see_me";
							new update_me().execute();
						}
						if (checkedId == R.id.radioGender2_select2) {
							select = "1";
							type = "who_can_see_me";
							new update_me().execute();
						}

					}
				});

		radioGroup3 = (RadioGroup) findViewById(R.id.radioGender3);
		radioGroup3
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radioGender3_select1) {
							select = "0";
							type = "Who_see_picture";
							new update_me().execute();
						}
						if (checkedId == R.id.radioGender3_select2) {
							select = "1";
							type = "Who_see_picture";
							new update_me().execute();
						}
						if (checkedId == R.id.radioGender3_select3) {
							select = "2";
							type = "Who_see_picture";
							new update_me().execute();
						}

					}
				});

		radioGroup4 = (RadioGroup) findViewById(R.id.radioGender4);
		radioGroup4
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radioGender4_select1) {
							select = "0";
							type = "Who_see_status";
							new update_me().execute();
						}
						if (checkedId == R.id.radioGender4_select2) {
							select = "1";
							type = "Who_see_status";
							new update_me().execute();
						}
						if (checkedId == R.id.radioGender4_select3) {
							select = "2";
							type = "Who_see_status";
							new update_me().execute();
						}

					}
				});

		radioGroup5 = (RadioGroup) findViewById(R.id.radioGender5);
		radioGroup5
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radioGender5_select1) {
							select = "0";
							type = "Who_see_my_phone";
							new update_me().execute();
						}
						if (checkedId == R.id.radioGender5_select2) {
							select = "1";
							type = "Who_see_my_phone";
							new update_me().execute();
						}
						if (checkedId == R.id.radioGender5_select3) {
							select = "2";
							type = "Who_see_my_phone";
							new update_me().execute();
						}

					}
				});

		radioGroup6 = (RadioGroup) findViewById(R.id.radioGender6);
		radioGroup6
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radioGender6_select1) {
							select = "0";
							type = "Who_see_my_login_time";
							new update_me().execute();
						}
						if (checkedId == R.id.radioGender6_select2) {
							select = "1";
							type = "Who_see_my_login_time";
							new update_me().execute();
						}

					}
				});

		radioGroup7 = (RadioGroup) findViewById(R.id.radioGender7);
		radioGroup7
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radioGender7_select1) {
							select = "0";
							type = "who_can_send_me_message";
							new update_me().execute();
						}
						if (checkedId == R.id.radioGender7_select2) {
							select = "1";
							type = "who_can_send_me_message";
							new update_me().execute();
						}

					}
				});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item goes back and then also finishes this activity.
		case android.R.id.home:
			this.onBackPressed();
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Reads this user's row from my_tbl into the seven fields and checks the matching radio
	 * buttons. If several rows match, the last one wins; if none match, the fields keep their
	 * previous values. Only "1" and "2" check a button (the second or third in the group). "0" or
	 * any other value leaves the group as it already is. A null column makes equals throw, the
	 * catch ends the method, and the groups after that one are left untouched.
	 */
	private void my_upload() {
		try {
			String selectQuery = "Select * from my_tbl where user_id=?";
			Cursor c = sql.rawQuery(selectQuery, new String[] { session_id });
			if (c != null && c.moveToFirst()) {
				do {
					friends_list = c.getString(c
							.getColumnIndex("friends_list"));
					who_can_see_me = c.getString(c
							.getColumnIndex("who_can_see_me"));

					Who_see_picture = c.getString(c
							.getColumnIndex("Who_see_picture"));
					Who_see_status = c.getString(c
							.getColumnIndex("Who_see_status"));
					Who_see_my_phone = c.getString(c
							.getColumnIndex("Who_see_my_phone"));

					Who_see_my_login_time = c.getString(c
							.getColumnIndex("Who_see_my_login_time"));
					who_can_send_me_message = c.getString(c
							.getColumnIndex("who_can_send_me_message"));

				} while (c.moveToNext());
			}
			c.close();

			RadioButton radioGender1_select2 = (RadioButton) findViewById(R.id.radioGender1_select2);
			RadioButton radioGender1_select3 = (RadioButton) findViewById(R.id.radioGender1_select3);

			if (friends_list.equals("1")) {
				radioGender1_select2.setChecked(true);
			}
			if (friends_list.equals("2")) {
				radioGender1_select3.setChecked(true);
			}

			RadioButton radioGender2_select2 = (RadioButton) findViewById(R.id.radioGender2_select2);
			if (who_can_see_me.equals("1")) {
				radioGender2_select2.setChecked(true);
			}

			RadioButton radioGender3_select2 = (RadioButton) findViewById(R.id.radioGender3_select2);
			RadioButton radioGender3_select3 = (RadioButton) findViewById(R.id.radioGender3_select3);
			if (Who_see_picture.equals("1")) {
				radioGender3_select2.setChecked(true);
			}
			if (Who_see_picture.equals("2")) {
				radioGender3_select3.setChecked(true);
			}

			RadioButton radioGender4_select2 = (RadioButton) findViewById(R.id.radioGender4_select2);
			RadioButton radioGender4_select3 = (RadioButton) findViewById(R.id.radioGender4_select3);
			if (Who_see_status.equals("1")) {
				radioGender4_select2.setChecked(true);
			}
			if (Who_see_status.equals("2")) {
				radioGender4_select3.setChecked(true);
			}

			RadioButton radioGender5_select2 = (RadioButton) findViewById(R.id.radioGender5_select2);
			RadioButton radioGender5_select3 = (RadioButton) findViewById(R.id.radioGender5_select3);
			if (Who_see_my_phone.equals("1")) {
				radioGender5_select2.setChecked(true);
			}
			if (Who_see_my_phone.equals("2")) {
				radioGender5_select3.setChecked(true);
			}

			RadioButton radioGender6_select2 = (RadioButton) findViewById(R.id.radioGender6_select2);
			if (Who_see_my_login_time.equals("1")) {
				radioGender6_select2.setChecked(true);
			}

			RadioButton radioGender7_select2 = (RadioButton) findViewById(R.id.radioGender7_select2);
			if (who_can_send_me_message.equals("1")) {
				radioGender7_select2.setChecked(true);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Sends one privacy change to the server and stores the settings it returns. onPreExecute
	 * shows the spinner, and doInBackground does the request, parse and database write off the UI
	 * thread. onPostExecute then hides the spinner, reloads the radio state and reports the
	 * outcome.
	 */
	public class update_me extends AsyncTask<Void, Void, Void> {
		// the choice as it was when this task was made; alert stays a failure until the answer is stored
		String select = Setting_profile.this.select, type = Setting_profile.this.type, alert = "Check your Internet";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
		}

		/**
		 * Each stage has its own catch, so a failure flows on to the next stage. If the request
		 * fails, isr stays null and the reader throws, so result stays empty. new JSONArray then
		 * fails, and alert keeps its default text.
		 */
		protected Void doInBackground(Void... arg0) {
			String result = "";
			InputStream isr = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://oiichat-server.example/myoii/android_data/json_41/my_profile_update.php");
				// The capacity of 2 is only a starting size; six pairs are added.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("session_id",
						session_id));
				nameValuePairs.add(new BasicNameValuePair("password", password));

				nameValuePairs.add(new BasicNameValuePair("select", select));
				nameValuePairs.add(new BasicNameValuePair("type", type));

				// submit and function are fixed values sent alongside the chosen select and type.
				nameValuePairs.add(new BasicNameValuePair("submit",
						"my_pvt_data"));
				nameValuePairs.add(new BasicNameValuePair("function",
						"update_private"));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();
			} catch (Exception e) {
				Log.e("log_tag", "Setting page 01" + e.toString());
			}
			// convert response to string
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(isr, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				isr.close();
				result = sb.toString();

			} catch (Exception e) {
				Log.e("log_tag", "error converting result" + e.toString());
			}

			// parse json data
			try {

				// One ContentValues is reused: every element overwrites the same seven keys and
				// updates the same user_id row. With several elements, the last one is what stays
				// stored.
				ContentValues cvcv = new ContentValues();
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {

					JSONObject json_data = jArray.getJSONObject(i);

					// These assignments change the activity's shared fields from the background
					// thread. onPostExecute rereads them from the database through my_upload.
					friends_list = json_data.getString("friends_list");

					who_can_see_me = json_data.getString("who_can_see_me");

					Who_see_picture = json_data.getString("Who_see_picture");
					Who_see_status = json_data.getString("Who_see_status");
					Who_see_my_phone = json_data.getString("Who_see_my_phone");
					Who_see_my_login_time = json_data
							.getString("Who_see_my_login_time");
					who_can_send_me_message = json_data
							.getString("who_can_send_me_message");

					cvcv.put("friends_list", friends_list);

					cvcv.put("who_can_see_me", who_can_see_me);

					cvcv.put("Who_see_picture", Who_see_picture);
					cvcv.put("Who_see_status", Who_see_status);
					cvcv.put("Who_see_my_phone", Who_see_my_phone);

					cvcv.put("Who_see_my_login_time", Who_see_my_login_time);
					cvcv.put("who_can_send_me_message", who_can_send_me_message);

					// update changes only the row whose user_id is this session's id. If no such
					// row exists, nothing is written and the next line still runs.
					sql.update("my_tbl", cvcv, "user_id=?",
							new String[] { session_id });
					// alert changes only after an element has been parsed. An empty array [] runs
					// no iteration and leaves the failure text.
					alert = " Update Successful";

				}
			} catch (Exception e) {
				Log.e("log_tag", "Setting page 02" + e.toString());
			}

			return null;
		}

		protected void onPostExecute(Void args) {
			try {
				progressBar.setVisibility(View.GONE);
				progressBar.setIndeterminate(false);
				// Rereading my_tbl makes the radio groups show what the server returned rather
				// than only what was picked.
				my_upload();

				// alert is either the default failure text or the success text set in
				// doInBackground.
				Toast.makeText(getApplicationContext(), alert,Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

}
