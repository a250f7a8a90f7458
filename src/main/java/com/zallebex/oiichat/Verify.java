/*
 * Screen where a signed-in user enters an account verification code. onCreate reads the stored
 * user id, shows the user's name and e-mail from the local my_tbl table, wires both buttons and
 * starts one_time_update, which asks the server for this account's state and opens MainActivity
 * when the reply's verify field is 0. The submit button runs Verify_code, which posts the typed
 * code with the user id and opens MainActivity when the server answers ok, or otherwise shows the
 * server's message. Both tasks share mProgressDialog and hand results to onPostExecute through the
 * alert and verify fields.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Verify extends Activity {
	Button Btn,Btn2;
	EditText text1;
	ProgressDialog mProgressDialog;
	/**
	 * Set to a connection-failure text before each submit and replaced by the server's alert when
	 * the reply parses; onPostExecute compares it with ok.
	 */
	String alert = "";
	String session_id = "";
	String password = "";
	TextView T1,T2,T3;
	Database db;
	SQLiteDatabase sql;
	UserSessionManager session;
	/**
	 * Filled only from a reply element whose function_type is 3; if none arrives it stays empty
	 * and the user stays on this screen.
	 */
	String verify = "";
	String function_type = "";
	String countryCode = "";
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify);	

		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();   
		// Null when no session was saved; String.valueOf in the query below then turns it into the
		// text null.
		session_id = user.get(UserSessionManager.KEY_USERID);  
		password = user.get(UserSessionManager.KEY_PASSWORD);

		
		db = new Database(this);
		sql = db.getWritableDatabase();
		ActionBar mActionBar = getActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D75F42"))); 
		Btn = (Button)findViewById(R.id.button1);
		Btn2 = (Button)findViewById(R.id.button2);
		
		
		T1 = (TextView)findViewById(R.id.verify_error);
		text1 = (EditText)findViewById(R.id.editText1);
		T2 = (TextView)findViewById(R.id.veryfy_tv);
		T3 = (TextView)findViewById(R.id.veryfy_tv2);
		try
		{
			// Wrapped so that a device without telephony support leaves countryCode empty instead
			// of stopping the screen.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			countryCode = tm.getSimCountryIso();
		}
		catch(Exception e)
		{

		}
		
		// Show the stored user name and e-mail of the logged in user
		Cursor c = sql.rawQuery("Select * from my_tbl where user_id=?", new String[]{String.valueOf(session_id)});  
		if(c != null ) {  
			if  (c.moveToFirst()) {  
				// If several rows share the user id, the loop leaves the last row's name and
				// e-mail on screen.
				do {  
					T3.setText("Dear "+c.getString(c.getColumnIndex("user_name")));
					T2.setText(c.getString(c.getColumnIndex("email")));
				}
				while (c.moveToNext());  
			}
			c.close();
		}

		Btn.setOnClickListener(new OnClickListener(){   
			public void onClick(View view){ 
				String msg1 = text1.getText().toString();

				// Empty input shows a prompt without contacting the server; any non-empty text,
				// including spaces, is sent.
				if(msg1.length() > 0) {
				try
				{
					new Verify_code().execute();
				}
				catch(Exception e)
				{

				}
			}
				else
				{
					Toast.makeText(Verify.this, "Enter Your Code",Toast.LENGTH_SHORT).show();	
				}
			}
		});

		
		Btn2.setOnClickListener(new OnClickListener(){   
			public void onClick(View view){ 
				// Verify stays on the back stack, so leaving Edit_my_email returns to this screen.
				Intent in = new Intent();
				in.setClass(Verify.this,Edit_my_email.class);  
				startActivity(in); 
			}
		});
		
		try
		{
			// Runs every time the activity is created, including after a configuration change.
			new one_time_update().execute();
		}
		catch(Exception e)
		{

		}	
	}
	/**
	 * Submits the typed code; the reply is a JSON array whose last element's alert decides the
	 * outcome.
	 */
	private class Verify_code extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(Verify.this);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}
		protected Void doInBackground(Void... params) {
			String msg1 = text1.getText().toString();
			// Preset so a failed connection or an unreadable reply leaves this message for the
			// toast.
			alert = "Check your Internet";

			InputStream isr = null;
			String result = "";
			// all values in key value pair
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://chatapp.example/myoii/android_data/json_41/verify_account.php");
				// The capacity 2 is only an initial size; the list grows to hold the three fields.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("verify_code",msg1)); 
				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("submit","oh_Vary_submit"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();  
			}
			catch(Exception e)
			{
				Log.e("log_tag", "Error in connection"+e.toString());
				mProgressDialog.dismiss();
			}
			try
			{
				// Reads the body as ISO-8859-1, whereas one_time_update reads UTF-8; the newline
				// added after each line is whitespace the JSON parser skips.
				BufferedReader reader = new BufferedReader(new InputStreamReader(isr,"iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}    
				isr.close(); 
				result = sb.toString();    
			}
			catch(Exception e)
			{
				Log.e("log_tag", "error converting result"+e.toString());
				mProgressDialog.dismiss();
			}
			try
			{
				JSONArray jArray = new JSONArray(result);  
				// Each element overwrites alert, so only the last one counts; an empty array keeps
				// the connection-failure text.
				for(int i=0;i<jArray.length();i++)
				{
					JSONObject jsonObject = jArray.getJSONObject(i);  
					alert = jsonObject.getString("alert");
				}
			}
			catch(Exception e)
			{
				Log.e("log_tag","Error parsing data"+e.toString());
			}
			return null;
		}
		protected void onPostExecute(Void args)
		{
			mProgressDialog.dismiss();
			// Only the exact reply ok succeeds; finish() takes this screen off the back stack so
			// Back from MainActivity does not return here.
			if(alert.equals("ok"))
			{
				finish();
				Intent in = new Intent();
				in.setClass(Verify.this,MainActivity.class); 
				startActivity(in);
			}
			else
			{
				Toast.makeText(Verify.this, alert,Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Asks the server for this account's state with 30-second connect and read timeouts, whereas
	 * Verify_code keeps the client defaults.
	 */
	private class one_time_update extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(Verify.this);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}
		protected Void doInBackground(Void... params) {
			InputStream isr = null;
			String result = "";
			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://chatapp.example/myoii/android_data/json_41/verify_check.php");
				HttpParams httpParams = httpclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("submit","myvary"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();  
			}
		catch(ClientProtocolException e)
		{
			Log.e("one_time_update 01", e.toString());

		}
		catch (IOException e)
		{
			Log.e("one_time_update 02", e.toString());
		}
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(isr,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}    
			isr.close(); 
			result = sb.toString();
		}
		catch(Exception e)
		{
			Log.e("one_time_update 1", e.toString());
		}
		try
		{
			JSONArray jArray = new JSONArray(result);  
			// Every element sets function_type, but verify is taken only from elements whose
			// function_type is 3, and a later such element overwrites an earlier one.
			for(int i=0;i<jArray.length();i++)
			{
				JSONObject jsonObject = jArray.getJSONObject(i);  
				function_type = jsonObject.getString("function_type");
				if(function_type.equals("3"))
				{
					verify = jsonObject.getString("verify");
				}
			}
		}
		catch(Exception e)
		{
			Log.e("one_time_update 1", e.toString());  
		}
		return null;
	}
protected void onPostExecute(Void args)
{
	mProgressDialog.dismiss();
try
{
	// Only a verify value of 0 forwards to MainActivity; any other value, or none, leaves the user
	// here to enter the code.
	if(verify.equals("0"))
	{
		finish();  
		Intent in = new Intent();
		in.setClass(Verify.this,MainActivity.class); 
		startActivity(in);
	}
}
catch(Exception e)
{
	Log.e("one_time_update 2", e.toString());
}
}
}
}
