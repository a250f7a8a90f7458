/*
 * Lets the signed-in user change their user name. onCreate reads the stored name for the session's
 * user_id from the local table my_tbl into the text field. The button starts submit_button, which
 * posts the new name together with the session id and password and reads back a JSON array; when
 * an entry's alert is "0", the returned name is written back into my_tbl. onPostExecute then shows
 * either a success message or the alert text. The fields user_name, user_name_1 and alert are
 * shared: the background step writes them and onPostExecute reads them.
 */
package com.zallebex.oiichat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Edit_user_name extends Activity {
	SQLiteDatabase sql;
	Database db;
	ProgressDialog mProgressDialog;
	UserSessionManager session;
	EditText edt;
	Button btn;
	TextView t1;
	/**
	 * Both values come from UserSessionManager in onCreate and are sent with every update request.
	 */
	String session_id = "";
	String password = "";
	/**
	 * alert holds "0" on success or a message to show. user_name is the value sent, and
	 * user_name_1 is the stored name, which the server reply overwrites.
	 */
	String alert = "",
	user_name = "",
	user_name_1 = "",
	ip = "";
	TextView main_title;
	LinearLayout back_button_in_online_chat,ll11,ll22,ll33,ll44,ll55;
	ImageView logo_img,back_btn_img;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_name);

		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");

		db = new Database(this);
		sql = db.getReadableDatabase();

		ActionBar mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setBackgroundDrawable(new ColorDrawable
		                                (Color.parseColor("#dd574c")));

		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.all_message_bar,
		                                     null);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);

		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("Change User Name");

		// The shared action bar layout has extra sections; hiding them here leaves only the back
		// button and the title visible.
		ll11 = (LinearLayout) findViewById(R.id.ll11);
		ll22 = (LinearLayout) findViewById(R.id.ll22);
		ll33 = (LinearLayout) findViewById(R.id.ll33);
		ll44 = (LinearLayout) findViewById(R.id.ll44);
		ll55 = (LinearLayout) findViewById(R.id.ll55);
		back_button_in_online_chat = (LinearLayout)findViewById(R.id.back_button_in_online_chat);

		logo_img = (ImageView) findViewById(R.id.logo_img);
		back_btn_img = (ImageView) findViewById(R.id.back_btn_img);
		main_title = (TextView) findViewById(R.id.main_title);

		ll11.setVisibility(View.GONE);
		ll22.setVisibility(View.GONE);
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);

		logo_img.setVisibility(View.GONE);
		back_btn_img.setVisibility(View.VISIBLE);

		back_button_in_online_chat.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0)
			{
				try
				{
					
					// Goes through the overridden onBackPressed, so the activity always finishes.
					onBackPressed();
				}
				catch(Exception e){
				}
			}});
		try
		{
			// If the lookup throws, ip stays "" and is still sent as an empty form field.
			Login my_ip = new Login();
			ip = my_ip.getLocalIpAddress();
		}
		catch(Exception e){}

		edt = (EditText) findViewById(R.id.editText1);
		// The loop keeps the name from the last matching row. With no row, user_name_1 stays ""
		// and the field starts empty.
		Cursor c = sql.rawQuery("Select * from my_tbl where user_id="+session_id, null);
		if (c != null && c.moveToFirst()) {
			do {
				user_name_1 = c.getString(c.getColumnIndex("user_name_1"));

			} while (c.moveToNext());
		}
		if (c != null) c.close();
		edt.setText(user_name_1);

		btn = (Button) findViewById(R.id.button1);
		t1 = (TextView)findViewById(R.id.textView2);

		btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0)
			{
				user_name = edt.getText().toString();
				// The only local check is length, so a name made only of spaces passes. For
				// example, "  " has length 2 and is sent.
				if(user_name.length()>0)
				{
					try
					{
						new submit_button().execute();
					}
					catch(Exception e)
					{
						Log.e("log_tag", "edit user name 01" + e.toString());
					}
				}
				else
				{
					Toast.makeText(Edit_user_name.this,"Enter User Name" ,Toast.LENGTH_SHORT).show();
				}
			}});
	}

	public void onBackPressed() {
		super.onBackPressed();

		try{
		finish();
		}catch(Exception e){
		}
	}

	private class submit_button extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request and dismissed in onPostExecute, whatever the outcome.
			mProgressDialog = new ProgressDialog(Edit_user_name.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Reads the field again, so the name sent is the text present when the background step
			// runs.
			user_name = edt.getText().toString();
			// This default survives if no JSON entry is parsed, so a network or parse failure
			// shows this text.
			alert = "check your internet";

            	String result = "";
				InputStream isr = null;
				try
				{
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("https://chat-server.example/myoii/android_data/json_41/my_profile_update.php");

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
					nameValuePairs.add(new BasicNameValuePair("api_id", "YOUR_API_ID"));
					nameValuePairs.add(new BasicNameValuePair("password", password));
					nameValuePairs.add(new BasicNameValuePair("submit", "my_pvt_data"));
					nameValuePairs.add(new BasicNameValuePair("function", "edit_user_name"));
					nameValuePairs.add(new BasicNameValuePair("ip", ip));
					nameValuePairs.add(new BasicNameValuePair("user_name", user_name));


					// The pairs are form-encoded as UTF-8, so non-ASCII names reach the server
					// intact.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					isr = entity.getContent();
				}
				catch(Exception e)
				{
					// On failure isr stays null and result stays "".
					alert = "check your internet";
				}
				try
				{
					// Reads the whole body line by line and appends "\n" after each line.
					BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					isr.close();
					result = sb.toString();
				}
				catch(Exception e)
				{
					Log.e("log_tag", "edit user name 03" + e.toString());
				}
				try
				{
					// Expects an array of objects, each with user_name and alert. For example,
					// [{"user_name":"sam","alert":"0"}] sets user_name_1 to "sam" and alert to
					// "0", and updates the my_tbl row. An empty result fails parsing here, and the
					// exception is logged.
					JSONArray jArray = new JSONArray(result);
					for(int i=0;i<jArray.length();i++)
					{
						JSONObject jsonObject = jArray.getJSONObject(i);
						user_name_1 = jsonObject.getString("user_name");
						alert = jsonObject.getString("alert");
						if(alert.equals("0"))
						{
							ContentValues cvcv = new ContentValues();
							cvcv.put("user_name_1", user_name_1);
							// The row is chosen through a bound argument, so only the current
							// session's user_id row changes.
							sql.update("my_tbl", cvcv, "user_id=?",new String[]{session_id});
						}
					}
				}
				catch(Exception e)
				{
					Log.e("log_tag", "edit user name 04" + e.toString());
				}


        return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			mProgressDialog.dismiss();
			try
			{
				// With several entries, the last entry's alert decides which message is shown.
				if(alert.equals("0"))
				{
					t1.setText("updated successfully");
					Toast.makeText(getApplicationContext(),"updated successfully" ,Toast.LENGTH_SHORT).show();
				}
				else
				{
					t1.setText(alert);
					Toast.makeText(getApplicationContext(),alert ,Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e)
			{
			}

		}
	};
}
