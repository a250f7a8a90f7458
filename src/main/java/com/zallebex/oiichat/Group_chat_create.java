/*
 * Creates a group from a name the user types. The button handler checks that the name is non-empty
 * and starts submit_button, which shows a progress dialog, posts the credentials, the name and the
 * device IP with function "new_group_name", and reads the JSON array reply into group_id. It then
 * dismisses the dialog and closes the screen. The local Database is opened in onCreate and closed
 * in onDestroy. Every failure is swallowed, so the screen closes the same way whether or not a
 * reply was read.
 */
package com.zallebex.oiichat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class Group_chat_create extends Activity {

	// Database
	Database db;
	SQLiteDatabase sql;
	
	//user_grp
	String  group_id = "";
	// user_grp

	// usr nd pwd
	String session_id = "", password = "";
	Button btn;
	EditText edt;
	TextView t1;
	String group_name = "",ip = "";
	
	// progress dialog
	ProgressDialog mProgressDialog;
	
    UserSessionManager session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_create);
		
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");

		// database
		db = new Database(this);
		sql = db.getReadableDatabase();
		// database

		
		ActionBar mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#dd574c")));
		setTitle("Change Name");
		
		try{
		// Takes the IP from a new Login instance; any exception leaves ip as the empty string,
		// which is still posted.
		Login my_ip = new Login();
		ip = my_ip.getLocalIpAddress();
		}catch(Exception e){
		}

		edt = (EditText) findViewById(R.id.editText1);

		btn = (Button) findViewById(R.id.button1);
		t1 = (TextView) findViewById(R.id.textView2);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				group_name = edt.getText().toString();
				
				// Only the length is checked, so a name of a single space (length 1) is sent,
				// while an empty field just shows the toast.
				if (group_name.length() > 0) {					
					try{
						// Starts a new task on each click, since an AsyncTask instance runs only
						// once; a second click before the first finishes starts a second request.
						new submit_button().execute();
					}catch(Exception e){
					}
				} else {
					Toast.makeText(Group_chat_create.this, "Enter Group Name",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// sync task

	private class submit_button extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread before doInBackground; the dialog it shows is dismissed in
		 * onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(Group_chat_create.this);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		/**
		 * Shared between the two try blocks below: if the request throws, it stays null, the read
		 * then throws inside the second try and result stays empty.
		 */
		InputStream isr = null;

		@Override
		protected Void doInBackground(Void... arg0) {
			String result = "";
			// http post
			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://chat.example/myoii/android_data/json_41/group_chat.php");

				// Creat a list to add values in it

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));				
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("submit", "my_gOrUpchaT"));
				nameValuePairs.add(new BasicNameValuePair("function", "new_group_name"));
				nameValuePairs.add(new BasicNameValuePair("group_name", group_name));	
				nameValuePairs.add(new BasicNameValuePair("ip", ip));	

				// The form body is encoded as UTF-8, so non-ASCII group names are sent as UTF-8
				// bytes; the reply is decoded as ISO-8859-1 below.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();
			} catch (Exception e) {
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
			}

			// parse json data
			try {
				// Each element overwrites group_id, so a reply [{"group_id":"5"},{"group_id":"9"}]
				// leaves "9"; an empty array leaves it unchanged.
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);

					group_id = jsonObject.getString("group_id");
				}
			} catch (Exception e) {
			}

			return null;
		}

		protected void onPostExecute(Void args) {
			try {
						
				mProgressDialog.dismiss();
				finish();				
			} catch (Exception e) {
			}
		}

	}

	// sync task ends

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database helper opened in onCreate.
		db.close();
	}
}
