/*
 * Shows one conversation from the local chatting_tbl and stores outgoing messages there.
 * DownloadJSON marks received rows read and rebuilds movieList in place for the adapter. The
 * chat_room_page runnable calls it every UPDATE_INTERVAL from onResume until onPause. Sending
 * inserts a chatting_tbl row, inserts or updates the conversation's message_tbl row, then calls
 * DownloadJSON at once. show_all switches the list from the newest 20 rows plus one show_old_chat
 * row to every row.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The chat with other_user (a user, or with user_type "1" a group): chatting_tbl's rows of that conversation,
 * the newest 20 and behind show_old_chat the older ones. A message typed in chat_box, with emoticons from the
 * grid, waits in chatting_tbl until Myservice1 sends it. The rows are read again every UPDATE_INTERVAL, so
 * what Myservice and Myservice1 store shows.
 */
@SuppressLint("NewApi")
public class User_chat_room extends Activity {

	/**
	 * 500 ms between re-reads of chatting_tbl while the screen is in front.
	 */
	private static long UPDATE_INTERVAL = (500);
	/**
	 * Created on the UI thread, so every DownloadJSON it runs touches the views and the adapter on
	 * that thread.
	 */
	private final Handler handler_chat_room_page = new Handler();

	LinearLayout back_button_in_online_chat;
	TextView chattitle;
	ImageView user_img1;
	EditText chat_box;
	Button message_send_button;
	GridView emoticons_grid;
	ListView listview;

	/**
	 * The adapter holds this same list object, so DownloadJSON clears and refills it rather than
	 * assigning a new list.
	 */
	List<User_chat_room_get_or_set> movieList = new ArrayList<User_chat_room_get_or_set>();
	user_chat_room_Adapter adapter;
	List<tatu_icon_get_or_set> tatuList = new ArrayList<tatu_icon_get_or_set>();
	/**
	 * Each name is also an emoticon file name: "smile" becomes "<img src=smile.png>" in the box
	 * and is loaded as smile.png.
	 */
	String[] tatu_names = { "smile", "laugh", "sad", "heart" };

	UserSessionManager session;
	Database db;
	SQLiteDatabase sql;
	public_functions public_functions1 = new public_functions();
	ImageLoader1 imgLoader1;

	String session_id = "", password = "", other_user = "", user_type = "";
	// "1" after show_old_chat: every row shows, not only the newest 20
	String show_all = "0";

