/*
 * Sign-up screen that collects name, email, two passwords and gender, plus the device time zone,
 * SIM country code and local IP gathered in onCreate. A TextWatcher on the confirm field reveals
 * the join button once the passwords match. Tapping the button validates the fields and, when a
 * network is active, runs the create_new task. The task posts the form and reads the JSON reply
 * into session_id, alert and password. onPostExecute then either stores a login session and moves
 * to Update_mobile_no, or shows the server's alert; Back always returns to Login_before.
 */
package com.zallebex.oiichat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

@SuppressLint("NewApi")
public class Create_new extends Activity {

	
	/**
	 * These fields are shared between the UI listeners and the background task. The click handler
	 * fills them before execute, and doInBackground overwrites alert, session_id and password from
	 * the reply.
	 */
	String id = "";
	String alert = "";
	String full_name = "";
	String email = "";
	String session_id = "";
	String password = "";
	String password1 = "";
	String time_zone = "";
	String countryCode = "";
	String gender = "";
	String ip = "";
	String s1 = "",s2 = "";
	
	EditText full_name_tv, email_tv, password_tv, password1_tv;
	TextView alert_tv;
	ProgressDialog mProgressDialog;
	UserSessionManager session;
	RadioGroup radioSexGroup;
	RadioButton radioSexButton,m, f;
	LinearLayout ll22 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_new);
	
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		
		session = new UserSessionManager(getApplicationContext());
		
		try {
			
			// Walks all accounts of type com.google and keeps the name of the last one; with no
			// accounts or on error, email stays empty.
			AccountManager mAccountManager = AccountManager.get(this);
			Account[] Accounts = mAccountManager.getAccountsByType("com.google");
			for (Account account : Accounts) {
				email = account.name;
				 
				 }
			
			} catch (Exception e2) {
			}
		  
		  try {
				// A failure here leaves ip as the empty string, which is then sent unchanged.
				Login my_ip = new Login();
				ip = my_ip.getLocalIpAddress();
			} catch (Exception e1) {
				
			}
		  
		  try {
			  // The zone ID is sent with the request and later passed to the session manager.
			  TimeZone tz = TimeZone.getDefault();  
			  time_zone = tz.getID();
		} catch (Exception e1) {
		}
          TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
           // The ISO country code of the SIM is read once here and sent with the form.
           countryCode = tm.getSimCountryIso();  
		
		full_name_tv = (EditText) findViewById(R.id.full_name);
		email_tv = (EditText) findViewById(R.id.email);
		password_tv = (EditText) findViewById(R.id.password);
		password1_tv = (EditText) findViewById(R.id.password1);
		alert_tv = (TextView) findViewById(R.id.alert);
		ll22 = (LinearLayout) findViewById(R.id.my_join_new);
		// Stays hidden until the TextWatcher below sees matching passwords.
		ll22.setVisibility(View.GONE);
		
		// Show the join button only once both passwords match
		password1_tv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change to the confirm field and rereads the first field each time.
				// If the first password has 5 or more characters, a match shows the button and a
				// mismatch leaves its visibility as it was. With 4 or fewer, for example abcd, the
				// button is hidden and the toast repeats on each keystroke.
				s1 = password_tv.getText().toString();
				if(s1.length() > 4){
				s2 = password1_tv.getText().toString();
				if(s1.equals(s2)){
					ll22.setVisibility(View.VISIBLE);
					}
				} else {
					ll22.setVisibility(View.GONE);
					Toast.makeText(Create_new.this, "Enter password minimum 5 digits", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ll22.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
		    radioSexGroup = (RadioGroup) findViewById(R.id.radioGender);
		    // Any checked button other than genderMale, and also no selection (-1), yields Female.
		    int selectedId = radioSexGroup.getCheckedRadioButtonId();
		    radioSexButton = (RadioButton) findViewById(selectedId);
               if(selectedId == R.id.genderMale){    
               gender = "Male";
               } else {
               gender = "Female";
               }
               
		full_name = full_name_tv.getText().toString();
		// The typed email is what gets sent; it replaces whatever onCreate stored in email.
		email = email_tv.getText().toString();
		password = password_tv.getText().toString();
		password1 = password1_tv.getText().toString();

		// Checks run in the order name, email, password, match, network, and only the first one
		// that fails is reported by toast. Length is not checked here; that is handled by the
		// TextWatcher that reveals the button.
		if (full_name.length() > 0) {
			if (email.length() > 0) {
				if (password.length() > 0) {
					if (password.equals(password1)) {
						ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo ni = cm.getActiveNetworkInfo();
						if (ni != null) {

							try {
								// The task reads the activity fields directly, so they must be set
								// above before this call.
								new create_new()
										.execute();
							} catch (Exception e) {
							}
						} else {
							Toast.makeText(Create_new.this,
									"Check Your internet Connect",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(Create_new.this,
								"Password does not match", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(Create_new.this, "Enter Password",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(Create_new.this, "Enter Email",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(Create_new.this, "Enter Your Name",
					Toast.LENGTH_SHORT).show();
		}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// See which one has been pressed
		switch (keyCode) {
		// Back is routed to onBackPressed, and every key, including back, reports false.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return false;
		default:
			break;
		}
		return false;
	}

	// onBackPressed
	@Override
	public void onBackPressed() {
		// After the default back handling, Login_before is started, so leaving sign-up lands on
		// the login screen.
		super.onBackPressed();
		try {
			finish();
			Intent in = new Intent();
			in.setClass(this, Login_before.class);
			startActivity(in);
		} catch (Exception e) {
		}
	}

	// AsyncTask
	private class create_new extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog exists before
			// onPostExecute dismisses it.
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(Create_new.this);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			HttpClient httpclient = null;
	        HttpPost httppost = null;
	        BufferedReader reader = null;
			InputStream isr = null;
			String result = "";
			// Preset so that any failure to connect, read or parse leaves this message for
			// onPostExecute to show. Only a reply whose alert is "ok" counts as success.
			alert = "Check Your internet Connect";

			try {

				httpclient = new DefaultHttpClient();
		        httppost = new HttpPost("https://oiichat-api.example/myoii/android_data/json_41/create_new.php");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				
				// Sent as a URL-encoded form; the list grows past its initial capacity of 2 as
				// nine pairs are added.
				nameValuePairs.add(new BasicNameValuePair("api_id",
						"YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("full_name",
						full_name));
				nameValuePairs.add(new BasicNameValuePair("email",
						email));
				nameValuePairs.add(new BasicNameValuePair("password",
						password));
				nameValuePairs.add(new BasicNameValuePair("gender",
						gender));
				nameValuePairs.add(new BasicNameValuePair("time_zone",
						time_zone));
				nameValuePairs.add(new BasicNameValuePair("countryCode",
						countryCode));
				nameValuePairs.add(new BasicNameValuePair("submit",
						"create_new_user_h_bro"));
				nameValuePairs.add(new BasicNameValuePair("ip",
						ip));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();

				// If the request throws, isr stays null and building the reader below throws as
				// well. result then stays empty and the JSON parse fails, so alert keeps its
				// preset text.
				isr = entity.getContent();

			} catch (Exception e) {
				Log.e("log_tag", "Error in connection" + e.toString());
				mProgressDialog.dismiss();
			}
			try {

				reader = new BufferedReader(
						new InputStreamReader(isr, "iso-8859-1"), 8);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				// Decoded as ISO-8859-1 with an 8-character buffer, with a newline appended after
				// each line.
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line + "\n");
				}
				isr.close();
				result = stringBuilder.toString();
			} catch (Exception e) {
				Log.e("log_tag", "error converting result" + e.toString());
				try { isr.close(); } catch (Exception e1) { }
				mProgressDialog.dismiss();
			}
			try {

				JSONArray jArray = new JSONArray(result);
				// Every object overwrites the same fields, so with several objects the last one
				// wins. A missing key stops the loop and keeps the values already read.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					session_id = jsonObject.getString("session_id");
					alert = jsonObject.getString("alert");
					// The password from the reply replaces the typed one, and it is this value
					// that is stored in the session.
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
			// Any alert other than "ok", including the preset network message, is shown in
			// alert_tv and as a toast, and the user stays on this screen.
			if (alert.equals("ok")) {
				Toast.makeText(Create_new.this, "Account Created Successfully",
						Toast.LENGTH_SHORT).show();
				// The session is stored before finishing, then Update_mobile_no opens as the next
				// screen.
				session.createUserLoginSession(session_id,password, time_zone);
				finish();
				Intent in = new Intent();
				in.setClass(Create_new.this, Update_mobile_no.class);
				startActivity(in);

			} else {
				alert_tv.setText(alert);
				Toast.makeText(Create_new.this, alert, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	
}
