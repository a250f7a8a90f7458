/*
 * Shows the user's accepted friends from the local database and, when one is tapped, asks the
 * server to add that friend to the group whose id came in the starting intent. onCreate reads the
 * stored session id and password, opens the database, binds the adapter to movieList and fills it
 * through DownloadJSON. A tap hands the row's user id to a new group_user_add task. That task
 * posts the request off the main thread, keeps the member_id from the JSON reply in an activity
 * field, and shows it in a toast once back on the main thread.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

public class Group_chat_user_add extends Activity{

	Find_friends_Adapter adapter;
	ListView listview;
	
	/**
	 * Backs the adapter: the same list instance is handed to Find_friends_Adapter, so DownloadJSON
	 * changes it in place and then calls notifyDataSetChanged.
	 */
	List<find_friends_get_or_set> movieList = new ArrayList<find_friends_get_or_set>();
	
	// Session Manager Class
	UserSessionManager session;

	Database db;
	SQLiteDatabase sql;
	
	ProgressDialog mProgressDialog;
	
	/**
	 * member_id and user_id are written by group_user_add on its background thread, and member_id
	 * is then read in onPostExecute on the main thread.
	 */
	String session_id="",password="", member_id="", group_id="", user_id="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_user_add);
		
		// Session class instance
		session = new UserSessionManager(getApplicationContext());
		
		HashMap<String, String> user = session.getUserDetails();

		// get user id and password from session
		session_id = user.get("userid");
		password = user.get("password");
		
		db = new Database(this);
		sql = db.getReadableDatabase();
		
		// Null if the starting intent carries no group_id extra; it is sent unchanged with every
		// add request.
		group_id = getIntent().getStringExtra("group_id");
		
		// Locate the ListView
		listview = (ListView) findViewById(R.id.listView1);

		adapter = new Find_friends_Adapter(this, movieList);
		
		
				// Binds the Adapter to the ListView
				listview.setAdapter(adapter);
				
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) 
				{
					// arg2 is the tapped row's position, used directly as an index into movieList,
					// the list the adapter was built with.
					find_friends_get_or_set clickedCategory = movieList.get(arg2);
					
					String other_user = clickedCategory.user_id();
					
					// Each tap starts its own task, so quick taps run separate requests that share
					// the member_id and user_id fields.
					new group_user_add().execute(other_user);
					
				}
					
				});
			DownloadJSON();
	}

	public void DownloadJSON() {
		try{
			// Clearing first keeps repeated calls from appending the same friends twice.
			movieList.clear();
			// Joins each friend row to its user row and sorts by user_name, so the list comes out
			// alphabetical.
			Cursor c=sql.rawQuery("Select friends_tbl.ok,user_tbl.user_id,user_tbl.user_type,user_tbl.user_name,"+
			      "user_tbl.user_status,user_tbl.user_img from friends_tbl INNER JOIN user_tbl ON friends_tbl.user_id"+
			      " = user_tbl.user_id ORDER BY user_tbl.user_name;",null);
			if (c != null ) {
			    if  (c.moveToFirst()) {
				do {

					
					String ok = c.getString(c.getColumnIndex("ok"));
					
					// Only rows whose ok column is exactly "ok" are listed; rows with ok values
					// "ok", "no", "ok" give two list entries.
					if(ok.equals("ok"))
					{
						find_friends_get_or_set movie = new find_friends_get_or_set();
					
						movie.user_id(c.getString(c.getColumnIndex("user_id")));
						movie.user_type(c.getString(c.getColumnIndex("user_type")));
						movie.user_name(c.getString(c.getColumnIndex("user_name")));
						movie.user_stats(c.getString(c.getColumnIndex("user_status")));
						movie.user_img(c.getString(c.getColumnIndex("user_img")));

						movieList.add(movie);
					}
					
				} while (c.moveToNext());
			    }
			    c.close();
			}
			
		}
		catch(Exception e1)
		{
			
		}
		
			// Runs even when the query threw, so entries added before the failure still appear.
			adapter.notifyDataSetChanged();
	}


	private class group_user_add extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@SuppressLint("SdCardPath")
		@Override
		protected String doInBackground(String... args) {

			String result="";
			// only an answer of this request sets it
			member_id="";
					
			InputStream isr = null;
			HttpClient httpclient = new DefaultHttpClient();
			
			try{
				
				// args[0] is the user id taken from the tapped row.
				user_id = args[0];
				
				HttpPost httppost = new HttpPost("https://group-chat.example/myoii/android_data/json_41/group_chat.php");
			
				// 2 is only the starting capacity; the list grows to hold all seven form fields.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id", "YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("password",password));
				nameValuePairs.add(new BasicNameValuePair("submit","my_gOrUpchaT"));
				nameValuePairs.add(new BasicNameValuePair("function","group_user_add"));
				nameValuePairs.add(new BasicNameValuePair("group_id",group_id));
				nameValuePairs.add(new BasicNameValuePair("user_id",user_id));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
	        	HttpEntity entity = response.getEntity();
	    		    		 
	    		isr = entity.getContent();
			}catch(Exception e){
				Log.e("log_tag", "Error in http connection " + e.toString());
			}

			
	         // If the request failed, isr is null and this block throws. result then stays "",
	         // parsing fails, and member_id stays empty.
	         try {
	        	 
		    	// Decodes the reply as ISO-8859-1 through an 8-char buffer and adds a newline
		    	// after each line; the JSON parser ignores that whitespace.
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(isr,"iso-8859-1"),8);
		    	StringBuilder stringBuilder = new StringBuilder();
		        String line = null;
			    while ((line = reader.readLine()) != null) {
			    	stringBuilder.append(line + "\n");
			    }

			    isr.close();
			    result = stringBuilder.toString();
			}catch(Exception e){	}
	         // releases the connection, also when reading the response threw
	         httpclient.getConnectionManager().shutdown();
	        
	         
	        try{
	        	
	        	
	        	 JSONArray jArray = new JSONArray(result);
	        	 // Each element overwrites member_id, so the last one wins:
	        	 // [{"memeber_id":"7"},{"memeber_id":"9"}] leaves "9", and an empty array leaves
	        	 // it empty.
	        	 for (int i = 0; i < jArray.length(); i++) {
			           JSONObject jsonObject = jArray.getJSONObject(i);
			           member_id = jsonObject.getString("memeber_id");
	        	 }
	        }
	        catch(Exception e){
	         
	        }
			// The return value is not used; onPostExecute reads member_id instead.
			return null;
		}
		@Override
		protected void onPostExecute(String args) {
			// Runs on the main thread. The text is empty if this add's answer did not parse.
			Toast.makeText(getApplicationContext(), member_id,
			Toast.LENGTH_LONG).show();
			
		}
	}
}
