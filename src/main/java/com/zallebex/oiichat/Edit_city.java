/*
 * Lets the signed-in user change the city on their profile. onCreate takes the user id and
 * password from UserSessionManager and shows the city stored in my_tbl in an AutoCompleteTextView
 * fed by SuggestionAdapter. The button starts submit_button only when the field is not empty.
 * submit_button posts the city off the UI thread and reads a JSON array reply. When alert is "0",
 * it writes the returned city into my_tbl, and onPostExecute then chooses the toast from alert.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

@SuppressLint("NewApi")
public class Edit_city extends Activity {
	/**
	 * Comes from the "userid" session entry. It is both the my_tbl row key and the session_id form
	 * field.
	 */
	String session_id="";

	/**
	 * alert carries the outcome from doInBackground to onPostExecute. It starts each request as
	 * "check your internet" and is replaced by the server's alert value, where "0" means the
	 * update was accepted.
	 */
	String password = ""; String ip = ""; String city="";String user_city="";String alert="";
	ProgressDialog mProgressDialog;
	Database db; 	SQLiteDatabase sql;UserSessionManager session;Button btn;TextView t1;LinearLayout back_button_in_online_chat;ImageView logo_img,back_btn_img;TextView main_title;LinearLayout ll11,ll22,ll33,ll44,ll55;
	AutoCompleteTextView acTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_city);
        session = new UserSessionManager(getApplicationContext()); 
		 HashMap<String, String>  user = session.getUserDetails(); 
		 session_id = user.get("userid");
		password = user.get("password"); 
		db = new Database(this);
		sql = db.getReadableDatabase();
		//custom bar----------------------
		ActionBar mActionBar =getActionBar();
		mActionBar.setHomeButtonEnabled(false); 
        mActionBar.setDisplayHomeAsUpEnabled(false); 
	    mActionBar.setDisplayShowHomeEnabled(false); 
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd574c"))); 
        
 	    LayoutInflater   mInflater = LayoutInflater.from(this); 
        // Replaces the default action bar title with the shared all_message_bar layout. Its views,
        // such as main_title, are looked up after setCustomView so they are already in the window.
        View mCustomView = mInflater.inflate(R.layout.all_message_bar, null); 
       	mActionBar.setCustomView(mCustomView); 
        mActionBar.setDisplayShowCustomEnabled(true);  
        mActionBar.setDisplayShowTitleEnabled(false);  
        
        main_title = (TextView)findViewById(R.id.main_title);
        main_title.setText("Change City");
		//custom bar----------------------
        
      //custombar values------------------	
        ll11 = (LinearLayout)findViewById(R.id.ll11);ll22 = (LinearLayout)findViewById(R.id.ll22);ll33 = (LinearLayout)findViewById(R.id.ll33);ll44 = (LinearLayout)findViewById(R.id.ll44);ll55 = (LinearLayout)findViewById(R.id.ll55);
        back_button_in_online_chat = (LinearLayout)findViewById(R.id.back_button_in_online_chat);
        logo_img = (ImageView)findViewById(R.id.logo_img);back_btn_img = (ImageView)findViewById(R.id.back_btn_img);main_title = (TextView)findViewById(R.id.main_title);
		// Hides the bar's five ll sections and the logo and shows only the back arrow, so the
		// shared bar acts as a plain back header.
		ll11.setVisibility(View.GONE);ll22.setVisibility(View.GONE);ll33.setVisibility(View.GONE);ll44.setVisibility(View.GONE);ll55.setVisibility(View.GONE);
        logo_img.setVisibility(View.GONE);back_btn_img.setVisibility(View.VISIBLE);
		back_button_in_online_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {try {onBackPressed();} catch (Exception e1) {}}});	
		 //custombar values------------------	
		
		 try {
			Login my_ip = new Login();
			// If Login cannot supply an address, the exception is swallowed and ip keeps its
			// initial value, which is still sent with the request.
			ip = my_ip.getLocalIpAddress();
		} catch (Exception e1) {}
		 
		 acTextView = (AutoCompleteTextView) findViewById(R.id.autoComplete);
			 acTextView.setAdapter(new SuggestionAdapter(this, acTextView.getText().toString()));
		 
			 // Every matching row overwrites user_city, so with duplicates the last row wins. With
			 // no row, user_city stays empty and the field shows nothing.
			 Cursor c = sql.rawQuery("Select * from my_tbl where user_id=" + session_id, null);
		        if (c != null) {
		               if (c.moveToFirst()) 
		               {
		                  do 
		                  {
		                     user_city = c.getString(c.getColumnIndex("user_city"));
		                     
		                  } while (c.moveToNext());
		               }
		               c.close();
		        }
		        
		        acTextView.setText(user_city);
		        
		 btn = (Button)findViewById(R.id.button1);t1 = (TextView)findViewById(R.id.textView1);
		  btn.setOnClickListener(new View.OnClickListener() {
		        	
	                @Override
	                public void onClick(View v) 
	                {
	                	  city = acTextView.getText().toString();
	                	
	                	  // An empty field only shows a toast. Otherwise the task runs, and it
	                	  // reads the text again itself in doInBackground.
	                	  if(city.length()>0){try {new submit_button().execute();} catch (Exception e) {}}else{Toast.makeText(Edit_city.this, "Enter City", Toast.LENGTH_SHORT).show();}
	                   
	                }

	            });
		

	}
	/**
	 * Runs the default back handling, then calls finish and ignores any exception. The bar's back
	 * arrow also ends up here.
	 */
	public void onBackPressed() {  super.onBackPressed();try {finish();} catch (Exception e1) {}} 
	
	private class submit_button extends AsyncTask<Void,	Void, Void> {
   		String result="";InputStream is=null;
   		
   		 protected void onPreExecute() {

   		        	super.onPreExecute();
   		        	   mProgressDialog = new ProgressDialog(Edit_city.this);
   		        	    mProgressDialog.setMessage("Loading....");
   		        	    mProgressDialog.setIndeterminate(false);
   		        	  mProgressDialog.show();  
   		         		
   		        }
   		       
   		/**
   		 * Resets alert to the connection message first, so if the request, the read or the parse
   		 * fails, that message is what the user sees.
   		 */
   		@Override
   		protected	Void doInBackground(Void... params) 
   		{city = acTextView.getText().toString();alert = "check your internet";
   		 //http post
   		 try
   		 {
   			 HttpClient httpclient = new DefaultHttpClient();
   			 HttpPost httppost = new HttpPost("https://api.chat-server.example/myoii/android_data/json_41/my_profile_update.php");
   			 // The form sends session_id, api_id, password, submit, function, ip and city.
   			 // function set to profile_city selects the city change in the shared profile script,
   			 // and the fields are encoded as UTF-8 so non-ASCII city names keep their characters.
   			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
   			 nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
   			 nameValuePairs.add(new BasicNameValuePair("password",password));
   			 nameValuePairs.add(new BasicNameValuePair("submit","my_pvt_data"));
   			 nameValuePairs.add(new BasicNameValuePair("function","profile_city"));
   			 nameValuePairs.add(new BasicNameValuePair("ip",ip));
 			 nameValuePairs.add(new BasicNameValuePair("city",city));
 			 
   			 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
   			 HttpResponse response = httpclient.execute(httppost); 
   			 HttpEntity entity = response.getEntity();
   			 is = entity.getContent();	
   	     }catch(Exception e){Log.e("log_tag", "Error in connection"+ e.toString());
   			   										 mProgressDialog.dismiss(); alert = "check your internet";	                   					          
   														  }
   		  //convert reponse to string
   			try
   			 {
   				// Reads the whole body as UTF-8, adding a newline after each line. If no stream
   				// was opened, is is still null, so the read throws and is logged, result stays
   				// empty, and the JSON parse below fails too.
   				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8); StringBuilder sb = new StringBuilder(); String line = null;
   				while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
   				is.close();result = sb.toString();
   			 }catch(Exception e){Log.e("log_tag", "error converting result"+ e.toString());	
   	              		       }
	   		 
	   		try
	   		{
	   				// The reply must be a JSON array of objects with city and alert keys, and each
	   				// element overwrites user_city and alert, so the last one decides. For
	   				// [{"city":"Pune","alert":"0"}], my_tbl gets user_city Pune and the toast says
	   				// updated successfully.
	   				JSONArray jArray = new JSONArray(result);
	   				for(int i=0; i < jArray.length(); i++)
	   				{
	   							JSONObject json_data = jArray.getJSONObject(i);
	   							user_city = json_data.getString("city");
	   							
	   							alert = json_data.getString("alert");
	   							  
	   							if(alert.equals("0"))
	   			                    {
	   								    ContentValues cvcv = new ContentValues();
	   								    cvcv.put("user_city",user_city);
		   			                	// Stores the city the server returned, not the typed text,
		   			                	// in the row whose user_id matches; the id is bound as an
		   			                	// argument.
		   			                	sql.update("my_tbl", cvcv, "user_id=?", new String[]{session_id});		
	   			                    }
	   				 }	
	   				
	               }
   			catch(Exception e)
   		    {	
   				// Parse errors are only logged, and alert keeps the last value set, which is the
   				// connection message if nothing was parsed.
   				Log.e("log_tag", "Error parsing data"+ e.toString());	
   			 	
   		    }
	   		 return null;		
	   	}
		   
		 protected void onPostExecute(Void   mm) 
		     {
		       try {
		        	   mProgressDialog.dismiss();
		        	   // Any alert other than "0" is shown to the user word for word as the toast
		        	   // text.
		        	   if(alert.equals("0"))
		               {
		            	Toast.makeText(getApplicationContext(),"updated successfully",Toast.LENGTH_LONG).show();
		                }
		            	else
		            	{			            		
		            	Toast.makeText(getApplicationContext(),alert, Toast.LENGTH_LONG).show();	
		            	}
		    	  
				} catch (Exception e) {}
		        	   			    	  
		    	  
		     		  
		    	 
		     }}	

}
