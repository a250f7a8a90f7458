/*
 * Searches people by name and opens a chosen person's profile. Each text change matches the typed
 * text against user_name in the local user_tbl, limited to user_type '0'. The matches go into
 * movieList, which Find_friends_Adapter shares, and then the list view is refreshed. When nothing
 * matches locally, a background task posts the current text with the session id to a server search
 * endpoint. It stores every returned user in user_tbl, inserting or updating the row and marking
 * update_query as '1'. onCreate must run first, because it opens the database and reads the
 * session id that the task sends.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class Search_people extends Activity{

	Database db;
	/**
	 * Writable handle shared by search_user on the UI thread and by the download task, which both
	 * reads and writes user_tbl through it.
	 */
	SQLiteDatabase sql;
	String user_name,user_img,user_status,user_id,mobile_no,other_user,user_city;
	LinearLayout back_button_in_online_chat,ll11,ll22,ll33,ll44,ll55;
	TextView main_title;
	ImageView back_btn_img,logo_img;
	/**
	 * The same list instance is handed to the adapter, so it must be changed in place (clear/add)
	 * and followed by notifyDataSetChanged, never replaced.
	 */
	List<find_friends_get_or_set> movieList=new ArrayList<find_friends_get_or_set>();
	Find_friends_Adapter adapter;
	UserSessionManager session;
	String session_id = "",password = "";
	EditText edt;
	ListView listview;
	int download_find_friends = 0;
	ProgressDialog mProgressDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_people);

		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		// Sent to the server as session_id with every search post.
		session_id = user.get("userid");
		password = user.get("password");

		db = new Database(this);
		sql = db.getWritableDatabase();

		/***** custom action bar START********/
		ActionBar mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		
		mActionBar.setBackgroundDrawable(new ColorDrawable( Color.parseColor("#dd574c")));

		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.all_message_bar, null);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		/****** custom action bar END **********/

		back_button_in_online_chat = (LinearLayout) findViewById(R.id.back_button_in_online_chat);
		logo_img = (ImageView) findViewById(R.id.logo_img);
		back_btn_img = (ImageView) findViewById(R.id.back_btn_img);
		main_title = (TextView) findViewById(R.id.main_title);

		logo_img.setVisibility(View.GONE);
		back_btn_img.setVisibility(View.VISIBLE);
		main_title.setText("Search");
		
		ll11= (LinearLayout) findViewById(R.id.ll11);
		ll22 = (LinearLayout) findViewById(R.id.ll22);
		ll33= (LinearLayout) findViewById(R.id.ll33);
		ll44 = (LinearLayout) findViewById(R.id.ll44);
		ll55 = (LinearLayout) findViewById(R.id.ll55);
		// All five layouts start hidden on this screen.
		ll11.setVisibility(View.GONE);
		ll22.setVisibility(View.GONE);
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);	

		/****** back Button in action ************/
		back_button_in_online_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		listview =  (ListView)findViewById(R.id.listView1);
		adapter=new Find_friends_Adapter(Search_people.this, movieList);
		listview.setAdapter(adapter);
		
		edt = (EditText) findViewById(R.id.editText1);
		edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) { 	
				// Reads the field rather than arg0; both hold the new text, e.g. typing "a" then
				// "n" runs two searches, for "a" and for "an", while deleting to empty clears the
				// results instead of querying.
				String msg = edt.getText().toString();

				if(msg.length()>0)
				{
					search_user(msg); 
				}else{
					movieList.clear();
					adapter.notifyDataSetChanged();
				}

			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			  
			try{
				
				// arg2 is the tapped row's position, which indexes movieList directly because the
				// adapter shows that list in order.
				find_friends_get_or_set clickedCategory = movieList.get(arg2);
				other_user = clickedCategory.user_id();
								
				// Finishing before starting the profile removes this screen from the back stack,
				// so backing out of the profile skips the search.
				finish();
				
				Intent in = new Intent();
				in.setClass(Search_people.this, Profile_user.class);
				in.putExtra("other_user", other_user);
				startActivity(in);
			}
			catch(Exception e)
			{}
			
			}
		});


	}

	/**
	 * Rebuilds movieList from scratch on every call. The text is bound as a parameter inside
	 * %...%, so "an" becomes "%an%" and matches names like "Dan" or "Anna", and quotes typed by
	 * the user cannot break the SQL.
	 */
	private void search_user(final String msg) {
		try{
			movieList.clear();
			Cursor c_user_tbl = sql.rawQuery("Select * from user_tbl where user_type='0' and user_name like ?", new String[] {"%"+msg+"%"});

			// No local match starts a server download, and the list shows as empty until a later
			// search finds the stored rows.
			if(c_user_tbl.getCount() == 0)
			{
				/* nothing cached locally, download from server */
				new download_find_friends().execute();
			}
			else
			{
				if (c_user_tbl.moveToFirst()) 
				{
					do {

						find_friends_get_or_set movie = new find_friends_get_or_set();

						movie.user_id(c_user_tbl.getString(c_user_tbl.getColumnIndex("user_id")));
						movie.user_name(c_user_tbl.getString(c_user_tbl.getColumnIndex("user_name")));
						movie.user_stats(c_user_tbl.getString(c_user_tbl.getColumnIndex("user_status")));
						movie.user_img(c_user_tbl.getString(c_user_tbl.getColumnIndex("user_img")));
						movie.user_type(c_user_tbl.getString(c_user_tbl.getColumnIndex("user_type")));

						movieList.add(movie);

					} while (c_user_tbl.moveToNext());
				}
			}
			c_user_tbl.close();
		}
		catch(Exception e)
		{}
		
		// Runs after success, failure or a download start, so the view always reflects the current
		// contents of movieList.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Downloads the server's matches for the current search text and caches them in user_tbl; it
	 * does no UI work before or after.
	 */
	private class download_find_friends extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{} 

		@Override
		protected Void doInBackground(Void... params) 
		{ 
			
			// Read when the task runs, so this can be newer text than the search that started the
			// task.
			String keyword = edt.getText().toString();
	
			String result = "";
			InputStream isr = null;

			// http post
			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://messenger.example/android_data/json_41/search.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("keyword",keyword));
				nameValuePairs.add(new BasicNameValuePair("submit","my_search_data"));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();
				// Bytes are decoded as UTF-8. readLine drops line ends, so "\n" is added back
				// to keep the text's line breaks.
				BufferedReader reader = new BufferedReader(new InputStreamReader(isr,"UTF-8"),8);
				StringBuilder stringBuilder = new StringBuilder();

				String line = null;
				// readLine drops line ends, so each line is rejoined with "\n" to rebuild the full
				// response body.
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line + "\n");	
				}
				isr.close();

				result = stringBuilder.toString();
			}
			catch(Exception e)
			{
				// On any network or read failure result stays "", so the JSONArray parse below
				// throws, is logged, and nothing is written.
				Log.e("log_tag", "error converting result"+e.toString());	
				try{
					if(isr != null) isr.close();
				}catch(Exception e1){}
			}
			// parse data

			try{
				ContentValues cvcv = new ContentValues();

				// Expects a top-level array of objects each holding user_id, user_name and
				// user_img; a missing key throws and skips the remaining rows, while rows already
				// written stay.
				JSONArray jArray = new JSONArray(result);

				for(int i=0;i<jArray.length();i++){

					JSONObject jsonObject = jArray.getJSONObject(i);

					// These are activity fields, overwritten for each row from the background
					// thread.
					user_id = jsonObject.getString("user_id");
					user_name =jsonObject.getString("user_name");
					user_img = jsonObject.getString("user_img");

					// values from the previous row must not leak into this one
					cvcv.clear();
					
					// Checks whether this user already has a type-'0' row, which decides between
					// insert and update.
					Cursor c_user = sql.rawQuery("Select * from user_tbl where user_id=? and user_type='0'", new String[] {user_id});
									
					if(c_user.getCount() == 0)
					{
						/**************** User Tble insert query ************/
						cvcv.put("user_id", user_id);
						cvcv.put("user_name",user_name);
						cvcv.put("user_img",user_img);
						cvcv.put("update_query", "1");
						cvcv.put("user_type", "0");		
						
									// The empty nullColumnHack is unused here because the values
									// are never empty.
									sql.insert("user_tbl", "", cvcv);
							}
							else
							{
							/**************** User Tble update query ************/
							cvcv.put("user_name",user_name);
							cvcv.put("user_img",user_img);
							cvcv.put("update_query", "1");
							cvcv.put("user_type", "0");		
							
									// The update leaves user_id unchanged and touches only the row
									// matching both id and type '0'.
									sql.update("user_tbl", cvcv, "user_id=? and user_type=?", new String[] {user_id,"0"} );
							}
					c_user.close();
				}
			}
			catch(Exception e)
			{
				Log.e("log_tag","Error parsing data"+e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) 
		{
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{       
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			onBackPressed();
		}
		// Returns false for every key, so the back press itself is handled only through
		// onBackPressed.
		return false;
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		try{

			finish();
		}
		catch(Exception e)
		{

		}
	}
	
}