	// the emoticons of a message, <img src=NAME.png>, from the class path
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			// The file is read as a class-path resource under /assets/emoticons1/; when it is
			// absent d is null and no bounds are set.
			Drawable d = Drawable.createFromStream(getClass().getResourceAsStream("/assets/emoticons1/" + source), "");
			if (d != null) {
				// Html only draws a drawable with non-empty bounds, so the picture's natural size
				// is used.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_chat_room);

		// session------------
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");
		// session-end--------

		// database--------
		db = new Database(this);
		// Writable because both sending and marking messages read write to the tables.
		sql = db.getWritableDatabase();
		// database--------

		Intent in = getIntent();
		other_user = in.getStringExtra("other_user");
		user_type = in.getStringExtra("user_type");

		// action-bar
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_title)));
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.user_chat_room_bar, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		// action-bar---end

		back_button_in_online_chat = (LinearLayout) findViewById(R.id.back_button_in_online_chat);
		chattitle = (TextView) findViewById(R.id.chattitle);
		user_img1 = (ImageView) findViewById(R.id.user_img1);
		chat_box = (EditText) findViewById(R.id.chat_box);
		message_send_button = (Button) findViewById(R.id.message_send_button);
		emoticons_grid = (GridView) findViewById(R.id.emoticons_grid);
		listview = (ListView) findViewById(R.id.listView1);
		imgLoader1 = new ImageLoader1(getApplicationContext());

		// the partner's name and picture
		try {
			// With no matching user_tbl row for this id and type, the title and picture keep their
			// layout defaults.
			Cursor c = sql.rawQuery("Select user_name,user_img from user_tbl where user_id=? and user_type=?", new String[] { other_user, user_type });
			if (c.moveToFirst()) {
				chattitle.setText(c.getString(c.getColumnIndex("user_name")));
				imgLoader1.DisplayImage(c.getString(c.getColumnIndex("user_img")), user_img1);
			}
		} catch (Exception e) {
			Log.e("log_tag", "user_chat_room_01" + e.toString());
		}

		back_button_in_online_chat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		adapter = new user_chat_room_Adapter(this, movieList);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User_chat_room_get_or_set item = movieList.get(position);
				// the show_old_chat row shows them all
				if (20 < Integer.parseInt(item.old_chat_button1())) {
					show_all = "1";
					DownloadJSON();
					return;
				}
				// message_type "1" rows are pictures; Image_full_size receives both the local path
				// and the online URL along with the conversation.
				if (item.message_type().equals("1")) {
					Intent in = new Intent();
					in.setClass(User_chat_room.this, Image_full_size.class);
					in.putExtra("page_type", "myphoto");
					in.putExtra("_id", item._id());
					in.putExtra("other_user", other_user);
					in.putExtra("user_type", user_type);
					in.putExtra("mobile_path", item.mobile_path());
					in.putExtra("online_url", item.online_url());
					startActivity(in);
				}
			}
		});

		for (String name : tatu_names) {
			tatu_icon_get_or_set tatu = new tatu_icon_get_or_set();
			tatu.image(name);
			tatuList.add(tatu);
		}
		emoticons_grid.setAdapter(new tatu_icon_Adapter(this, tatuList));
		emoticons_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the tag text is appended; it stays as HTML in the box and is rendered
				// through imgGetter after DownloadJSON reads it back.
				chat_box.append("<img src=" + tatuList.get(position).image() + ".png>");
			}
		});

		message_send_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = chat_box.getText().toString();
				// A message of only whitespace is neither stored nor cleared from the box.
				if (message.trim().equals("")) {
					return;
				}
				try {
					// The same message_tmp_id goes into chatting_tbl and message_tbl, which ties
					// the conversation's entry to its latest message; chat_id starts as "0".
					String message_tmp_id = public_functions1.get_chat_beat_id();
					ContentValues cv = new ContentValues();
					cv.put("chat_id", "0");
					cv.put("message_tmp_id", message_tmp_id);
					cv.put("sender_id", session_id);
					cv.put("from_id", other_user);
					cv.put("message_from_id", session_id);
					cv.put("user_type", user_type);
					cv.put("message_type", "0");
					cv.put("message", message);
					// message2 is the plain form used in lists: "hello <img src=smile.png>"
					// becomes "hello [smile]". Every ">" in the text becomes "]".
					cv.put("message2", message.replace("<img src=", "[").replace(">", "]").replace(".png", ""));
					cv.put("online_url", "0");
					cv.put("mobile_path", "0");
					// "1" counts the row as already read, so DownloadJSON's mark-read update,
					// which only matches "0", leaves own messages alone.
					cv.put("update_query", "1");
					// waiting: Myservice1 sends it and gives it seen_type "1"
					cv.put("seen_type", "0");
					// "0" makes DownloadJSON set loading_img "1", so the row shows a progress mark
					// until upload_server becomes "1".
					cv.put("upload_server", "0");
					cv.put("time1", public_functions1.time1());
					cv.put("date1", public_functions1.date1());
					sql.insert("chatting_tbl", "", cv);

					// the conversation's row in message_tbl, as Myservice keeps it
					ContentValues cvc = new ContentValues();
					cvc.put("message_tmp_id", message_tmp_id);
					cvc.put("update_query", "0");
					// message_tbl keeps one row per from_id and user_type: the first message to a
					// partner inserts it, and later ones update its message_tmp_id and reset
					// update_query to "0".
					Cursor cc = sql.rawQuery("Select _id from message_tbl where from_id=? and user_type=?", new String[] { other_user, user_type });
					if (cc.getCount() == 0) {
						cvc.put("from_id", other_user);
						cvc.put("typing", "0");
						cvc.put("sound_id", "0");
						cvc.put("user_type", user_type);
						sql.insert("message_tbl", "", cvc);
					} else {
						sql.update("message_tbl", cvc, "from_id=? AND user_type=?", new String[] { other_user, user_type });
					}
					chat_box.setText("");
				} catch (Exception e) {
					Log.e("log_tag", "user_chat_room_02" + e.toString());
				}
				// Runs whether or not the insert succeeded, so the new row shows at once without
				// waiting for the next tick.
				DownloadJSON();
			}
		});
	}

	private Runnable chat_room_page = new Runnable() {
		public void run() {
			DownloadJSON();
			// Re-posts itself, so it repeats every UPDATE_INTERVAL until onPause removes it.
			handler_chat_room_page.postDelayed(chat_room_page, UPDATE_INTERVAL);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// post rather than postDelayed, so the first read happens immediately on resume.
		handler_chat_room_page.post(chat_room_page);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the loop, so no reads or read-marking happen while the screen is hidden.
		handler_chat_room_page.removeCallbacks(chat_room_page);
	}

	// reads the conversation again and marks the received messages read
	public void DownloadJSON() {
		try {
			ContentValues cv = new ContentValues();
			cv.put("update_query", "1");
			// Received rows arrive with update_query "0"; setting them to "1" before the select
			// marks them read, which empties the conversation's unread count.
			sql.update("chatting_tbl", cv, "from_id=? AND user_type=? AND update_query=?", new String[] { other_user, user_type, "0" });

			movieList.clear();
			Cursor c = sql.rawQuery("Select * from chatting_tbl where from_id=? and user_type=? order by _id asc", new String[] { other_user, user_type });
			// the row's place counted from the newest, which is 1
			int old = c.getCount() + 1;
			String date = "";
			if (c.moveToFirst()) {
				do {
					old = old - 1;
					String date1 = c.getString(c.getColumnIndex("date1"));
					// "yes" marks the first row of a new date. date advances even for rows skipped
					// below, so the first shown row only gets "yes" if its date differs from the
					// hidden row before it.
					String old_chat_button2 = date1.equals(date) ? "no" : "yes";
					date = date1;
					// of the rows past the newest 20 only one stands, as show_old_chat
					if (show_all.equals("0") && 21 < old) {
						continue;
					}
					User_chat_room_get_or_set movie = new User_chat_room_get_or_set();
					String message_from_id = c.getString(c.getColumnIndex("message_from_id"));
					movie._id(c.getString(c.getColumnIndex("_id")));
					movie.you_and_me(message_from_id.equals(session_id) ? "me" : "you");
					movie.chat_id(c.getString(c.getColumnIndex("chat_id")));
					movie.message_tmp_id(c.getString(c.getColumnIndex("message_tmp_id")));
					movie.message_from_id(message_from_id);
					movie.message_type(c.getString(c.getColumnIndex("message_type")));
					movie.message(Html.fromHtml(c.getString(c.getColumnIndex("message")), imgGetter, null));
					movie.message2(c.getString(c.getColumnIndex("message2")));
					movie.online_url(c.getString(c.getColumnIndex("online_url")));
					movie.mobile_path(c.getString(c.getColumnIndex("mobile_path")));
					// Inverts upload_server: a row not yet on the server ("0") shows the loading
					// mark ("1").
					movie.loading_img("0".equals(c.getString(c.getColumnIndex("upload_server"))) ? "1" : "0");
					movie.seen_type(c.getString(c.getColumnIndex("seen_type")));
					// With show_all "1", every row gets "0", so none of them acts as the
					// show_old_chat row.
					movie.old_chat_button1(show_all.equals("1") ? "0" : String.valueOf(old));
					movie.old_chat_button2(old_chat_button2);
					movie.time1(c.getString(c.getColumnIndex("time1")));
					movie.date1(date1);
					// "0" hides the name; in a group the sender's name, where user_tbl holds it
					movie.user_name("0");
					if (user_type.equals("1")) {
						// A group member's name is looked up as a user row (type "0"); a sender
						// without a row keeps "0" and shows no name.
						Cursor cu = sql.rawQuery("Select user_name from user_tbl where user_id=? and user_type=?", new String[] { message_from_id, "0" });
						if (cu.moveToFirst()) {
							movie.user_name(cu.getString(cu.getColumnIndex("user_name")));
						}
						cu.close();
					}
					movieList.add(movie);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			Log.e("log_tag", "user_chat_room_03" + e.toString());
		}
		// Outside the try, so the list is redrawn even when a read fails part way.
		adapter.notifyDataSetChanged();
	}
}
