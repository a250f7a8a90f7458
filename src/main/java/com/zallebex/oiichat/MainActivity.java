/*
 * The signed-in home screen. onCreate leaves at once when checkLogin is true. Otherwise it runs
 * autostart, sets up the custom bar and the left menu through open, and opens a writable database.
 * While the screen is resumed, a self-reposting Runnable calls DownloadJSON every UPDATE_INTERVAL.
 * DownloadJSON rebuilds movieList from message_tbl, user_tbl and chatting_tbl and notifies the
 * adapter. A tap on a row opens User_chat_room for that row's from_id and user_type.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: sends a signed-out user to Login_before; for a signed-in one it starts the background services
 * and shows the conversations, with the bar and the left menu that open the other screens.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity {

	UserSessionManager session;
	TextView main_title;
	LinearLayout back_button_in_online_chat, ll11, ll22, ll33, ll44, ll55, left_menu, leftbtn1, leftbtn2;
	ImageView logo_img, left_menu_img;
	ListView listview;
	List<All_message_Get_or_Set> movieList = new ArrayList<All_message_Get_or_Set>();
	Adapter_All_message adapter;
	Database db;
	SQLiteDatabase sql;
	String session_id = "";
	// the list is read again every UPDATE_INTERVAL, so what Myservice stores shows
	private static long UPDATE_INTERVAL = (500);
	private final Handler handler_all_message_page = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new UserSessionManager(getApplicationContext());
		// A true result ends this screen before setContentView, so none of the views below are
		// looked up.
		if (session.checkLogin()) {
			finish();
			return;
		}
		// autostart's onReceive is called directly with this screen's intent on every creation.
		new autostart().onReceive(getApplicationContext(), getIntent());
		setContentView(R.layout.activity_main);

		ActionBar mActionBar = getActionBar();
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.all_message_bar, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);

		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("Chats");
		ll11 = (LinearLayout) findViewById(R.id.ll11);
		ll22 = (LinearLayout) findViewById(R.id.ll22);
		ll33 = (LinearLayout) findViewById(R.id.ll33);
		ll44 = (LinearLayout) findViewById(R.id.ll44);
		ll55 = (LinearLayout) findViewById(R.id.ll55);
		back_button_in_online_chat = (LinearLayout) findViewById(R.id.back_button_in_online_chat);
		logo_img = (ImageView) findViewById(R.id.logo_img);
		left_menu_img = (ImageView) findViewById(R.id.left_menu_img);
		leftbtn1 = (LinearLayout) findViewById(R.id.leftbtn1);
		leftbtn2 = (LinearLayout) findViewById(R.id.leftbtn2);
		// the left menu, left_menu_just_for_small_profile, which activity_main holds
		left_menu = (LinearLayout) leftbtn1.getParent();

		logo_img.setVisibility(View.GONE);
		left_menu_img.setVisibility(View.VISIBLE);

		// Both buttons open Find_friends and differ only in the check_request extra, "0" or "1".
		open(ll11, Find_friends.class, "0");
		open(ll22, Search_people.class, null);
		open(ll33, Find_friends.class, "1");
		open(ll44, My_friends.class, null);
		open(ll55, Group_chat.class, null);
		open(leftbtn1, Home_page.class, null);
		open(leftbtn2, My_profile.class, null);

		back_button_in_online_chat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each tap flips the menu between VISIBLE and GONE.
				left_menu.setVisibility(left_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		// the conversations
		session_id = session.getUserDetails().get("userid");
		db = new Database(this);
		// Kept open for the life of the screen, because DownloadJSON reuses it on every pass.
		sql = db.getWritableDatabase();
		listview = (ListView) findViewById(R.id.listView1);
		adapter = new Adapter_All_message(this, movieList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes movieList, which DownloadJSON refills in place on the main
				// thread, the same thread as this click.
				All_message_Get_or_Set clickedCategory = movieList.get(position);
				Intent in = new Intent();
				in.setClass(MainActivity.this, User_chat_room.class);
				in.putExtra("other_user", clickedCategory.from_id());
				in.putExtra("user_type", clickedCategory.user_type());
				startActivity(in);
			}
		});
	}

	/**
	 * Each run reads the tables and schedules the next run UPDATE_INTERVAL later. Only one chain
	 * exists, because onPause removes the pending run and onResume starts a new one.
	 */
	private Runnable all_message_page = new Runnable() {
		public void run() {
			DownloadJSON();
			handler_all_message_page.postDelayed(all_message_page, UPDATE_INTERVAL);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A plain post, so the list fills as soon as the screen shows rather than after the first
		// interval.
		handler_all_message_page.post(all_message_page);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler_all_message_page.removeCallbacks(all_message_page);
	}

	// a row per message_tbl conversation, the latest first
	public void DownloadJSON() {
		try {
			// Cleared first so each pass rebuilds the list instead of adding to it.
			movieList.clear();
			Cursor c = sql.rawQuery("Select * from message_tbl order by message_tmp_id desc", null);
			if (c.moveToFirst()) {
				do {
					String from_id = c.getString(c.getColumnIndex("from_id"));
					String user_type = c.getString(c.getColumnIndex("user_type"));
					// The from_id and user_type pair identifies one conversation in the user_tbl
					// and chatting_tbl queries below.
					String[] conversation = new String[] { from_id, user_type };
					All_message_Get_or_Set movie = new All_message_Get_or_Set();
					movie.from_id(from_id);
					movie.user_type(user_type);
					movie.typing(c.getString(c.getColumnIndex("typing")));
					// Blank name and image remain when user_tbl has no row for the pair.
					movie.user_name("");
					movie.user_img("");
					Cursor cu = sql.rawQuery("Select user_name,user_img from user_tbl where user_id=? and user_type=?", conversation);
					if (cu.moveToFirst()) {
						movie.user_name(cu.getString(cu.getColumnIndex("user_name")));
						movie.user_img(cu.getString(cu.getColumnIndex("user_img")));
					}
					cu.close();
					// The highest _id is the newest message; its message2 text is turned from HTML
					// into styled text for the row.
					Cursor cl = sql.rawQuery("Select message2,time1,date1 from chatting_tbl where from_id=? and user_type=? order by _id desc limit 1", conversation);
					if (cl.moveToFirst()) {
						movie.message(Html.fromHtml(cl.getString(cl.getColumnIndex("message2"))));
						movie.user_time(cl.getString(cl.getColumnIndex("time1")));
						movie.user_date(cl.getString(cl.getColumnIndex("date1")));
					}
					cl.close();
					// the tick of my last message
					movie.seen_type("0");
					// The message_from_id match keeps only the user's own messages, so the tick
					// reflects the newest one they sent.
					Cursor cs = sql.rawQuery("Select seen_type from chatting_tbl where from_id=? and user_type=? and message_from_id=? order by _id desc limit 1", new String[] { from_id, user_type, session_id });
					if (cs.moveToFirst()) {
						movie.seen_type(cs.getString(cs.getColumnIndex("seen_type")));
					}
					cs.close();
					// received messages not yet read (User_chat_room marks them "1")
					Cursor ct = sql.rawQuery("Select _id from chatting_tbl where from_id=? and user_type=? and update_query=?", new String[] { from_id, user_type, "0" });
					movie.total_message(String.valueOf(ct.getCount()));
					ct.close();
					movieList.add(movie);
				} while (c.moveToNext());
			}
			c.close();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// On a failure part way, the rows already added stay in movieList until the next pass
			// clears it.
			Log.e("log_tag", "all_message_01" + e.toString());
		}
	}

	// a tap on the view opens the screen, with check_request where one is given
	private void open(View view, final Class<?> screen, final String check_request) {
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					// The menu is hidden first, so it is closed when the user comes back.
					left_menu.setVisibility(View.GONE);
					Intent in = new Intent();
					in.setClass(MainActivity.this, screen);
					// A null check_request adds no extra at all, rather than an empty one.
					if (check_request != null) {
						in.putExtra("check_request", check_request);
					}
					startActivity(in);
				} catch (Exception e) {
				}
			}
		});
	}
}
