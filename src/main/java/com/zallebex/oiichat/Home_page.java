/*
 * Runs the home feed screen. It loads wall posts from the server into a list and lets the user
 * toggle a post's like state, queuing each toggle in the local wall_like_tbl table before sending
 * it. download_home_page fetches and parses the feed off the main thread and appends it to
 * Home_page_List in onPostExecute. A toggle rewrites the list entry, inserts an action row and
 * calls kkss, which reads one queued row into the fields action, wall_id_str and _id and starts
 * download_home_page1 to post it. all_message_page_off is 1 between onResume and onPause, and it
 * gates both the retry runnable and the confirmation toast.
 */
package com.zallebex.oiichat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class Home_page extends Activity {

	private static long UPDATE_INTERVAL = 5000;
	
	Home_page_Adapter adapter;
	ListView listview;
	
	UserSessionManager session;
	Database db;
	SQLiteDatabase sql;
		
	ImageView logo_img,back_btn_img;
	LinearLayout ll11, ll22, ll33, ll44, ll55, back_button_in_online_chat;
	TextView main_title;
	
	/**
	 * 1 while the screen is resumed and 0 after onPause; it is only set on the main thread.
	 */
	int all_message_page_off=0; 
	private final Handler handler_home_page = new Handler();
	
	String session_id="", password="",
     wall_id = "", wall_message = "", wall_img = "", wall_time = "",wall_like="",
     wall_comment = "", user_id="", user_name = "", user_img = "";
	
	/**
	 * Hold the queued row that kkss last read; download_home_page1 reads them on its background
	 * thread. An _id of "0" means nothing is pending.
	 */
	String wall_id_str = "", action = "", _id="0",like_unlike="";
	
	
	
	/**
	 * The same list instance the adapter draws. It is only changed on the main thread, and each
	 * change is followed by notifyDataSetChanged.
	 */
	List<Home_page_get_or_set> Home_page_List = new ArrayList<Home_page_get_or_set>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		
		// Session class instance
		session = new UserSessionManager(getApplicationContext());

		HashMap<String, String> user = session.getUserDetails();


        session_id = user.get("userid");

        password = user.get("password");

		db = new Database(this);
		
		// Writable because the like toggle inserts into wall_like_tbl and download_home_page1
		// deletes from it.
		sql = db.getWritableDatabase();
		
		// Initialzing Action Bar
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
		
		ll11 = (LinearLayout) findViewById(R.id.ll11);
		ll22 = (LinearLayout) findViewById(R.id.ll22);
		ll33 = (LinearLayout) findViewById(R.id.ll33);
		ll44 = (LinearLayout) findViewById(R.id.ll44);
		ll55 = (LinearLayout) findViewById(R.id.ll55);
		
		back_button_in_online_chat = (LinearLayout) findViewById(R.id.back_button_in_online_chat);
		logo_img = (ImageView) findViewById(R.id.logo_img);
		back_btn_img = (ImageView) findViewById(R.id.back_btn_img);

		main_title = (TextView) findViewById(R.id.main_title);

		// Hides the five ll layouts and the logo in the custom bar, so only the back arrow and the
		// title show.
		ll11.setVisibility(View.GONE);
		ll22.setVisibility(View.GONE);
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);
		logo_img.setVisibility(View.GONE);

		back_btn_img.setVisibility(View.VISIBLE);
		
		main_title.setText("Oii Chat Home");

		// set on click listener to back button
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
		
		// Locate the ListView
		listview = (ListView) findViewById(R.id.listView1);

		adapter = new Home_page_Adapter(this, Home_page_List);


		
		// Binds the Adapter to the ListView
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) 
				{
					// Copied into a final local so the inner button listener can still use the
					// position later.
					final int val = arg2;
					final Home_page_get_or_set clickedCategory = Home_page_List.get(arg2);
					
					wall_id = clickedCategory.wall_id();
					
					like_unlike = clickedCategory.wall_like();
					
					// Looked up in the activity's layout, not in the tapped row. Each row tap
					// replaces this button's listener, so the button acts on the most recently
					// tapped post.
					LinearLayout btn1=(LinearLayout)findViewById(R.id.home_page_btn1);
					
					btn1.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							// Re-reads the entry's current state at press time, so repeated
							// presses keep toggling the same entry.
							like_unlike = Home_page_List.get(val).wall_like();
							
							Home_page_get_or_set Home_page_set = new Home_page_get_or_set();
							
							// Both tests use the value read above, so one press flips the state
							// once. "Good" becomes "Very Good" and queues a like row; "Very Good"
							// becomes "Good" and queues an unlike row; any other value changes
							// nothing.
							if(like_unlike.equals("Good"))
							{
								Home_page_set.wall_id(clickedCategory.wall_id());
								Home_page_set.wall_message(clickedCategory.wall_message());
								Home_page_set.wall_img(clickedCategory.wall_img());
								Home_page_set.wall_time(clickedCategory.wall_time());
								Home_page_set.wall_like("Very Good");
								Home_page_set.wall_comment(clickedCategory.wall_comment());
								Home_page_set.user_id(clickedCategory.user_id());
								Home_page_set.user_name(clickedCategory.user_name());
								Home_page_set.user_img(clickedCategory.user_img());
								
								// Replaces the entry with a fresh copy instead of changing the
								// tapped object.
								Home_page_List.set(val, Home_page_set);
				
								ContentValues cvcv=new ContentValues();
								cvcv.put("action","like_wall_post");
								cvcv.put("wall_id",wall_id);
								// Queues the action locally under the wall_id set by the last row
								// tap; kkss below sends it.
								sql.insert("wall_like_tbl", "", cvcv);
							}
							
							if(like_unlike.equals("Very Good"))
							{
								Home_page_set.wall_id(clickedCategory.wall_id());
								Home_page_set.wall_message(clickedCategory.wall_message());
								Home_page_set.wall_img(clickedCategory.wall_img());
								Home_page_set.wall_time(clickedCategory.wall_time());
								Home_page_set.wall_like("Good");
								Home_page_set.wall_comment(clickedCategory.wall_comment());
								Home_page_set.user_id(clickedCategory.user_id());
								Home_page_set.user_name(clickedCategory.user_name());
								Home_page_set.user_img(clickedCategory.user_img());
								
								Home_page_List.set(val, Home_page_set);
				
								ContentValues cvcv=new ContentValues();
								cvcv.put("action","unlike_wall_post");
								cvcv.put("wall_id",wall_id);
								sql.insert("wall_like_tbl", "", cvcv);
							}
							
							adapter.notifyDataSetChanged();
							// Starts sending a queued row right away, if there is one.
							kkss();
							
						}
					});
				}
					
				});
		
		// The feed loads once per onCreate; its onPostExecute appends and does not clear earlier
		// entries.
		new download_home_page().execute();
	}
	
	/**
	 * While the screen is resumed, checks for an active network. Without one it reposts itself
	 * 30000 ms later; otherwise it sends a queued row through kkss. It does nothing while paused,
	 * and any exception is swallowed.
	 */
	private Runnable home_page_start_my_service = new Runnable() {
		public void run() {
			try {
				if (all_message_page_off==1) {
					
					ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if(ni==null)
					{
						handler_home_page.postDelayed(this, 30000);
					}
					else
					{
						kkss();
					}
					
				}
			} catch (Exception e) {
			}
		}
	};
	
	// sends the oldest pending like/unlike stored in wall_like_tbl
	public void kkss()
	{
		// limit 1 caps each call at one row, and so at one send task.
		Cursor c = sql.rawQuery(
				"Select * from wall_like_tbl limit 1", null);
		
		if (c.getCount() != 0) {
			if (c.moveToFirst()) {
				do {
					
					action = c.getString(c
							.getColumnIndex("action"));
					
					wall_id_str = c.getString(c
							.getColumnIndex("wall_id"));
					
					_id = c.getString(c
							.getColumnIndex("_id"));

					// The task reads the fields just set, so a second kkss call before it runs
					// would overwrite them.
					new download_home_page1().execute();	
					
				} while (c.moveToNext());
			}
		}
		c.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			all_message_page_off = 0;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database helper that the adapter opened in its constructor.
		adapter.db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// kkss runs before the flag is set, but the task's onPostExecute is posted to the main
			// thread and cannot run until onResume returns, by which time the flag is 1.
			kkss();
			
			all_message_page_off = 1;
		} catch (Exception e) {
		}
	}

	private class download_home_page extends AsyncTask<Void, Void, Void> {

		/**
		 * Collected here on the background thread and only merged into Home_page_List on the main
		 * thread.
		 */
		List<Home_page_get_or_set> posts = new ArrayList<Home_page_get_or_set>();

		@Override
		protected Void doInBackground(Void... args) {
			String result = "";

			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://social-app.example/include/new_json1/home_page.php");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("session_id",
						session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id",
						"YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("submit",
						"yha_ha_mara_home"));
				nameValuePairs.add(new BasicNameValuePair("action",
						"wall_post_show"));
				// Submit data to server via post
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();

				InputStream isr = entity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(isr, "iso-8859-1"), 8);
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
				// Empty or invalid text throws here and is logged; posts parsed before a failing
				// element stay in posts.
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					// These activity fields end up holding the last post parsed; wall_id is the
					// same field the row tap sets.
					wall_id = jsonObject.getString("wall_id");
					wall_message = jsonObject.getString("wall_message");
					wall_img = jsonObject.getString("wall_img");

					wall_time = jsonObject.getString("wall_time");
					wall_like = jsonObject.getString("wall_like");
					wall_comment = jsonObject.getString("wall_comment");
					user_id = jsonObject.getString("user_id");
					user_name = jsonObject.getString("user_name");
					user_img = jsonObject.getString("user_img");

					Home_page_get_or_set Home_page_set = new Home_page_get_or_set();

					Home_page_set.wall_id(wall_id);
					Home_page_set.wall_message(wall_message);
					Home_page_set.wall_img(wall_img);

					Home_page_set.wall_time(wall_time);
					Home_page_set.wall_like(wall_like);
					Home_page_set.wall_comment(wall_comment);
					Home_page_set.user_id(user_id);

					Home_page_set.user_name(user_name);
					Home_page_set.user_img(user_img);

					posts.add(Home_page_set);


				}
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data" + e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			try {
					// Appends to the entries already shown.
					Home_page_List.addAll(posts);
					adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	private class download_home_page1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... args) {

			// "0" is the no-pending marker, so the task sends nothing when kkss found no row.
			if (!_id.equals("0")) {

				try {

					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(
							"https://social-app.example/include/new_json1/home_page.php");

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);

					
					nameValuePairs.add(new BasicNameValuePair("session_id",
							session_id));
					nameValuePairs.add(new BasicNameValuePair("api_id",
							"YOUR_API_ID"));
					nameValuePairs.add(new BasicNameValuePair("submit",
							"yha_ha_mara_home"));
					nameValuePairs.add(new BasicNameValuePair("action"
							,action));
					nameValuePairs.add(new BasicNameValuePair("wall_id"
							,wall_id_str));
					// The queued row is deleted before the request is sent, so a send that throws
					// afterward is only logged.
					sql.delete("wall_like_tbl", "_id=?",
							new String[] { _id });

					// Submit data to server via post
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();

					InputStream isr = entity.getContent();
					

					// convert response to string
					try {
						// The reply is read to the end and then discarded.
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(isr, "iso-8859-1"), 8);
						StringBuilder stringBuilder = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							stringBuilder.append(line + "\n");
						}

						isr.close();

						
					} catch (Exception e) {
						Log.e("log_tag", "error converting result" + e.toString());
					}

				} catch (Exception e1) {
					Log.e("log_tag", "error converting result" + e1.toString());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			try {
				// Only while resumed: shows the sent row's id, action and wall id, such as
				// "12,like_wall_post,345", and resets _id to "0".
				if(all_message_page_off==1)
				{

					Toast.makeText(getApplicationContext(), _id+","+action+","+wall_id_str,
					Toast.LENGTH_LONG).show();
					_id = "0";
				}

			} catch (Exception e) {
			}
		}
	}
}
