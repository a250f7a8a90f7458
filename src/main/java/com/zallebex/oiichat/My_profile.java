/*
 * Shows the user's name and status and links buttons, through open, to the edit screens and
 * About_app. The logout button calls logoutUser and closes the screen. onResume calls my_fun,
 * which reads my_tbl for the session's userid on each return. An edit made elsewhere therefore
 * shows without rebuilding the screen.
 */
package com.zallebex.oiichat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/** The user's own profile: name and status from my_tbl, and the buttons that open the edit screens. */
public class My_profile extends Activity {
	String session_id="",user_name="",user_status="";
	SQLiteDatabase sql;
	Database db;
	UserSessionManager session;
	LinearLayout ll11,ll22,ll33,ll44,ll55,back_button_in_online_chat;
	ImageView logo_img,back_btn_img;
	TextView main_title,my_profile_page_user_name,my_profile_page_user_status;
	Button my_profile_page_btn1,my_profile_page_btn2,change_user,change_pass,my_mobi,my_city,privacy_settings,change_email,about_app,logout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);

		//for retriving shared value
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		// The same "userid" value is the my_tbl key that my_fun queries.
		session_id = user.get("userid");

		//database
		db=new Database(My_profile.this);
		// Opened once in onCreate and reused by every my_fun call.
		sql=db.getReadableDatabase();

		//actionbar
		ActionBar mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		// Bar colour given as a hex string, parsed by Color.parseColor.
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd574c")));

		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.all_message_bar, null);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);

		//custom actionbar layout
		main_title=(TextView)findViewById(R.id.main_title);
		main_title.setText("My Profile");
		ll11=(LinearLayout)findViewById(R.id.ll11);
		ll22=(LinearLayout)findViewById(R.id.ll22);
		ll33=(LinearLayout)findViewById(R.id.ll33);
		ll44=(LinearLayout)findViewById(R.id.ll44);
		ll55=(LinearLayout)findViewById(R.id.ll55);
		back_button_in_online_chat=(LinearLayout)findViewById(R.id.back_button_in_online_chat);
		logo_img=(ImageView)findViewById(R.id.logo_img);
		back_btn_img=(ImageView)findViewById(R.id.back_btn_img);

		// The five bar buttons of all_message_bar are hidden, leaving only the title and the back
		// control on this screen.
		ll11.setVisibility(View.GONE);
		ll22.setVisibility(View.GONE);
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);

		logo_img.setVisibility(View.GONE);
		// The back image replaces the logo, and its container calls onBackPressed.
		back_btn_img.setVisibility(View.VISIBLE);

		//for back button : for custom actionbar
		back_button_in_online_chat.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					onBackPressed();
				}catch(Exception e){

				}
			}
		});
		//custom actionbar layout ends here

		my_profile_page_user_name=(TextView)findViewById(R.id.my_profile_page_user_name);
		my_profile_page_user_status=(TextView)findViewById(R.id.my_profile_page_user_status);
		my_profile_page_btn1=(Button)findViewById(R.id.my_profile_page_btn1);
		my_profile_page_btn2=(Button)findViewById(R.id.my_profile_page_btn2);
		change_user=(Button)findViewById(R.id.change_user);
		change_pass=(Button)findViewById(R.id.change_pass);
		my_mobi=(Button)findViewById(R.id.my_mobi);
		my_city=(Button)findViewById(R.id.my_city);
		privacy_settings=(Button)findViewById(R.id.privacy_settings);
		change_email=(Button)findViewById(R.id.change_email);
		about_app=(Button)findViewById(R.id.about_app);
		logout=(Button)findViewById(R.id.logout);

		// Each button gets its own listener through open, which captures the target class.
		open(my_profile_page_btn1, Edit_my_name.class);
		open(my_profile_page_btn2, Edit_my_status.class);
		open(change_user, Edit_user_name.class);
		open(change_pass, Edit_password.class);
		open(my_mobi, Edit_my_mobile_no.class);
		open(my_city, Edit_city.class);
		open(privacy_settings, Setting_profile.class);
		open(change_email, Edit_my_email.class);
		open(about_app, About_app.class);

		logout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// finish is called after logoutUser, so this screen does not stay on the back
					// stack after logging out.
					session.logoutUser();
					finish();
				}catch(Exception e){

				}
			}
		});
	}

	//the edit screens change my_tbl: show it again on coming back
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and after every return from an edit screen, so the text shows the
		// current my_tbl row.
		my_fun();
	}

	private void my_fun() {
		// The query runs on the main thread with userid as its only argument.
		Cursor c=sql.rawQuery("Select * from my_tbl where user_id=?",new String[]{session_id});
		if(c!=null){
			if (c.moveToFirst()) {
				do {
					// With several matching rows, the last row's values win.
					user_name=c.getString(c.getColumnIndex("user_name"));
					user_status=c.getString(c.getColumnIndex("user_status"));
				}while (c.moveToNext());
			}
		}
		// When no row matches, the fields keep their earlier values, which are "" on the first
		// call.
		my_profile_page_user_name.setText(user_name);
		my_profile_page_user_status.setText(user_status);
	}

	//a tap on the button opens the screen
	private void open(View view, final Class<?> screen) {
		// Any exception while starting the screen is discarded, so a failing tap does nothing
		// visible.
		view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					Intent in = new Intent();
					in.setClass(My_profile.this, screen);
					startActivity(in);
				}catch(Exception e){

				}
			}
		});
	}
}
