/*
 * Lets the signed-in user change their password. onCreate reads the user id and stored password
 * from UserSessionManager, records the device time-zone ID and local IP, and keeps the submit
 * button hidden until the confirm box matches a new password of at least five characters. The
 * click handler re-validates and starts submit_button, which posts the stored, old and new
 * passwords on a background thread. When the reply's alert is "0", onPostExecute rebuilds the
 * login session with the password the server returned; otherwise the alert text is shown.
 */
package com.zallebex.oiichat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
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

public class Edit_password extends Activity
{
	EditText edt0,edt1,edt2;
	TextView t1,main_title;
	/**
	 * password is the session value and is replaced after a successful change; password0 is the
	 * typed old password, password1 and password2 the new one and its confirmation; alert and
	 * password_new carry the server reply from doInBackground to onPostExecute.
	 */
	String session_id="",password="",time_zone="",password_new="",alert="",password0="",
			password1="",password2="",ip="",s1="",s2="";
	Database db;
	SQLiteDatabase sql;
	ProgressDialog mProgressDialog;
	Button btn;	
	UserSessionManager session;

	LinearLayout ll11,ll22,ll33,ll44,ll55,back_button_in_online_chat;
	ImageView logo_img,back_btn_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_password);
		
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");
		
		db=new Database(this);
		sql=db.getReadableDatabase();
		
		ActionBar mActionBar = getActionBar();
	    mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd574c")));

		
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.all_message_bar, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		
		
		main_title=(TextView)findViewById(R.id.main_title);
		main_title.setText("Change Password");
		
		
		ll11=(LinearLayout)findViewById(R.id.ll11);
		ll22=(LinearLayout)findViewById(R.id.ll22);
		ll33=(LinearLayout)findViewById(R.id.ll33);
		ll44=(LinearLayout)findViewById(R.id.ll44);
		ll55=(LinearLayout)findViewById(R.id.ll55);
		
		back_button_in_online_chat =(LinearLayout)findViewById(R.id.back_button_in_online_chat);
		logo_img=(ImageView)findViewById(R.id.logo_img);
		back_btn_img=(ImageView)findViewById(R.id.back_btn_img);
		
		main_title =(TextView)findViewById(R.id.main_title);
		
		
		ll11.setVisibility(View.GONE);
		ll22.setVisibility(View.GONE);
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);
		logo_img.setVisibility(View.GONE);
		back_btn_img.setVisibility(View.VISIBLE);
		
		
		
		
		back_button_in_online_chat.setOnClickListener(new View.OnClickListener() 
		{
		@Override
		public void onClick(View arg0) 
		{
		try
			{
				onBackPressed();
			}
			catch(Exception e){}
			
		}
		});
		
		
		// The time-zone ID is used only to rebuild the login session after a successful change; if
		// the lookup fails it stays empty.
		try
		{
		    TimeZone tz = TimeZone.getDefault();
		    time_zone=tz.getID();
		}
		catch (Exception e1){}
		
		edt0= (EditText) findViewById(R.id.editText0);
		edt1= (EditText) findViewById(R.id.editText1);
		edt2= (EditText) findViewById(R.id.editText2);
		btn=(Button)findViewById(R.id.button1);
		btn.setVisibility(View.GONE);
		t1= (TextView) findViewById(R.id.textView2);
		
		// Fires on edits of the confirm box only. A new password of 4 or fewer characters hides
		// the button and toasts on each keystroke; one of 5 or more shows the button once both
		// boxes are equal. A later mismatch does not hide it again, which is why the click handler
		// checks equality once more.
		edt2.addTextChangedListener(new TextWatcher() 
		{
			   
			@Override
			public void afterTextChanged(Editable arg0) 
			{
				
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) 
			{
				
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 
			{
				password1=edt1.getText().toString();
				password2=edt2.getText().toString();
				if(password1.length()> 4)
				{
					if(password1.equals(password2))
					{	
						btn.setVisibility(View.VISIBLE);
					}	
				}
				else
				{
					btn.setVisibility(View.GONE);
					Toast.makeText(Edit_password.this, "Enter password minimum 5 digits", Toast.LENGTH_SHORT).show();
				}
			}
		});		
		
		
		try
		{
			Login my_ip = new Login();
			ip=my_ip.getLocalIpAddress();
		}
		catch (Exception e1){}
		
		
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				password0=edt0.getText().toString();
				password1=edt1.getText().toString();
				password2=edt2.getText().toString();
				
				// Checks run in order: old password present, new password present, new password
				// longer than 4 characters, confirmation equal. Example: new "abcd" fails the
				// length test and toasts; new "abcde" with confirm "abcdf" toasts the mismatch.
				if(password0.length()>0)
				{
					if(password1.length()>0)
					{
						try
						{
						if(password1.length()>4)
						{
							
							if(password1.equals(password2))
							{
								new submit_button().execute();
							}
							
							else
							{
								Toast.makeText(Edit_password.this, "Password does not match", Toast.LENGTH_SHORT).show();
							}						
						}
						else
						{
							Toast.makeText(Edit_password.this, "Enter password minimum 5 digits", Toast.LENGTH_SHORT).show();
						}
						
						}
						catch (Exception e) 
						{
						} 
					}
					else
					{
						Toast.makeText(Edit_password.this, "Enter Your Password", Toast.LENGTH_SHORT).show();
					}	
				}
				else
				{
					Toast.makeText(Edit_password.this, "Enter old Password", Toast.LENGTH_SHORT).show();
				}		
			}
		});
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	try
	{
	finish();
	}
	catch(Exception e){}
	}
	/**
	 * One submit: onPreExecute shows a progress dialog, doInBackground posts the change and parses
	 * the reply, and onPostExecute closes the dialog and applies or reports the result.
	 */
	private class submit_button extends AsyncTask<Void, Void, Void>  	
	{   
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(Edit_password.this);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
	    }
		@Override
		protected Void doInBackground(Void... arg0) 
		{	
			// Reads the new password again at send time; password0 is the value captured by the
			// click handler.
			password1=edt1.getText().toString();
			// Preset so that any failure before a valid reply is parsed leaves this message for
			// onPostExecute.
			alert="Check your Internet";
					
			String result = "";
			InputStream isr = null;
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://chat-api.example/myoii/android_data/json_41/my_profile_update.php");
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				
				nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id", "YOUR_API_ID"));
				// The stored session password is sent alongside the typed old password0 and the
				// new password1.
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("submit","my_pvt_data"));
				nameValuePairs.add(new BasicNameValuePair("function","edit_password"));
				nameValuePairs.add(new BasicNameValuePair("ip",ip));
				nameValuePairs.add(new BasicNameValuePair("password0",password0));
				nameValuePairs.add(new BasicNameValuePair("password1",password1));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();
			} 
			catch (Exception e)
			{
				Log.e("log_tag", "Error in connection" + e.toString());
				alert="Check your Internet";
				mProgressDialog.dismiss();
			}

				// convert response to string
			try 
			{
				// The reply is decoded as ISO-8859-1. If the connection failed, isr is null,
				// reading throws and result stays empty, so the JSON step below also throws and
				// alert keeps its preset text.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(isr, "iso-8859-1"), 8);
				StringBuilder stringBuilder = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null)
				{
					stringBuilder.append(line + "\n");
				}
				isr.close();
				result = stringBuilder.toString();
			} 
			catch (Exception e) 
			{
				Log.e("log_tag", "error converting result" + e.toString());
			}

			try
			{
				
				// Expects a JSON array of objects with alert and, on success, password. For
				// [{"alert":"0","password":"p"}] alert becomes "0" and password_new "p"; the last
				// object's alert decides the outcome.
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) 
				{
					JSONObject jsonObject = jArray.getJSONObject(i);

							
					alert = jsonObject.getString("alert");
				
					
					if(alert.equals("0"))
					{	
						password_new = jsonObject.getString("password");
					}		
				}
			}
			catch (Exception e)
			{
				Log.e("log_tag", "Error parsing data" + e.toString());
			}	
		
		return null;
	}
	@Override
	protected void onPostExecute(Void args)
	{			
		// Close progressdialog
		mProgressDialog.dismiss();
		// On success the stored session is cleared and recreated with the same user id, the
		// returned password and the saved time zone, and the field password is updated so a second
		// change from this screen sends the new value.
		if(alert.equals("0"))
		{
			session.clear_data();
			session.createUserLoginSession(session_id, password_new, time_zone);
			password = password_new;
			
			t1.setText("updated successfully");
			Toast.makeText(getApplicationContext(), "updated successfully", Toast.LENGTH_SHORT).show();	
		}
		else
		{
			// Failures show the alert both in t1 and as a toast.
			t1.setText(alert);
			Toast.makeText(getApplicationContext(), alert, Toast.LENGTH_SHORT).show();	
		}
	}
	}
	
}
