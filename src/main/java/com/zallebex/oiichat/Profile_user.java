/*
 * Shows another user's profile. The screen fills first from the local user_tbl cache, then stays
 * current by polling a profile endpoint once a second while the activity is resumed. onResume
 * loads the cached row through data_me and starts update_me. update_me writes any changed profile
 * into user_tbl with update_query set to "1". Its onPostExecute sets the friend and block buttons,
 * calls update_mydate to reload the views when that flag is set, and posts profile_page_thread2,
 * which checks connectivity and starts the next update_me. The on_hold field gates this loop:
 * onPause and the friend and block tasks set it to 0, and the tasks set it back to 1 and restart
 * update_me when their request ends.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every task and the polling runnable share the fields below. Background halves write them and
 * onPostExecute, on the UI thread, reads them.
 */
public class Profile_user extends Activity {
	/**
	 * Local address from Login.getLocalIpAddress, sent only with block and unblock requests. It
	 * stays null if that call throws.
	 */
	String ip;
	UserSessionManager session; 
	ProgressDialog mProgressDialog;
	ImageLoader1 imgLoader;ImageLoader2 imgLoader2; 
	/**
	 * sql is opened once in onCreate. Every task uses it for user_tbl, friends_tbl and
	 * block_unblock_tbl, both on background threads and on the UI thread.
	 */
	SQLiteDatabase sql;Database db;
	ImageView fimg1,fimg2,fimg3,fimg4,fimg5,fimg6,fimg7,fimg8;
	ImageView user_img1, user_img2;
	LinearLayout mobilen_window,friend_window,block1,block2,states_window,
	ll11,ll22,ll33,ll44,ll55,ll66;
	TextView profile_page_user_name,profile_page_user_name1,think_of,Friends_of,profile_page_user_gender,profile_page_status,profile_page_user_city,profile_page_timeago,loction_dis,profile_mobile;
	/**
	 * on_hold is 1 while the poll loop may reschedule itself, and 0 while paused or while a friend
	 * or block task runs. myquery_only_ekbari is 1 until update_me first rewrites the cached row,
	 * which forces that first write, and 2 after.
	 */
	int on_hold=1,myquery_only_ekbari=1;
	/**
	 * Delay in milliseconds between the end of one update_me and the next poll.
	 */
	private static long UPDATE_INTERVAL2 = 1000;
	private ProgressBar progressBar;
	private final Handler handler_profile_page2 = new Handler();
	/**
	 * user_status, user_city, mobile_no, user_name, gender and user_img hold the cached profile as
	 * loaded by data_me. update_me compares the server values against them to decide whether to
	 * rewrite user_tbl. myfriend_list_show_hide is the last friend-list setting already acted on.
	 */
	String action="",user_status=null,user_city=null,mobile_no=null,user_name=null,gender=null,update_ekk_bari="0",
			myfriend_list=null,myfriend_list_show_hide=null,who_can_send_me_message="0",friend_img1=null,friend_img2=null,friend_img3=null,friend_img4=null,friend_img5=null,friend_img6=null,friend_img7=null,friend_img8=null,
			session_id = "",  password="", other_user="" , user_type="",user_img="", storagePath="";
	/**
	 * friend and block_unblock are the latest server states. friend1 and block_unblock1 are the
	 * values from the previous poll, so buttons are reset only when a state actually changes.
	 */
	String friend,friend1=null,myfriend="blank",block_unblock=null,block_unblock1=null,timeAgo,update_query="0",ok="0",block_unblock_var="";
	/**
	 * User ids for the eight friend thumbnails, filled in order by other_user_friends. Slots past
	 * the end of the server list keep their previous value, null at first.
	 */
	String friend_user1,friend_user2,friend_user3,friend_user4,friend_user5,friend_user6,friend_user7,friend_user8;
	ScrollView scrollView1_profile_page;
	int page_open_image_load_ek_bari=0;
	@SuppressLint({ "NewApi", "SdCardPath" })
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.profile_user);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.ThreadPolicy tp = StrictMode.ThreadPolicy.LAX; 
		StrictMode.setThreadPolicy(tp);
		final ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		mActionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.profile_user_bar, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		db = new Database(this);
		sql = db.getReadableDatabase(); 

		// other_user is the id of the profile being shown, and every query and request below needs
		// it.
		Intent in = getIntent();
		other_user = in.getStringExtra("other_user");
		user_type = in.getStringExtra("user_type");
		// The extra read just above is replaced, so every request and user_tbl query in this class
		// uses user_type "0".
		user_type = "0";
		session = new UserSessionManager(getApplicationContext());	
		HashMap<String, String> user = session.getUserDetails(); 	
		session_id = user.get("userid");	
		password = user.get("password");

		imgLoader = new ImageLoader1(getApplicationContext());
		imgLoader2 = new ImageLoader2(getApplicationContext());
		user_img1=(ImageView)findViewById(R.id.user_img1);
		user_img2=(ImageView)findViewById(R.id.user_img2);

		storagePath = "/sdcard/oiichat/bigimg";
		mobilen_window =(LinearLayout)findViewById(R.id.mobilen_window);
		friend_window =(LinearLayout)findViewById(R.id.friend_window);
		states_window =(LinearLayout)findViewById(R.id.states_window);
		block1 =(LinearLayout)findViewById(R.id.block1);
		block2 =(LinearLayout)findViewById(R.id.block2);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		profile_page_user_name =(TextView)findViewById(R.id.chattitle);
		profile_page_user_name1 =(TextView)findViewById(R.id.profile_page_user_name1);
		think_of =(TextView)findViewById(R.id.think_of);
		Friends_of =(TextView)findViewById(R.id.Friends_of);
		profile_page_user_gender =(TextView)findViewById(R.id.profile_page_user_gender);
		profile_page_status =(TextView)findViewById(R.id.profile_page_stutes);
		profile_page_user_city =(TextView)findViewById(R.id.profile_page_user_city);
		loction_dis =(TextView)findViewById(R.id.loction_dis);
		profile_mobile =(TextView)findViewById(R.id.profile_mobile);

		// Both block buttons stay hidden until the first server reply says which one applies.
		off_all_block_button();
		friend_window.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// This screen is finished before the full friend list opens, so going back from
				// that list does not return here.
				finish();
				Intent in = new Intent();
				in.setClass(Profile_user.this,Show_all_friend.class);
				in.putExtra("other_user",other_user);
				in.putExtra("user_type","0");
				startActivity(in);

			}
		});
		fimg1 =(ImageView)findViewById(R.id.album_image1);
		fimg2 =(ImageView)findViewById(R.id.album_image2);
		fimg3 =(ImageView)findViewById(R.id.album_image3);
		fimg4 =(ImageView)findViewById(R.id.album_image4);
		fimg5 =(ImageView)findViewById(R.id.album_image5);
		fimg6 =(ImageView)findViewById(R.id.album_image6);
		fimg7 =(ImageView)findViewById(R.id.album_image7);
		fimg8 =(ImageView)findViewById(R.id.album_image8);
		fimg1.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v)
			{
				// Tapping the thumbnail of the logged-in user does nothing. Any other friend opens
				// a new instance of this same activity for that user, on top of this one.
				if(session_id.equals(friend_user1)){}
				else{
					Intent in = new Intent();
					in.setClass(Profile_user.this, Profile_user.class);
					in.putExtra("other_user",friend_user1);
					in.putExtra("user_type","0");
					startActivity(in); 
				}
			}
		});	fimg2.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v)
			{
				if(session_id.equals(friend_user2)){}
				else{
					Intent in = new Intent();
					in.setClass(Profile_user.this, Profile_user.class);
					in.putExtra("other_user",friend_user2);
					in.putExtra("user_type","0");
					startActivity(in); 
				}
			}
		});	fimg3.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v)
			{
				if(session_id.equals(friend_user3)){}
				else{
					Intent in = new Intent();
					in.setClass(Profile_user.this, Profile_user.class);
					in.putExtra("other_user",friend_user3);
					in.putExtra("user_type","0");
					startActivity(in); 
				}
			}
		});	fimg4.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v)
			{
				if(session_id.equals(friend_user4)){}
				else{
					Intent in = new Intent();
					in.setClass(Profile_user.this, Profile_user.class);
					in.putExtra("other_user",friend_user4);
					in.putExtra("user_type","0");
					startActivity(in); 
				}
			}
		});	fimg5.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v)
			{
				if(session_id.equals(friend_user5)){}
				else{
					Intent in = new Intent();
					in.setClass(Profile_user.this, Profile_user.class);
					in.putExtra("other_user",friend_user5);
					in.putExtra("user_type","0");
					startActivity(in); 
				}
			}
		});	fimg6.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v)
			{
				if(session_id.equals(friend_user6)){}
				else{
					Intent in = new Intent();
					in.setClass(Profile_user.this, Profile_user.class);
					in.putExtra("other_user",friend_user6);
					in.putExtra("user_type","0");
					startActivity(in);
				}
			}
		});	fimg7.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v)
			{
				if(session_id.equals(friend_user7)){}
				else{
					Intent in = new Intent();
					in.setClass(Profile_user.this, Profile_user.class);
					in.putExtra("other_user",friend_user7);
					in.putExtra("user_type","0");
					startActivity(in); 
				}
			}
		});	fimg8.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v)
			{
				if(session_id.equals(friend_user8)){}
				else{
					Intent in = new Intent();
					in.setClass(Profile_user.this, Profile_user.class);
					in.putExtra("other_user",friend_user8);
					in.putExtra("user_type","0");
					startActivity(in); 
				}
			}
		});
		try{
			// If reading the address fails, ip stays null and is still sent with block requests.
			Login my_ip = new Login();
			ip = my_ip.getLocalIpAddress();
			}catch(Exception e){}
		
		block1.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertMessage_block_friend();	
			}
		});
		block2.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertMessage_unblock_friend();
			}
		});

		ll11 =(LinearLayout)findViewById(R.id.ll11);ll22 =(LinearLayout)findViewById(R.id.ll22);ll33 =(LinearLayout)findViewById(R.id.ll33);
		ll44 =(LinearLayout)findViewById(R.id.ll44);ll55 =(LinearLayout)findViewById(R.id.ll55);ll66 =(LinearLayout)findViewById(R.id.ll66);
		// ll11 to ll55 are the friend-action buttons. ll66, the message button, is not covered by
		// all_btn_off and is shown only by the cached-friend check below.
		all_btn_off();
		
		LinearLayout action_bar_title1 =(LinearLayout)findViewById(R.id.back_button_in_online_chat);
		action_bar_title1.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		// ll11 and ll55 both lead to the same remove confirmation. ll55 appears beside ll22 when
		// the other user has sent a request.
		ll11.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertMessage_Remove_friend();
			}
		});
		ll22.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertMessage_Accept_Friend();
			}
		});
		ll33.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertMessage_Remove_Request();
			}
		});
		ll44.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertMessage_add_me();
			}
		});
		ll55.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				alertMessage_Remove_friend();
			}
		});
		ll66.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				user_message_page();
			}
		});
		// Opens the full-size viewer with the current user_img, which data_me and update_me keep
		// in step with the cache.
		user_img1.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(Profile_user.this,Image_full_size.class);
				in.putExtra("mobile_path","null");
				in.putExtra("online_url",user_img);
				in.putExtra("other_user",other_user);
				in.putExtra("user_type","0");
				in.putExtra("page_type","userphoto");
				startActivity(in);
			}
		});

		// Exactly one cached friends_tbl row marks the user as a friend. Remove, block and message
		// then show at once, before any server reply. check_friend keeps that table in sync later.
		Cursor cvv = sql.rawQuery("Select * from friends_tbl where user_id=?",new String[]{String.valueOf(other_user)});
		if(cvv.getCount()==1){
			ll11.setVisibility(View.VISIBLE);
			block1.setVisibility(View.VISIBLE);
			ll66.setVisibility(View.VISIBLE);
		}
		cvv.close();
		
		mobilen_window.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View v) {
				try{
					   Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
					   // The number comes from the view that data_me filled. Any exception, such
					   // as a missing call permission, is swallowed, so the tap then does nothing.
					   phoneCallIntent.setData(Uri.parse("tel:"+profile_mobile.getText().toString()));
					   startActivity(phoneCallIntent);
				}catch(Exception e){}
			}
		});
	
	}
	
   //..........................................................................................dailog box..!
	public void alertMessage_Accept_Friend()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					try{
						// action must be set before execute, because doInBackground reads the
						// field later on its own thread.
						action="accept_request";
						new friend_request_or_add_me_all_btn().execute();
						
					}catch(Exception e){}

					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				} 
			} 
		}; 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to Accept Friend ?").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show(); 
	}
	/**
	 * Sends add_me, offered through ll44 when the friend state is "not".
	 */
	public void alertMessage_add_me()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					try{
						action="add_me";
						new friend_request_or_add_me_all_btn().execute();
						
					}catch(Exception e){}

					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				} 
			} 
		}; 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to Add As a Friend ?").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show(); 
	}
	/**
	 * Sends remove_request, offered through ll33 while a request sent to this user is pending.
	 */
	public void alertMessage_Remove_Request()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					try{
						action="remove_request";
						new friend_request_or_add_me_all_btn().execute();
						
					}catch(Exception e){}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				} 
			} 
		}; 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to Remove Request ?").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show(); 
	}
	/**
	 * Shared by ll11 and ll55, which both send remove_friend.
	 */
	public void alertMessage_Remove_friend()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					try{
						action="remove_friend";
						new friend_request_or_add_me_all_btn().execute();
						
					}catch(Exception e){}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				} 
			} 
		}; 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to Remove friend ?").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show(); 
	}
	/**
	 * block_unblock_var picks the server operation. block1 offers block when the state is "0", and
	 * block2 offers unblock when it is "1".
	 */
	public void alertMessage_block_friend()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					try{
						block_unblock_var="block";
						new block_or_unblock_friend().execute();
						
					}catch(Exception e){}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				} 
			} 
		}; 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to block this User ?").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show(); 
	}
	public void alertMessage_unblock_friend()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					try{
						block_unblock_var="unblock";
						new block_or_unblock_friend().execute();
						
					}catch(Exception e){}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				} 
			} 
		}; 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to Unblock this User ?").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show(); 
	}
	// Implementation of AsyncTask, to fetch the data in the background away from
	// the UI thread so that the UI won't be blocked
	class update_me extends AsyncTask<String, Void, Boolean> {

		/**
		 * Returns true only when the server answers 200 and the body parses as a JSON array. Any
		 * other status, an I/O failure or bad JSON returns false, though onPostExecute does not
		 * check the result.
		 */
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("other_user",other_user));
				nameValuePairs.add(new BasicNameValuePair("user_type",user_type));
				nameValuePairs.add(new BasicNameValuePair("submit","mera_acha_dost"));

				// Defined URL  where to send data
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://oiichat-server.example/myoii/android_data/json_41/profile_user.php");
				// Set POST data parameters
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse response = httpclient.execute(httppost); 
				int status = response.getStatusLine().getStatusCode();
				if (status == 200)
				{
					// Get the response data as string,array
					String data = EntityUtils.toString(response.getEntity());
					// Every element overwrites the shared state fields, so with several elements
					// the last one wins.
					JSONArray jArray = new JSONArray(data);

					ContentValues cvcv = new ContentValues();
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jsonObject = jArray.getJSONObject(i);
						friend = jsonObject.getString("friend");
						timeAgo = jsonObject.getString("timeAgo");
						block_unblock = jsonObject.getString("block_unblock");
						myfriend_list = jsonObject.getString("myfriend_list");
						String user_name1 = jsonObject.getString("user_name");
						String user_img11 = jsonObject.getString("user_img");
						String user_status1 = jsonObject.getString("user_status");
						String user_city1 = jsonObject.getString("user_city");
						String mobile_no1 = jsonObject.getString("mobile_no");
						String gender1= jsonObject.getString("gender");


						// A count of exactly one means a cached row exists and may be updated.
						// Zero, or more than one, falls to the insert branch.
						Cursor c_user_tbl = sql.rawQuery("Select _id from user_tbl where user_id=? and user_type=?",new String[]{String.valueOf(other_user),String.valueOf(user_type)});
						if(c_user_tbl.getCount()==1){
							if(c_user_tbl != null && c_user_tbl.moveToFirst())
							{
								do{
									// update the stored row on the first run or when any field changed
									if(myquery_only_ekbari==1 || !user_img.equals(user_img11) || !user_name.equals(user_name1) || !user_status.equals(user_status1) || !user_city.equals(user_city1) || !mobile_no.equals(mobile_no1) || !gender.equals(gender1))
									{
										// Only user_img is copied back to its field here. The
										// other fields catch up when update_mydate, in this task's
										// onPostExecute, sees update_query "1" and calls data_me.
										myquery_only_ekbari=2;
										cvcv.put("user_id",other_user);
										cvcv.put("user_type",user_type);
										cvcv.put("user_name",user_name1);
										cvcv.put("user_img",user_img11);
										cvcv.put("user_status",user_status1);
										cvcv.put("user_city",user_city1);
										cvcv.put("mobile_no",mobile_no1);
										cvcv.put("gender",gender1);
										// update_query "1" is the signal update_mydate looks for
										// to reload the views from this row.
										cvcv.put("update_query","1");
										user_img=user_img11;
										sql.update("user_tbl",cvcv,"user_id=? and user_type=?",new String[]{other_user ,user_type});
									}
								}
								while (c_user_tbl.moveToNext());
							}

						}
						else{					
							cvcv.put("user_id",other_user);
							cvcv.put("user_type",user_type);
							cvcv.put("user_name",user_name1);
							cvcv.put("user_img",user_img11);
							cvcv.put("user_status",user_status1);
							cvcv.put("user_city",user_city1);
							cvcv.put("mobile_no",mobile_no1);
							cvcv.put("gender",gender1);
							cvcv.put("update_query","1");
							sql.insert("user_tbl","",cvcv);
						}
						c_user_tbl.close();

						update_ekk_bari="1";
					}
					return true;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// On a first poll that fails, block_unblock and friend are still null, so the first
			// equals call throws. The catch then skips the buttons and update_mydate for that
			// round, and polling still continues below.
			try {
				progressBar.setVisibility(View.GONE);
				progressBar.setIndeterminate(false);
				

					// When the block state differs from the last poll, every button is hidden
					// first, so only the ones matching the new state return. State "2" shows
					// neither block button.
					if (!block_unblock.equals(block_unblock1)){
						all_btn_off();
						off_all_block_button();
						
					if (block_unblock.equals("2")){
						all_btn_off();
						off_all_block_button();}
					}
					block_unblock1=block_unblock;
					// State "0" shows block1 and "1" shows block2. These checks run on every poll,
					// so block buttons hidden by the offline branch reappear once a reply arrives.
					if (block_unblock.equals("0")){
						block1.setVisibility(View.VISIBLE);
						}
					if (block_unblock.equals("1")){
						block2.setVisibility(View.VISIBLE);
						}
					

				// check_friend runs only when the friend state changes, so friends_tbl is touched
				// once per change rather than on every poll.
				if(!friend.equals(friend1)){
					all_btn_off();
					check_friend(friend);
				}
				friend1=friend;
				// Friend state maps to buttons as follows: "ok" shows remove, "accpect_request"
				// shows accept and remove, "request_send" shows cancel request, and "not" shows
				// add. These strings must match exactly what the server sends.
				if (friend.equals("ok"))
				{
					ll11.setVisibility(View.VISIBLE);
				}if (friend.equals("accpect_request")){
					ll22.setVisibility(View.VISIBLE);ll55.setVisibility(View.VISIBLE);
				}if (friend.equals("request_send")) 
				{
					ll33.setVisibility(View.VISIBLE);
				}if (friend.equals("not")){
					ll44.setVisibility(View.VISIBLE);
				}
	
				if (update_ekk_bari.equals("1")){            
					update_ekk_bari="0";
				}
				// Reloads the views from user_tbl only if the background half left update_query at
				// "1".
				update_mydate();
				
			} catch (Exception e){}

			 try{ 
				 // A friend-list setting of "0" or "1" loads the thumbnails once per change of
				 // value, and "2" hides the strip. other_user_friends records the value it handled
				 // in myfriend_list_show_hide.
				 if(myfriend_list.equals("0") || myfriend_list.equals("1"))
					{
						if(!myfriend_list.equals(myfriend_list_show_hide))
						{
							new other_user_friends().execute();
						}
					}
					if(myfriend_list.equals("2"))
					{
						if(!myfriend_list.equals(myfriend_list_show_hide)){
							friend_window.setVisibility(View.GONE);
							myfriend_list_show_hide=myfriend_list;
						}
					} 
			}catch(Exception e){}
			 
			// The next poll is scheduled only while on_hold is 1. A pause or a running action task
			// therefore ends the loop until onResume or that task starts update_me again.
			if(on_hold==1)
		{
			handler_profile_page2.postDelayed(profile_page_thread2, UPDATE_INTERVAL2);
		}
			
		}
	}

	/**
	 * Runs on the main thread after each interval. With a network it starts update_me, whose
	 * onPostExecute posts this runnable again. Without one it hides the action buttons and posts
	 * itself again after 30 seconds.
	 */
	private Runnable profile_page_thread2 = new Runnable() {
		public void run()
		{
			try{

				ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) { 
					// This check keeps a poll from starting while on_hold is 0.
					if(on_hold==1)
					{
					new update_me().execute();
					}
				}
				else 
				{
					off_all_block_button();
					all_btn_off();
					handler_profile_page2.postDelayed(profile_page_thread2, 30*1000);

				} 
			}catch(Exception e){}
		}
	};
	/**
	 * Sends the friend action stored in action, then restarts polling. Polling is paused and the
	 * buttons are hidden for the duration, so a poll cannot redraw them mid-request.
	 */
	private class friend_request_or_add_me_all_btn extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				on_hold=0;
				all_btn_off();
				
				mProgressDialog = new ProgressDialog(Profile_user.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
			}catch(Exception e){}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
	
			InputStream isr = null;
			String result = "";

			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://oiichat-server.example/myoii/android_data/json_41/friend_request.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("other_user",other_user));
				nameValuePairs.add(new BasicNameValuePair("user_type",user_type));
				nameValuePairs.add(new BasicNameValuePair("submit","my_buddy"));
				// action is read only when the task runs, so it carries whichever dialog set it
				// last.
				nameValuePairs.add(new BasicNameValuePair("action",action));
				 // Defined URL  where to send data
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();

				// The body is decoded as ISO-8859-1 with an 8-character buffer. Each line gets a
				// trailing newline, which JSON parsing ignores.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(isr,"iso-8859-1"),8);

				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					stringBuilder.append(line + "\n");
				}
				isr.close(); 
				result=stringBuilder.toString(); 
			}
			catch(Exception e){
				Log.e("log_tag", "error converting result"+e.toString());
			}

			// A failed request leaves result empty, so parsing throws and is only logged.
			// onPostExecute still runs and restarts polling.
			try{
				//try to get data inthe from of json from url
				JSONArray jArray = new JSONArray(result);
				for(int i=0;i<jArray.length();i++){
					JSONObject jsonObject = jArray.getJSONObject(i);
					// Only the last element's "ok" value remains in the field.
					ok=jsonObject.getString("ok");
				}
			}catch(Exception e){
				Log.e("log_tag","Error parsing data"+e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args)
		{
			// on_hold goes back to 1 before update_me starts, so its onPostExecute schedules the
			// next round.
			mProgressDialog.dismiss();
			all_btn_off();
			on_hold=1;
			new update_me().execute();
		}
	
		};
	
	/**
	 * Fetches up to lmt (8) friends of the viewed user and fills the eight thumbnail slots.
	 * update_me starts it only when the friend-list setting changes to "0" or "1".
	 */
	private class other_user_friends extends AsyncTask<Void, Void, Void> {
		//get the image from server
		@Override
		protected void onPreExecute() {}

		@Override
		protected Void doInBackground(Void... params)
		{
			String lmt="8";
			InputStream isr = null;
			String result = "";

			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://oiichat-server.example/myoii/android_data/json_41/other_user_friends.php");
				HttpParams httpParameters = httpclient.getParams();
				// Both connect and read time out after 30 seconds. The other requests here set no
				// timeouts.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("other_user",other_user));
				nameValuePairs.add(new BasicNameValuePair("user_type",user_type));
				nameValuePairs.add(new BasicNameValuePair("lmt",lmt));
				nameValuePairs.add(new BasicNameValuePair("submit","submit"));
				// Defined URL  where to send data
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(isr,"iso-8859-1"),8);

				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					stringBuilder.append(line + "\n");
				}
				isr.close();
				result=stringBuilder.toString();
			}
			catch(Exception e){}

			//parse json data
			try{
				//try to get data inthe from of json from url
				JSONArray jArray = new JSONArray(result);

				// Slots are read by fixed index, so with fewer than eight entries getJSONObject
				// throws at the first missing index. For example, three friends fill slots 1 to 3,
				// index 3 throws, and slots 4 to 8 keep their previous values, null on the first
				// load.
				JSONObject jsonObject = jArray.getJSONObject(0);
				friend_user1 = jsonObject.getString("user_id");
				friend_img1 = jsonObject.getString("user_img");
				jsonObject = jArray.getJSONObject(1);
				friend_user2 = jsonObject.getString("user_id");
				friend_img2 = jsonObject.getString("user_img");
				jsonObject = jArray.getJSONObject(2);
				friend_user3 = jsonObject.getString("user_id");
				friend_img3 = jsonObject.getString("user_img");
				jsonObject = jArray.getJSONObject(3);
				friend_user4 = jsonObject.getString("user_id");
				friend_img4 = jsonObject.getString("user_img");
				jsonObject = jArray.getJSONObject(4);
				friend_user5 = jsonObject.getString("user_id");
				friend_img5 = jsonObject.getString("user_img");
				jsonObject = jArray.getJSONObject(5);
				friend_user6 = jsonObject.getString("user_id");
				friend_img6 = jsonObject.getString("user_img");
				jsonObject = jArray.getJSONObject(6);
				friend_user7 = jsonObject.getString("user_id");
				friend_img7 = jsonObject.getString("user_img");
				jsonObject = jArray.getJSONObject(7);
				friend_user8 = jsonObject.getString("user_id");
				friend_img8 = jsonObject.getString("user_img");

			}catch(Exception e){
				Log.e("log_tag","Error parsing data"+e.toString());
			}
			return null;
		}

		@Override 
		protected void onPostExecute(Void args)
		{
			try{
				// Recording the handled setting stops update_me from starting this task again
				// until the setting changes.
				myfriend_list_show_hide=myfriend_list;
				// The strip becomes visible only when the first slot has an image. Each non-null
				// slot is loaded and shown, and null slots are left as they are.
				if(friend_img1 !=null){
					imgLoader.DisplayImage(friend_img1,fimg1);
					friend_window.setVisibility(View.VISIBLE);
					fimg1.setVisibility(View.VISIBLE);
				}if(friend_img2 !=null){
					imgLoader.DisplayImage(friend_img2,fimg2);
					fimg2.setVisibility(View.VISIBLE);
				}if(friend_img3 !=null){
					imgLoader.DisplayImage(friend_img3,fimg3);
					fimg3.setVisibility(View.VISIBLE);
				}if(friend_img4 !=null){
					imgLoader.DisplayImage(friend_img4,fimg4);
					fimg4.setVisibility(View.VISIBLE);
				}if(friend_img5 !=null){
					imgLoader.DisplayImage(friend_img5,fimg5);
					fimg5.setVisibility(View.VISIBLE);
				}if(friend_img6 !=null){
					imgLoader.DisplayImage(friend_img6,fimg6);
					fimg6.setVisibility(View.VISIBLE);
				}if(friend_img7 !=null){
					imgLoader.DisplayImage(friend_img7,fimg7);
					fimg7.setVisibility(View.VISIBLE);
				}if(friend_img8 !=null){
					imgLoader.DisplayImage(friend_img8,fimg8);
					fimg8.setVisibility(View.VISIBLE);
				}
			}catch(Exception e){}
		}}
	
	//.. block_or_unblock_friend!
	private class block_or_unblock_friend extends AsyncTask<Void, Void, Void>{
		/**
		 * Sends block_unblock_var to the block endpoint along with the local ip. Like the friend
		 * task, it pauses polling and hides every button while the request runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 try{
				on_hold=0;
				off_all_block_button();
				all_btn_off();
				
				mProgressDialog = new ProgressDialog(Profile_user.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();}catch(Exception e){}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
	
			InputStream isr = null;
			String result = "";

			//http post
			try{
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost("https://oiichat-server.example/myoii/android_data/json_41/block_unblock.php");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("submit","aray_khon_ha_tu_bahi"));
				nameValuePairs.add(new BasicNameValuePair("other_user",other_user));
				nameValuePairs.add(new BasicNameValuePair("user_type",user_type));
				nameValuePairs.add(new BasicNameValuePair("block_unblock",block_unblock_var));
				nameValuePairs.add(new BasicNameValuePair("ip",ip)); 

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(isr,"iso-8859-1"),8);

				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					stringBuilder.append(line + "\n");
				}
				isr.close();
				result=stringBuilder.toString(); 
			}
			catch(Exception e){
				Log.e("log_tag", "error converting result"+e.toString());
			} 

			//parse json data
			try{
				//try to get data inthe from of json from url
				JSONArray jArray = new JSONArray(result);
				for(int i=0;i<jArray.length();i++){
					JSONObject jsonObject = jArray.getJSONObject(i);

					block_unblock = jsonObject.getString("block_unblock");
					// Server state "1" records the block in block_unblock_tbl. State "0" removes
					// every row for this user and resets myfriend to "blank". Either way the
					// shared block_unblock now holds the new state.
					if(block_unblock.equals("1"))
					{
						ContentValues cvcv = new ContentValues();
						cvcv.put("session_id",session_id);
						cvcv.put("other_user",other_user);
						sql.insert("block_unblock_tbl","",cvcv);
					}
					if(block_unblock.equals("0"))
					{
						myfriend="blank";
						sql.delete("block_unblock_tbl","other_user=?", new String[]{other_user});
					}
				}
			}catch(Exception e){
				Log.e("log_tag","Error parsing data"+e.toString());
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void args)
		{ 
			 // Same restart as the friend task: buttons are hidden, on_hold returns to 1, and a
			 // fresh update_me redraws the buttons from the server state.
			 mProgressDialog.dismiss();
			 off_all_block_button();
			 all_btn_off();
			 on_hold=1;
			new update_me().execute();

		}
	}//... end block or unblock friend
	/**
	 * Finishes this screen before opening the chat room, so back from the chat does not return to
	 * the profile.
	 */
	public void user_message_page(){
		finish();
		Intent in = new Intent();
		in.setClass(Profile_user.this,User_chat_room.class);
		in.putExtra("other_user",other_user);
		in.putExtra("user_type",user_type);
		startActivity(in);
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back is routed through onBackPressed, which finishes this screen. false is returned for
		// every key, including back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		return false;
	}
	//================  check me friend or not ? ...
	public void check_friend(String x)
	{ 
		// Keeps friends_tbl in step with the server. Any non-friend state deletes the row for
		// other_user, and "ok" inserts one if none exists; onCreate reads that row to show the
		// friend buttons early. The tests use the field friend while x only sets myfriend, and the
		// caller passes friend, so both agree.
		myfriend=x;
		ContentValues cvcv = new ContentValues();
		if(friend.equals("accpect_request")){
			sql.delete("friends_tbl","user_id=?", new String[]{other_user});
		}
		if(friend.equals("request_send")){
			sql.delete("friends_tbl","user_id=?", new String[]{other_user});
		}
		if(friend.equals("not")){
			sql.delete("friends_tbl","user_id=?", new String[]{other_user});
		}

		if(friend.equals("ok")){
			Cursor cvv = sql.rawQuery("Select * from friends_tbl where user_id=?",new String[]{String.valueOf(other_user)});
			// Inserting only when the count is zero keeps at most one row per friend, which
			// matches onCreate's test for exactly one.
			if(cvv.getCount()==0){
				cvcv.put("user_id",other_user);
				cvcv.put("ok","ok");
				sql.insert("friends_tbl","",cvcv);
			}
			cvv.close();
		}
	} 
	/**
	 * Copies the cached user_tbl row into the fields and views. It reads only the cache, so it
	 * shows nothing new until update_me has written the row.
	 */
	private void data_me()
	{
		try{
			Cursor c_user_tbl = sql.rawQuery("Select * from user_tbl where user_id=? and user_type=?",new String[]{String.valueOf(other_user),String.valueOf(user_type)});
			if(c_user_tbl != null && c_user_tbl.moveToFirst())
			{
				do{

					user_name=c_user_tbl.getString(c_user_tbl.getColumnIndex("user_name"));
					user_img=c_user_tbl.getString(c_user_tbl.getColumnIndex("user_img"));
					user_status=c_user_tbl.getString(c_user_tbl.getColumnIndex("user_status"));
					mobile_no=c_user_tbl.getString(c_user_tbl.getColumnIndex("mobile_no"));
					user_city=c_user_tbl.getString(c_user_tbl.getColumnIndex("user_city"));
					gender=c_user_tbl.getString(c_user_tbl.getColumnIndex("gender"));


					//Setting the values to the textviews
					profile_page_user_name.setText(user_name);
					profile_page_user_name1.setText("Info of "+user_name);
					think_of.setText("Think of "+user_name);
					Friends_of.setText("Friends of "+user_name);
					profile_page_status.setText(user_status);
					profile_mobile.setText(mobile_no);
					profile_page_user_city.setText(user_city);
					profile_page_user_gender.setText(gender);
					// The large image path drops "small/" from the thumbnail path. For example,
					// a/small/b.jpg becomes a/b.jpg, and a path without that part is used
					// unchanged.
					String user_img11 = user_img.replace("small/","");

					imgLoader.DisplayImage(user_img,user_img1);
					imgLoader2.DisplayImage(user_img11,user_img2);

					// A value of "0" marks an empty city, mobile or status and hides that section.
					// Mobile and status are shown again when they are non-zero.
					if(user_city.equals("0")){
						profile_page_user_city.setVisibility(View.GONE);
						loction_dis.setVisibility(View.GONE);
					}
					
					if(mobile_no.equals("0")){
						mobilen_window.setVisibility(View.GONE);
					}else{mobilen_window.setVisibility(View.VISIBLE); }
					
					if(user_status.equals("0")){
						states_window.setVisibility(View.GONE);
					}else{states_window.setVisibility(View.VISIBLE); }

				}
				while (c_user_tbl.moveToNext());
			}
			c_user_tbl.close();

		}
		catch(Exception e){
			Log.e("log_tag", "error converting result"+e.toString());
		}
	}
	/**
	 * Called on the UI thread after each poll. The query returns a row only when update_query is
	 * '1', so the flag is cleared to "0" and data_me reloads the views once per change rather than
	 * every second.
	 */
	private void update_mydate()
	{
		try{
			Cursor c_user_tbl = sql.rawQuery("Select update_query from user_tbl where user_id=? and user_type=? and update_query='1'",new String[]{String.valueOf(other_user),String.valueOf(user_type)});
			if(c_user_tbl != null && c_user_tbl.moveToFirst())
			{
				do{
				update_query=c_user_tbl.getString(c_user_tbl.getColumnIndex("update_query"));
				if (update_query.equals("1"))
				{
					ContentValues cvcv = new ContentValues();
					cvcv.put("update_query","0");
					sql.update("user_tbl",cvcv,"user_id=? and user_type=?",new String[]{other_user ,user_type});
					data_me();
				}}while (c_user_tbl.moveToNext());
			}
			c_user_tbl.close();
		}catch(Exception e){}
	}
	/**
	 * Stops the poll loop. on_hold 0 stops a running update_me from rescheduling, and
	 * removeCallbacks drops a poll already posted.
	 */
	protected void onPause() {
		super.onPause();
		try{
			on_hold=0;
			handler_profile_page2.removeCallbacks(profile_page_thread2);
		}catch(Exception e){}
	}
	/**
	 * Shows the cached profile at once, then starts a poll whose onPostExecute restarts the
	 * one-second loop.
	 */
	protected void onResume() {
		super.onResume();
		try{
			on_hold=1;
			data_me();
			new update_me().execute();
		}catch(Exception e){}
	}
	//==============================================================  all btn off..
	private void off_all_block_button(){
		block1.setVisibility(View.GONE);
		block2.setVisibility(View.GONE);
	}
	/**
	 * Hides only ll11 to ll55. ll66 and the block buttons are handled elsewhere.
	 */
	private void all_btn_off(){
		ll11.setVisibility(View.GONE);ll22.setVisibility(View.GONE);ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);ll55.setVisibility(View.GONE);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
