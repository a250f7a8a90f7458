/*
 * A signed-out user's entry screen. It links three buttons, through open, to Login, Create_new and
 * About_app. It never finishes itself, so it stays under whichever screen it opens.
 */
package com.zallebex.oiichat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Where a signed-out user lands: log in, create an account, or read about the app. */
public class Login_before extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_before);
		open(R.id.login, Login.class);
		open(R.id.create, Create_new.class);
		open(R.id.About_App, About_app.class);
	}

	/**
	 * The final parameter is captured by the listener, so each button keeps its own target class.
	 */
	private void open(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent in = new Intent();
				in.setClass(Login_before.this, screen);
				startActivity(in);
			}
		});
	}
}
