/*
 * Shows the signed-in user's friends from the local SQLite database and syncs that list with the
 * server. onCreate first calls DownloadJSON, which fills movieList from the stored friends_tbl and
 * user_tbl rows so the list appears at once, and also starts all_friends_update_from_server. That
 * task posts the session id, then applies each "my_friend" entry of the JSON reply through
 * check_friend_just_me on its worker thread. Its onPostExecute calls DownloadJSON again, so the
 * list then shows the synced rows. Tapping a row opens User_chat_room with that friend's user id
 * and type.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class My_friends extends Activity {

	/**
	 * Of these, ll22 and ll44 get click handlers; back_button_in_online_chat and ll44 both lead to
	 * onBackPressed.
	 */
	LinearLayout ll11, ll22, ll33, ll44, ll55, back_button_in_online_chat;
	ListView listview;
	
	ImageView logo_img, back_btn_img;
	TextView main_title;
	
	/**
	 * Rows shown in the list, rebuilt by DownloadJSON; the adapter is built on this same list, so
	 * a list position indexes it directly.
	 */
	List<find_friends_get_or_set> movieList = new ArrayList<find_friends_get_or_set>();
	Find_friends_Adapter adapter;
	/**
	 * Number of rows DownloadJSON added on its last run, shown in the title.
	 */
	int total = 0;

	ProgressDialog mProgressDialog;

	// session------------
	UserSessionManager session;
	// session-end--------

	SQLiteDatabase sql;
	Database db;

	/**
	 * Besides the session values, these hold the entry the sync task is reading and the ok value
	 * of the row DownloadJSON is reading.
	 */
	String session_id = "", password = "",	ok_value="", phoneNumber="", contactName="", function_type = "", user_id="", user_type = "", update_type = "", user_name = "", user_img = "", user_stats = "";

	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friends);
		
		// session------------
		session = new UserSessionManager(getApplicationContext());
		// Only the "userid" and "password" entries are read; session_id is what the server request
		// identifies the user by.
		HashMap<String, String> user = session.getUserDetails();

		session_id = user.get("userid");
		password = user.get("password");
		// session-end--------

		// database--------
		db = new Database(this);
		// This one writable handle serves both DownloadJSON on the main thread and
		// check_friend_just_me on the sync task's worker thread.
		sql = db.getWritableDatabase();
		// database--------
				
		// action-bar      
		ActionBar mActionBar = getActionBar();//due to this we need min 3.0 os
		mActionBar.setHomeButtonEnabled(false);//it disable home button touch
		mActionBar.setDisplayHomeAsUpEnabled(false);//it disable left size back arrow button
		mActionBar.setDisplayShowHomeEnabled(false);//it disable home icon
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd574c")));
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.all_message_bar, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);//finally show all text 
		mActionBar.setDisplayShowTitleEnabled(false);//it disable title
		// action-bar---end        

		
		ll11=(LinearLayout)findViewById(R.id.ll11);
		ll22=(LinearLayout)findViewById(R.id.ll22);
		ll33=(LinearLayout)findViewById(R.id.ll33);
		ll44=(LinearLayout)findViewById(R.id.ll44);
		ll55=(LinearLayout)findViewById(R.id.ll55);
		
		back_button_in_online_chat=(LinearLayout)findViewById(R.id.back_button_in_online_chat);
		
		logo_img=(ImageView)findViewById(R.id.logo_img);
		back_btn_img=(ImageView)findViewById(R.id.back_btn_img);
		
		main_title=(TextView)findViewById(R.id.main_title);
		
		// Of the five bar layouts only ll22, which opens Search_people, stays shown.
		ll11.setVisibility(View.GONE);		
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);
		
		logo_img.setVisibility(View.GONE);
		back_btn_img.setVisibility(View.VISIBLE);
		
		main_title.setText("My Friends");
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		
		back_button_in_online_chat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					onBackPressed();
				}catch(Exception e){}
			}
		});
		
		ll22.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					Intent Search_people1 = new Intent();
					Search_people1.setClass(My_friends.this, Search_people.class);
					startActivity(Search_people1);
				}catch(Exception e){}
			}
		});
		
		ll44.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					onBackPressed();
				}catch(Exception e){}
			}
		});

		
		// The task's onPostExecute calls DownloadJSON, so the list is filled twice: now from
		// stored rows, and again once the sync has run.
		new all_friends_update_from_server().execute();
		
		listview = (ListView)findViewById(R.id.listView1);
		// listview must be looked up first, because DownloadJSON sets its adapter.
		DownloadJSON();
		registerForContextMenu(listview);

		// open the chat room of the clicked friend
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// Position matches movieList because the adapter was created on that list.
				find_friends_get_or_set clickedCategory = movieList.get(position);

				String other_user = clickedCategory.user_id();
				String user_type = clickedCategory.user_type();

				Intent in = new Intent();
				in.setClass(My_friends.this, User_chat_room.class);
				in.putExtra("other_user", other_user);
				in.putExtra("user_type", user_type);
				startActivity(in);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	// DownloadJSON
	public void DownloadJSON() {
		
		try {
			
			// Clearing first keeps the second call, after the sync, from adding every row again.
			movieList.clear();
			total = 0;
			
			// The inner join leaves out any friends_tbl row that has no user_tbl row with the same
			// user_id.
			Cursor c = sql.rawQuery("Select friends_tbl.ok,user_tbl.user_id,user_tbl.user_type,user_tbl.user_name,user_tbl.user_status,user_tbl.user_img from friends_tbl INNER JOIN user_tbl ON friends_tbl.user_id = user_tbl.user_id ORDER BY user_tbl.user_name;", null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {

						ok_value = c.getString(c.getColumnIndex("ok"));

						// Only rows whose ok value is exactly "ok" count as friends.
						if (ok_value.equals("ok")) {
							find_friends_get_or_set movie = new find_friends_get_or_set();

							movie.user_id(c.getString(c.getColumnIndex("user_id")));
							movie.user_type(c.getString(c.getColumnIndex("user_type")));
							movie.user_name(c.getString(c.getColumnIndex("user_name")));
							movie.user_stats(c.getString(c.getColumnIndex("user_status")));
							movie.user_img(c.getString(c.getColumnIndex("user_img")));

							movieList.add(movie);

							total++;
						}
					} while (c.moveToNext());
				}
				c.close();
			}

			
		} catch (Exception e) {
		}

		// Kept apart from the query's try, so a failed query still yields an empty list and "(0)"
		// in the title.
		try {
			
			adapter = new Find_friends_Adapter(this, movieList);
			listview.setAdapter(adapter);			

			main_title.setText("My Friends (" + total + ")");
			
		} catch (Exception e) {
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// action-bar
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// Returns false for every item, home included.
		return false;
	}
	
	/**
	 * Applies one sync entry to the local tables. "delete" removes the friends_tbl row of
	 * other_id. "add" inserts a friends_tbl row with ok "ok" and a user_tbl row, each only when no
	 * row with that user_id exists, so a repeated add changes nothing; an existing user_tbl row
	 * keeps its old name, image and status. Any other update_type writes nothing. Errors are
	 * logged, not thrown.
	 */
	public void check_friend_just_me(String other_id, String update_type, String user_name2, String user_img2, String user_stats2){
		try{
			
			ContentValues cvc = new ContentValues();
			ContentValues cvcv = new ContentValues();
			
			if (update_type.equals("delete")) {
				sql.delete("friends_tbl", "user_id=?",new String[] { other_id });
			}
			
			if (update_type.equals("add")) {
				
				Cursor cvv = sql.rawQuery("Select * from friends_tbl where user_id=?", new String[] { other_id });
				if (cvv.getCount() == 0) {
					cvcv.put("user_id", other_id);
					cvcv.put("ok", "ok");	
					sql.insert("friends_tbl", "", cvcv);
				}
				cvv.close();
				
				Cursor cv = sql.rawQuery("Select * from user_tbl where user_id=?", new String[] { other_id });
				if (cv.getCount() == 0) {
					cvc.put("user_id", other_id);
					cvc.put("user_name", user_name2);
					cvc.put("user_img", user_img2);		
					cvc.put("user_status", user_stats2);
					// Users stored from a friend entry get user_type "0".
					cvc.put("user_type", "0");
					sql.insert("user_tbl", "", cvc);
				}
				cv.close();
			}
			
		}catch(Exception e){
			Log.e("log_tag", "check_friend_just_me" + e.toString());
		}
	}
	
	// back button
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
		try {
			finish();
		} catch (Exception e) {
		}
	}
	// back button
	
	
	// all_friends_update_from_server
	private class all_friends_update_from_server extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);	

		}

		protected Void doInBackground(Void... params) {
			
			InputStream isr = null;
			String result = "";

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://chat-server.example/myoii/android_data/json_41/friends_update.php");

				HttpParams httpParams = httpclient.getParams();
				// Both the connection and each read wait at most 30 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id",	"API_ID_PLACEHOLDER"));
				// The submit value selects what the server script returns.
				nameValuePairs.add(new BasicNameValuePair("submit", "mary_dost"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();

			} catch (Exception e) {
				Log.e("log_tag", "all_friends_update_from_server1" + e.toString());
			}
			
			try {
				// If the request failed, isr is null and this step throws; result stays empty, the
				// JSON step then throws too, and nothing is applied.
				BufferedReader reader = new BufferedReader(new InputStreamReader(isr,	"UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				isr.close();
				result = sb.toString();
			} catch (Exception e) {
				Log.e("log_tag", "all_friends_update_from_server2" + e.toString());
				try {
					if (isr != null) isr.close();
				} catch (Exception e1) {
				}
			}
			
			try {
				// The reply must be a JSON array. Entries with any other function_type are
				// skipped. A single try covers the whole loop, so one bad entry stops the entries
				// after it.
				JSONArray jArray = new JSONArray(result);

				for (int i = 0; i < jArray.length(); i++) {
					
					JSONObject jsonObject = jArray.getJSONObject(i);

					function_type = jsonObject.getString("function_type");

					if (function_type.equals("my_friend")) {

						user_id = jsonObject.getString("user_id");
						update_type = jsonObject.getString("update_type");
						user_name = jsonObject.getString("user_name");
						user_img = jsonObject.getString("user_img");
						user_stats = jsonObject.getString("user_stats");

						check_friend_just_me(user_id,update_type,user_name,user_img,user_stats);
					}
				}

			} catch (Exception e) {
				Log.e("log_tag", "all_friends_update_from_server3" + e.toString());
			}
			return null;
		}

		protected void onPostExecute(Void args) {
			
			progressBar.setVisibility(View.GONE);
			progressBar.setIndeterminate(false);	
			
			// Reloads the list so the adds and deletes just stored are shown.
			DownloadJSON();
		}
	}
	// all_friends_update_from_server
}
