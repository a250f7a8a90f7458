/*
 * Collects email and password on a click and runs the login task. The task posts them with the
 * device's IPv4 address, reads the answer as a JSON array and fills the alert, session_id and
 * password fields. On the main thread, onPostExecute shows the alert, or on "ok" stores the
 * session, calls autostart and replaces this screen with Verify. The fields are the only link
 * between the background step and the main thread.
 */
package com.zallebex.oiichat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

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

/** The log-in screen: email and password to login.php; on "ok" the session is made and Verify opens. */
public class Login extends Activity {

	/**
	 * Filled only from the server's answer; when the call or the parse fails it keeps its earlier
	 * value, "" on a first try, and that value is what the screen shows.
	 */
	String alert = "";
	String email = "";
	String password = "";
	String session_id = "";
	String time_zone = "";
	String ip = "";

	EditText email_tv, password_tv;
	TextView alert_tv;
	ProgressDialog mProgressDialog;
	UserSessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		session = new UserSessionManager(getApplicationContext());
		// Read once when the screen is made, not on each click, so a network change afterwards is
		// not reflected.
		ip = getLocalIpAddress();
		time_zone = TimeZone.getDefault().getID();

		email_tv = (EditText) findViewById(R.id.email);
		password_tv = (EditText) findViewById(R.id.password);
		alert_tv = (TextView) findViewById(R.id.textView4);

		findViewById(R.id.my_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				email = email_tv.getText().toString();
				password = password_tv.getText().toString();
				// Both fields must be non-empty; a blank one never reaches the server.
				if (email.length() > 0 && password.length() > 0) {
					new login().execute();
				} else {
					alert_tv.setText("Enter Email and Password");
				}
			}
		});
	}

	// AsyncTask
	private class login extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created in onPreExecute on the main thread and dismissed in onPostExecute, so it
			// covers the whole request.
			mProgressDialog = new ProgressDialog(Login.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			InputStream isr = null;
			String result = "";

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://oiichat-api.example/myoii/android_data/json_41/login.php");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("api_id", "YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("ip", ip));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// When the request throws, isr stays null and the next block fails on it, leaving
				// result as "".
				isr = entity.getContent();
			} catch (Exception e) {
				Log.e("log_tag", "Error in connection" + e.toString());
			}
			try {
				// The answer is read as ISO-8859-1, one byte per character, then joined line by
				// line with "\n".
				BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "iso-8859-1"), 8);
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
				// An empty or non-array result throws here and is only logged, so alert keeps its
				// earlier value.
				JSONArray jArray = new JSONArray(result);
				// With several objects in the array, the last one's values win.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					session_id = jsonObject.getString("session_id");
					alert = jsonObject.getString("alert");
					// The typed password is replaced by the server's value, and that value is what
					// createUserLoginSession stores.
					password = jsonObject.getString("password");
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data" + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			mProgressDialog.dismiss();
			// Only the exact text "ok" counts as success; any other alert, including "", is shown
			// to the user as it stands.
			if (alert.equals("ok")) {
				session.createUserLoginSession(session_id, password, time_zone);
				// autostart's onReceive is called directly with this screen's intent rather than
				// through a broadcast.
				new autostart().onReceive(getApplicationContext(), getIntent());
				// finish is called before Verify starts, so Back from Verify does not return to
				// the login form.
				finish();
				Intent in = new Intent();
				in.setClass(Login.this, Verify.class);
				startActivity(in);
			} else {
				alert_tv.setText(alert);
			}
		}
	}

	/** The device's first non-loopback IPv4 address, or "" where it has none. */
	public String getLocalIpAddress() {
		try {
			// The first interface, and within it the first address, that is IPv4 and not loopback
			// is returned. With only loopback or IPv6 addresses, or on any exception, the result
			// is "".
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(intf.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
