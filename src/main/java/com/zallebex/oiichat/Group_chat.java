/*
 * Shows the signed-in user's groups. onCreate reads the user id and password from
 * UserSessionManager, styles the action bar, wires the back, create and row handlers, then starts
 * download_find_friends. That task posts the credentials from a worker thread and parses the JSON
 * array reply into find_friends_get_or_set rows; onPostExecute appends them to movieList, the list
 * Find_friends_Adapter displays. Tapping a row passes that group's id to Group_chat_user. The list
 * is loaded only from onCreate, so nothing here reloads it when the screen is shown again.
 */
package com.zallebex.oiichat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Group_chat extends Activity {

	LinearLayout ll11,ll22,ll33,ll44,ll55,back_button_in_online_chat;
	ImageView logo_img,back_btn_img;
	TextView main_title;
	
	//usr nd pwd
	String session_id = "", password = "";

	// list vew demo
	// This is the Adapter being used to display the list's data
	Find_friends_Adapter adapter;
	// These are the Lists that will hold our data.
	List<find_friends_get_or_set> movieList = new ArrayList<find_friends_get_or_set>();
	ListView listview;
	// list vew demo

	//grp
	String  group_id = "", group_name = "",group_image="";
	//grp

	//session	
	UserSessionManager session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat);

		//session	
		session = new UserSessionManager(getApplicationContext());
		// The keys are "userid" and "password"; a missing key makes HashMap.get return null,
		// replacing the empty string the field started with.
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");
		
		ActionBar mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#dd574c")));
		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.all_message_bar, null);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		// cst action bar

		//text
		ll11 = (LinearLayout) findViewById(R.id.ll11);
		ll22 = (LinearLayout) findViewById(R.id.ll22);
		ll33 = (LinearLayout) findViewById(R.id.ll33);
		ll44 = (LinearLayout) findViewById(R.id.ll44);
		ll55 = (LinearLayout) findViewById(R.id.ll55);
		back_button_in_online_chat = (LinearLayout) findViewById(R.id.back_button_in_online_chat);

		logo_img = (ImageView) findViewById(R.id.logo_img);
		back_btn_img = (ImageView) findViewById(R.id.back_btn_img);
		main_title = (TextView) findViewById(R.id.main_title);
		
		// Hides the five header sections and the logo so only the back image and the title show.
		ll11.setVisibility(View.GONE);
		ll22.setVisibility(View.GONE);
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);
		logo_img.setVisibility(View.GONE);

		back_btn_img.setVisibility(View.VISIBLE);

		main_title.setText("Your Group's ");
		//text

		back_button_in_online_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					finish();			
				}catch(Exception e){
				}
			}
		});
		
		
		// cree grp btn
		Button btn1 = (Button) findViewById(R.id.button1);
		// Opens the create screen; a group made there does not appear in this list until this
		// activity is created again, since the fetch runs only from onCreate.
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					Intent in = new Intent();
					in.setClass(Group_chat.this, Group_chat_create.class);	
					startActivity(in);
				}catch(Exception e){
				}	
			}
		});
		
		listview = (ListView) findViewById(R.id.listView1);		
		// The adapter is given movieList; onPostExecute fills that list in place and then calls
		// notifyDataSetChanged.
		adapter = new Find_friends_Adapter(this, movieList);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		        try {
		        	// arg2 is the tapped position and indexes movieList directly, because that
		        	// list backs the adapter. The user_id slot holds the group id stored in
		        	// doInBackground, e.g. a row built from group_id "12" opens Group_chat_user
		        	// with extra "group_id" = "12".
		        	find_friends_get_or_set clickedCategory = movieList.get(arg2);
		        	String group_id = clickedCategory.user_id();
		            	Intent in = new Intent();
		    			in.setClass(Group_chat.this, Group_chat_user.class);
		    			in.putExtra("group_id", group_id);
		    			startActivity(in);
		        }catch(Exception e){
					Log.e("log_tag", "All_message_04" + e.toString());
				}
		     }
		});

		// One fetch per onCreate; an AsyncTask instance can be executed only once, so a reload
		// would need a new download_find_friends.
		new download_find_friends().execute();
									
	}


	// list view

	// asyncktask is used for background thread which is very useful when
	// running a taks that takes time to
	// load in the background
	private class download_find_friends extends AsyncTask<Void, Void, Void> {

		// the rows parsed in the background, handed to the adapter's list on the UI thread
		List<find_friends_get_or_set> rows = new ArrayList<find_friends_get_or_set>();

		/**
		 * This runs on the UI thread after doInBackground has parsed every row, and appends them.
		 */
		@Override
		protected void onPostExecute(Void args) {
			try {
				// set the adapter
				movieList.addAll(rows);
				// Needed because movieList was changed in place; without it the ListView keeps
				// drawing the old row count.
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Stays empty if the request or the read throws; new JSONArray("") then throws, the
			// parse error is logged and no rows are added.
			String result = "";
			// http post
			HttpClient httpclient = new DefaultHttpClient();

			try {
				// The function field names the operation; Group_chat_create posts to the same
				// address with "new_group_name" instead.
				HttpPost httppost = new HttpPost("https://chat.example/myoii/android_data/json_41/group_chat.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("submit", "my_gOrUpchaT"));
				nameValuePairs.add(new BasicNameValuePair("function", "get_all_group"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				InputStream isr = httpclient.execute(httppost).getEntity().getContent();
				
				// Decodes the body as UTF-8 with an 8-character buffer and rejoins lines with
				// "\n", which the JSON parser treats as whitespace.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(isr, "UTF-8"), 8);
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
			// releases the connection, also when reading the response threw
			httpclient.getConnectionManager().shutdown();
			// parse json data
			try {
				// Expects a top-level array of objects, each holding group_id, group_name and
				// group_image; if one lacks a key, getString throws, earlier rows stay in rows and
				// later ones are skipped.
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					// These are the activity's own fields, written from the worker thread; after
					// the loop they hold the last group's values.
					group_id = jsonObject.getString("group_id");
					group_name = jsonObject.getString("group_name");
					group_image = jsonObject.getString("group_image");
					find_friends_get_or_set movie = new find_friends_get_or_set();
					// The group id goes in the user_id slot, which the row click handler reads
					// back as the group to open.
					movie.user_id(group_id);
					movie.user_name(group_name);
					movie.user_img(group_image);
					movie.user_stats("");
					// Rows are appended to the list in onPostExecute; existing entries are never cleared.
					rows.add(movie);
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data" + e.toString());
			}
			return null;
		}
	}
	
	// list view
}
