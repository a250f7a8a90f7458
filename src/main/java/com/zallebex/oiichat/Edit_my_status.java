/*
 * Lets the signed-in user view and change a short status text. onCreate takes the user id and
 * password from UserSessionManager, opens the local Database and fills the edit box from my_tbl
 * via my_fun. The button starts submit_button, which posts the status on a background thread and,
 * when the reply's alert is "0", writes the new status into my_tbl. onPostExecute then calls
 * my_fun again, so the box ends up showing what the local table holds, and toasts the outcome.
 */
package com.zallebex.oiichat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class Edit_my_status extends Activity
{
	EditText edt;
	TextView t1,main_title;
	/**
	 * Shared between the UI thread and submit_button: user_status carries the typed text into the
	 * request, alert carries the server's answer or the preset network message back to
	 * onPostExecute, and status holds the value the server returned.
	 */
	String session_id="",password="",alert="",user_status="",ip="",status;
	Database db;
	SQLiteDatabase sql;
	ProgressDialog mProgressDialog;
	UserSessionManager session;
	Button btn;
	
	LinearLayout ll11,ll22,ll33,ll44,ll55,back_button_in_online_chat;
	ImageView logo_img,back_btn_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_my_status);
		
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		// Both values come from the stored login session and are sent with every request; a key
		// missing from the map gives null.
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
		main_title.setText("Change think");
		
		
		ll11=(LinearLayout)findViewById(R.id.ll11);
		ll22=(LinearLayout)findViewById(R.id.ll22);
		ll33=(LinearLayout)findViewById(R.id.ll33);
		ll44=(LinearLayout)findViewById(R.id.ll44);
		ll55=(LinearLayout)findViewById(R.id.ll55);
		
		back_button_in_online_chat =(LinearLayout)findViewById(R.id.back_button_in_online_chat);
		logo_img=(ImageView)findViewById(R.id.logo_img);
		back_btn_img=(ImageView)findViewById(R.id.back_btn_img);
		
		main_title =(TextView)findViewById(R.id.main_title);
		
		
		// This screen uses the shared bar only as a title plus back button, so the other bar rows
		// and the logo are hidden.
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
		
		
		// ip is sent with the update; if the lookup throws, it stays the empty string and the
		// request still goes out.
		try
		{
			Login my_ip = new Login();
			ip=my_ip.getLocalIpAddress();
		}
		catch (Exception e1){}
		
		edt= (EditText) findViewById(R.id.editText1);
		// Must run after edt is assigned, since my_fun writes into it.
		my_fun();
		
		btn=(Button)findViewById(R.id.button1);
		t1= (TextView) findViewById(R.id.textView2);
		
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				user_status=edt.getText().toString();
				// Only an empty box is rejected; any other text, spaces included, is sent as
				// typed.
				if(user_status.length()>0)
				{
					try
					{
						new submit_button().execute();
					}	
					catch(Exception e)
					{}								
				}
				else
				{
					Toast.makeText(Edit_my_status.this, "Enter Your User Name", Toast.LENGTH_SHORT).show();
				}		
			}
		});
		
		
	}
	/**
	 * Loads the status stored for the current user into user_status and the box. If several rows
	 * match, the last one read wins; if none match, user_status keeps its previous value, which is
	 * "" on first load and the just-typed text after a submit.
	 */
	private void my_fun() 
	{
		Cursor c = sql.rawQuery("Select * from my_tbl where user_id=?", new String[] { String.valueOf(session_id) });
		if (c != null  ) 
	  	{
	        if  (c.moveToFirst()) 
	        {
	            do 
	            {
	            	user_status=c.getString(c.getColumnIndex("user_status"));
	            	
	            }while (c.moveToNext());
	        }
	        c.close();
	    }
		edt.setText(user_status);
	}
	private class submit_button extends AsyncTask<Void, Void, Void>  	
	{   
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(Edit_my_status.this);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
	    }
		@Override
		protected Void doInBackground(Void... arg0) 
		{	
			String result = "";
			InputStream isr = null;
			// Preset so that any failure before a valid reply is parsed leaves this message for
			// onPostExecute to show.
			alert="check your internet";
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://chat-api.example/myoii/android_data/json_41/my_profile_update.php");
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				
				nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id", "YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("status",user_status));
				nameValuePairs.add(new BasicNameValuePair("submit","my_pvt_data"));
				nameValuePairs.add(new BasicNameValuePair("function","profile_status"));
				nameValuePairs.add(new BasicNameValuePair("ip",ip));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();
			} 
			catch (Exception e)
			{
				alert="check your internet";
			}

				// convert response to string
			try 
			{
				// If the request failed, isr is null, this throws and result stays empty; the JSON
				// step then fails too and alert keeps its preset text.
				BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "UTF-8"),8);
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
				ContentValues cvcv = new ContentValues();
				// The reply is read as a JSON array of objects holding status and alert. For
				// example [{"status":"Busy","alert":"0"}] sets status to Busy and alert to "0", so
				// my_tbl's user_status for this user becomes Busy; with several objects, the last
				// alert is the one reported.
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) 
				{
					JSONObject jsonObject = jArray.getJSONObject(i);

					status = jsonObject.getString("status");
					alert = jsonObject.getString("alert");
					
				
					if(alert.equals("0"))
					{	
						cvcv.put("user_status", status);
						sql.update("my_tbl", cvcv, "user_id=?", new String[] { session_id}); 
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
		try
		{		
			// Close progressdialog
		mProgressDialog.dismiss();
		// Reloads the box from my_tbl, so after a failure it falls back to the stored status
		// whenever a row exists.
		my_fun();	
		
		// Any alert other than "0" is shown verbatim, whether it is the server's text or the
		// preset network message.
		if(alert.equals("0"))
		{
			Toast.makeText(getApplicationContext(), "updated successfully", Toast.LENGTH_SHORT).show();	
		}
		else
		{
			Toast.makeText(getApplicationContext(), alert, Toast.LENGTH_SHORT).show();	
		}
		}
		catch(Exception e){}
	}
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
}
