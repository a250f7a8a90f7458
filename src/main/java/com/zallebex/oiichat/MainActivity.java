package com.zallebex.oiichat;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new UserSessionManager(getApplicationContext());
		if (session.checkLogin()) {
			finish();
			return;
		}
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

		open(ll11, Find_friends.class, "0");
		open(ll22, Search_people.class, null);
		open(ll33, Find_friends.class, "1");
		open(ll44, My_friends.class, null);
		open(ll55, Group_chat.class, null);
		open(leftbtn1, Home_page.class, null);
		open(leftbtn2, My_profile.class, null);

		back_button_in_online_chat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				left_menu.setVisibility(left_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	// a tap on the view opens the screen, with check_request where one is given
	private void open(View view, final Class<?> screen, final String check_request) {
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					left_menu.setVisibility(View.GONE);
					Intent in = new Intent();
					in.setClass(MainActivity.this, screen);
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
