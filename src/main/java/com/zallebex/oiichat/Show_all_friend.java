/*
 * Loads the friends of another user from the server and shows their pictures in a grid; tapping a
 * picture opens that friend's profile. onCreate reads the signed-in id from the session and
 * other_user and user_type from the intent, builds the grid and its adapter, and only then starts
 * all_friends. The task posts those three values, parses the JSON answer into movieList on the
 * background thread, and notifies the adapter from onPostExecute. movieList is the one shared
 * state: the task fills it, the adapter draws from it by position, and the click listener reads it
 * by the same position.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * All friends of other_user as a grid of their pictures, from other_user_friends.php; a tap opens the friend's
 * profile.
 */
@SuppressLint("NewApi")
public class Show_all_friend extends Activity {

	/**
	 * Built from the application context; its "userid" entry becomes session_id, which is sent to
	 * the server and also compared against tapped friends.
	 */
	UserSessionManager session;
	/**
	 * All three start as "" but are overwritten in onCreate; an extra absent from the intent
	 * leaves null, which is then posted as a form value.
	 */
	String session_id = "", other_user = "", user_type = "";
	/**
	 * Indexes match grid positions one to one, because getCount returns this list's size and both
	 * getView and onItemClick read it by position.
	 */
	List<find_friends_get_or_set> movieList = new ArrayList<find_friends_get_or_set>();
	Show_all_friend_Adapter adapter;
	GridView gridView;
	TextView main_title;
	LinearLayout back_button_in_online_chat, ll11, ll22, ll33, ll44, ll55;
	ImageView logo_img, back_btn_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_all_friend);
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		other_user = getIntent().getStringExtra("other_user");
		user_type = getIntent().getStringExtra("user_type");

		ActionBar mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd574c")));
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.all_message_bar, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);

		ll11 = (LinearLayout) findViewById(R.id.ll11);
		ll22 = (LinearLayout) findViewById(R.id.ll22);
		ll33 = (LinearLayout) findViewById(R.id.ll33);
		ll44 = (LinearLayout) findViewById(R.id.ll44);
		ll55 = (LinearLayout) findViewById(R.id.ll55);
		back_button_in_online_chat = (LinearLayout) findViewById(R.id.back_button_in_online_chat);
		logo_img = (ImageView) findViewById(R.id.logo_img);
		back_btn_img = (ImageView) findViewById(R.id.back_btn_img);
		main_title = (TextView) findViewById(R.id.main_title);

		// The custom bar is shared with other screens, so the five entries and the logo are
		// hidden, leaving only the back arrow and the "Friends" title.
		ll11.setVisibility(View.GONE);
		ll22.setVisibility(View.GONE);
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);
		logo_img.setVisibility(View.GONE);
		back_btn_img.setVisibility(View.VISIBLE);
		main_title.setText("Friends");

		back_button_in_online_chat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new Show_all_friend_Adapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes movieList directly, so the tapped cell and the list entry
				// always agree.
				String friend_user = movieList.get(position).user_id();
				// Tapping the signed-in user's own picture does nothing; any other friend opens
				// Profile_user with user_type "0".
				if (!session_id.equals(friend_user)) {
					Intent in = new Intent();
					in.setClass(Show_all_friend.this, Profile_user.class);
					in.putExtra("other_user", friend_user);
					in.putExtra("user_type", "0");
					startActivity(in);
				}
			}
		});

		// Started after the adapter is set, so the notify in onPostExecute reaches an attached
		// grid.
		new all_friends().execute();
	}

	private class all_friends extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Stays "" when the request throws; new JSONArray("") then throws too, the second
			// catch logs it, and the grid stays empty.
			String result = "";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://oiichat-server.example/myoii/android_data/json_41/other_user_friends.php");
				// The capacity hint is only an initial size; the list grows to hold all five
				// fields.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id", "YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("other_user", other_user));
				nameValuePairs.add(new BasicNameValuePair("user_type", user_type));
				nameValuePairs.add(new BasicNameValuePair("submit", "submit"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream isr = entity.getContent();
				// The body is decoded as ISO-8859-1 and read line by line, with "\n" appended
				// after each line, before being parsed as one JSON text.
				BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "iso-8859-1"), 8);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line + "\n");
				}
				isr.close();
				result = stringBuilder.toString();
			} catch (Exception e) {
				Log.e("log_tag", "error converting result" + e.toString());
			}

			try {
				// The answer must be a JSON array of objects with "user_id" and "user_img"; an
				// entry without one of them throws and ends the loop, so the entries added before
				// it stay in the list.
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					find_friends_get_or_set movie = new find_friends_get_or_set();
					movie.user_id(jsonObject.getString("user_id"));
					movie.user_img(jsonObject.getString("user_img"));
					movieList.add(movie);
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data" + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// Runs on the UI thread after doInBackground, so the grid re-reads getCount and
			// redraws every cell.
			adapter.notifyDataSetChanged();
		}
	}

	private class Show_all_friend_Adapter extends BaseAdapter {
		/**
		 * One loader serves every cell for the adapter's whole life.
		 */
		ImageLoader imgLoader = new ImageLoader(Show_all_friend.this);

		@Override
		public int getCount() {
			return movieList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not reused; the picture is
			// fetched from the user_img value by DisplayImage.
			View gridView = getLayoutInflater().inflate(R.layout.grid_item_layout, null);
			ImageView grid_item_image = (ImageView) gridView.findViewById(R.id.grid_item_image);
			imgLoader.DisplayImage(movieList.get(position).user_img(), grid_item_image);
			return gridView;
		}
	}
}
