/*
 * Shows a paged list of users, either pending requests or people to befriend, depending on the
 * check_request extra. download_find_friends posts the mode and the offset x. It stores each
 * returned user in user_tbl unless that user_id and user_type pair is already there, and collects
 * the rows in its own page list. onPostExecute appends page to movieList, which is the list the
 * adapter reads. Loads start in onCreate, on a tap of ll11, and when the list is scrolled down to
 * its end, and each successful reply moves x forward by 20. Tapping a row opens Profile_user for
 * that user.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Find_friends extends Activity {

	private ProgressBar progressBar;

	SQLiteDatabase sql;
	Database db;
	ProgressDialog mProgressDialog;
	UserSessionManager session;

	/**
	 * Scratch values that download_find_friends overwrites for each JSON entry.
	 */
	String user_type = "",user_id = "",user_name = "",
	user_status = "",gender = "",user_img = "",type = "",check_request = "0";

	/**
	 * The adapter keeps this same list instance, so appending to it and calling
	 * notifyDataSetChanged is how new rows appear.
	 */
	List<find_friends_get_or_set> movieList = new ArrayList<find_friends_get_or_set>();

	Find_friends_Adapter adapter;
	ListView listview;
	String session_id = "";
	String password = "";
	/**
	 * The page offset sent as last_value. It starts at 0 and grows by 20 per successful reply.
	 */
	int x = 20;

	TextView main_title;
	LinearLayout back_button_in_online_chat,ll11,ll22,ll33,ll44,ll55;
	ImageView logo_img,back_btn_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_friends);
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");

		db = new Database(this);
		sql = db.getWritableDatabase();

		// "0" selects the find_friend mode, and any other value selects request mode.
		check_request = getIntent().getStringExtra("check_request");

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

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);

		ll11 = (LinearLayout) findViewById(R.id.ll11);
		ll22 = (LinearLayout) findViewById(R.id.ll22);
		ll33 = (LinearLayout) findViewById(R.id.ll33);
		ll44 = (LinearLayout) findViewById(R.id.ll44);
		ll55 = (LinearLayout) findViewById(R.id.ll55);
		back_button_in_online_chat = (LinearLayout)findViewById(R.id.back_button_in_online_chat);

		logo_img = (ImageView) findViewById(R.id.logo_img);
		back_btn_img = (ImageView) findViewById(R.id.back_btn_img);
		main_title = (TextView) findViewById(R.id.main_title);

		// ll11 and ll22 stay visible: ll11 loads the next page and ll22 opens Search_people.
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);

		logo_img.setVisibility(View.GONE);
		back_btn_img.setVisibility(View.VISIBLE);
		x = 0;
		if(!check_request.equals("0"))
		{
			type = "request";

			main_title.setText("Request User");
		}
		else
		{
			type = "find_friend";
			main_title.setText("Find User");
		}

		back_button_in_online_chat.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0)
			{
				try
				{
					onBackPressed();
				}
				catch(Exception e){
				}
			}});
		ll11.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0)
			{
				try
				{
					// Loads from the current offset and appends to the list, so a tap after the
					// first load asks for last_value 20.
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(true);

					new download_find_friends().execute();
				}
				catch(Exception e){
				}
			}});
		ll22.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0)
			{
				try
				{
					Intent Search_people=new Intent();
					Search_people.setClass(Find_friends.this, Search_people.class);
					startActivity(Search_people);
				}
				catch(Exception e){
				}
			}});

		listview = (ListView) findViewById(R.id.listView1);
		adapter = new Find_friends_Adapter(this, movieList);
		listview.setAdapter(adapter);

		// Only checks that an active network exists. Without one, no load starts and no dialog is
		// shown.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_LONG)
			.show();

		} else {
			// The dialog is assigned in the same main-thread pass as the task start, and
			// onPostExecute runs later on the main thread, so it finds the dialog set.
			new download_find_friends().execute();
			mProgressDialog = new ProgressDialog(Find_friends.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		// Load the next page when the list is scrolled down to its last item
		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// The previous first visible position. Comparing against it restricts loading to
			// downward scrolls.
			private int mLastFirstVisibleItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount)
			{
				// For example, first visible 12 plus 8 visible gives 20. If the adapter holds 20
				// rows, the end is reached and the next page is requested.
				final int lastItem = firstVisibleItem + visibleItemCount;
				if (mLastFirstVisibleItem < firstVisibleItem)
				{
					if (lastItem == totalItemCount)
					{
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setIndeterminate(true);

						new download_find_friends().execute();
					}
				}
				mLastFirstVisibleItem = firstVisibleItem;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
			                        int arg2, long arg3) 
			{
				// arg2 is the row position, which indexes movieList directly because the adapter
				// draws from the same list.
				find_friends_get_or_set clickedCategory = movieList.get(arg2);
				String other_user = clickedCategory.user_id();
				String user_type = clickedCategory.user_type();

				Intent in = new Intent();
				in.setClass(Find_friends.this, Profile_user.class);
				in.putExtra("other_user", other_user);
				in.putExtra("user_type", user_type);
				startActivity(in);
			}
		});
		listview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) 
			{


				// Returning false leaves the long press unconsumed.
				return false;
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through onBackPressed. Every key returns false, so none is reported as
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return false;
	}
	public void onBackPressed() {
		super.onBackPressed();

		try{
	finish();
		}catch(Exception e){
		}

	}

	private class download_find_friends extends AsyncTask<String, Void, Boolean>{
		/**
		 * Each task fills its own list, and the rows reach movieList only on the main thread in
		 * onPostExecute.
		 */
		List<find_friends_get_or_set> page = new ArrayList<find_friends_get_or_set>();
		@Override
		protected Boolean doInBackground(String... urls) 
		{
			try 
			{
				// The offset is read once at the start, so this request uses the value x had when
				// the task ran.
				String last_value = String.valueOf(x);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id", "YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("submit", "sub_req_or_find"));
				nameValuePairs.add(new BasicNameValuePair("type", type));
				nameValuePairs.add(new BasicNameValuePair("last_value",last_value));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://chat-server.example/myoii/android_data/json_41/find_friends.php");
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				int status = response.getStatusLine().getStatusCode();

				// Any status other than 200 skips parsing and returns false, leaving x unchanged
				// and page empty.
				if (status == 200) 
				{
					HttpEntity entity = response.getEntity();
					String data = EntityUtils.toString(entity);
					JSONArray jArray = new JSONArray(data);
					// x advances as soon as the array parses, by 20 whatever the row count: 0,
					// then 20, then 40.
					x = x+20;

					// One ContentValues object is reused. Every insert puts the same six keys, so
					// each insert carries the current entry's values.
					ContentValues cvcv = new ContentValues();
					for (int i = 0; i < jArray.length(); i++) 
					{
						JSONObject jsonObject = jArray.getJSONObject(i);
						user_id = jsonObject.getString("user_id");
						user_name = jsonObject.getString("user_name");
						user_img = jsonObject.getString("user_img");
						gender = jsonObject.getString("gender");
						user_type = jsonObject.getString("user_type");

						Cursor cursor = sql.rawQuery(
						   "Select * from user_tbl where user_id=? and user_type=?", new String[]{user_id, user_type});

						// A user already stored with the same user_id and user_type is left
						// untouched, but is still added to the page below.
						if (cursor.getCount() == 0) 
						{
							cvcv.put("user_id", user_id);
							cvcv.put("user_name", user_name);
							cvcv.put("user_img", user_img);
							cvcv.put("gender", gender);
							cvcv.put("update_query", "1");
							cvcv.put("user_type", user_type);
							sql.insert("user_tbl", "", cvcv);
						}
						cursor.close();
						find_friends_get_or_set movie = new find_friends_get_or_set();
						movie.user_id(user_id);
						movie.user_name(user_name);
						movie.user_img(user_img);
						// Gender is stored in the stats slot, which the adapter shows as the row's
						// second line.
						movie.user_stats(gender);
						movie.user_type(user_type);
						page.add(movie);
					}
					return true;
				}
			}
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();                                
			}
			catch (JSONException e) 
			{
				e.printStackTrace();                                
			}
			// onPostExecute ignores this flag. A JSON error midway leaves the rows already added
			// in page, and they are still appended.
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
			// Hides the bar shown by the ll11 tap or the scroll trigger. This runs even when no
			// load showed it.
			progressBar.setVisibility(View.GONE);
			progressBar.setIndeterminate(false);
			try
			{
				movieList.addAll(page);
				adapter.notifyDataSetChanged();
			}	
			catch(Exception e){
			}		
		}
	}
}
