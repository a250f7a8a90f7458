/*
 * Shows the members of one group and links to its chat room and to adding members. onCreate takes
 * the group id from the "group_id" extra that Group_chat sets, reads the session, opens the local
 * Database, styles the bar like Group_chat, then starts download_find_friends. For each user_id
 * the server returns, that task looks up a name and picture in the local user_tbl before building
 * a row. onPostExecute appends the rows to movieList and refreshes Find_friends_Adapter. group_id
 * is shared by the two link handlers and the task.
 */
package com.zallebex.oiichat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Group_chat_user extends Activity {
	
	LinearLayout ll11,ll22,ll33,ll44,ll55,back_button_in_online_chat;
	ImageView logo_img,back_btn_img;
	TextView main_title;
	
	//usr nd pwd
	String session_id = "", password = "";

	// list vew demo
	String user_id = "", user_name = "", user_img = "";
	// This is the Adapter being used to display the list's data
	Find_friends_Adapter adapter;
	// These are the Lists that will hold our data.
	List<find_friends_get_or_set> movieList = new ArrayList<find_friends_get_or_set>();
	ListView listview;
	// list vew demo

	//grp
	String  group_id = "", group_name = "",group_image="";
	//grp

	Database db;
	/**
	 * A readable handle opened in onCreate and queried from the worker thread in doInBackground.
	 */
	SQLiteDatabase sql;
	
	//session	
	UserSessionManager session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_user);

		db = new Database(this);
		sql = db.getReadableDatabase();

		//session	
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");
		
		//grp
		group_id = getIntent().getStringExtra("group_id");
		//grp
		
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
		
		// Hides the five header sections and the logo so only the back image and the title show,
		// as in Group_chat.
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
		
		listview = (ListView) findViewById(R.id.listView1);		
		// The adapter is given movieList; rows are appended to it in onPostExecute, followed by
		// notifyDataSetChanged.
		adapter = new Find_friends_Adapter(this, movieList);
		listview.setAdapter(adapter);
		
		// The handler body is empty, so tapping a member row does nothing.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		        
		     }
		});

		TextView t1 = (TextView) findViewById(R.id.textView1);
		t1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					
					// Opens User_chat_room with the group id passed as "other_user" and
					// "user_type" set to "1", then shows a toast.
					Intent in = new Intent();
					in.setClass(Group_chat_user.this, User_chat_room.class);
					in.putExtra("other_user", group_id);
					in.putExtra("user_type", "1");
					startActivity(in);

		        	Toast.makeText(Group_chat_user.this.getApplicationContext(), "Group chat",
		        			Toast.LENGTH_LONG).show();
		        }catch(Exception e){
					Log.e("log_tag", "All_message_08" + e.toString());
				}
			}
		});

		TextView t2 = (TextView) findViewById(R.id.textView2);
		t2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					
					// Passes the same group id on to Group_chat_user_add under the "group_id" key.
					Intent in = new Intent();
					in.setClass(Group_chat_user.this, Group_chat_user_add.class);
					in.putExtra("group_id", group_id);
					startActivity(in);

		        	Toast.makeText(Group_chat_user.this.getApplicationContext(), "Group chat",
		        			Toast.LENGTH_LONG).show();
		        }catch(Exception e){
					Log.e("log_tag", "All_message_08" + e.toString());
				}
			}
		});
		
		// Started only from onCreate, so members added on the add screen are not listed until this
		// activity is created again.
		new download_find_friends().execute();
									
	}


	// list view

	// asyncktask is used for background thread which is very useful when
	// running a taks that takes time to
	// load in the background
	private class download_find_friends extends AsyncTask<Void, Void, Void> {

		// the members parsed in the background, handed to the adapter's list on the UI thread
		List<find_friends_get_or_set> rows = new ArrayList<find_friends_get_or_set>();

		@Override
		protected void onPostExecute(Void args) {
			try {
				// set the adapter
				movieList.addAll(rows);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Stays empty if the request or the read throws; parsing "" then throws, the error is
			// logged and the list stays empty.
			String result = "";
			// http post

			try {
				HttpClient httpclient = new DefaultHttpClient();
				// Posts the session id, group id, api id and submit marker; unlike the group list
				// call it sends no password or function field.
				HttpPost httppost = new HttpPost("https://chat.example/myoii/android_data/json_41/group_chat_user.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
				nameValuePairs.add(new BasicNameValuePair("group_id", group_id));				
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("submit", "my_gOrUpchaT"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				InputStream isr = httpclient.execute(httppost).getEntity().getContent();
				
				// Decodes the body as ISO-8859-1 with an 8-character buffer and rejoins lines with
				// "\n".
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
				// Expects an array of objects with a user_id key; a missing key makes getString
				// throw, keeping the rows built so far and dropping the rest.
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					// user_id is an activity field, written from the worker thread and overwritten
					// for each member.
					user_id = jsonObject.getString("user_id");
					user_name = "";
					user_img = "";
					
					// look up the member's name and picture in the local user table
					Cursor c_user_tbl = sql.rawQuery("Select user_name,user_img from user_tbl where user_id=? and user_type='0' ", new String[] { user_id });
					// The id is bound as a query argument and only rows with user_type '0' match;
					// if several do, the loop leaves the last one's name and picture.
					if (c_user_tbl != null) {
						if (c_user_tbl.moveToFirst()) {
							do {								
								user_name = c_user_tbl.getString(c_user_tbl.getColumnIndex("user_name"));
								user_img = c_user_tbl.getString(c_user_tbl.getColumnIndex("user_img"));
							} while (c_user_tbl.moveToNext());
						}
						// Closed for each member, before the next query opens another cursor.
						c_user_tbl.close();
					}
					// user_name and user_img are reset per member, so a member with no local row
					// gets empty strings.
					find_friends_get_or_set movie = new find_friends_get_or_set();
					// For example, a reply [{"user_id":"7"}] with one matching local row yields a
					// row with id "7", that row's name and picture, and an empty status.
					movie.user_id(user_id);
					movie.user_name(user_name);
					movie.user_img(user_img);
					movie.user_stats("");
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
