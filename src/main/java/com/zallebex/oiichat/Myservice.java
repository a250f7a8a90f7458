/*
 * Runs as a started service that keeps polling the server for incoming chat messages and seen
 * receipts and writes them into the local database. onStart reads the session, then posts
 * myservice_page once. Each run of it starts a JSONAsyncTask, whose onPostExecute posts
 * myservice_page again, so polls follow one another with UPDATE_INTERVAL between the end of one
 * and the start of the next. Each poll parses a JSON array: "MeSsage_seeN" entries mark sent
 * messages as seen, and "get_message" entries update the sender in user_tbl and the conversation
 * row in message_tbl, then add the message to chatting_tbl. The many String fields hold the entry
 * being handled and are overwritten for each one.
 */
package com.zallebex.oiichat;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class Myservice extends Service {
	/**
	 * Delay in milliseconds before each poll, counted from when the previous poll finished.
	 */
	private static long UPDATE_INTERVAL = (500);
	Database db;
	SQLiteDatabase sql;	
	UserSessionManager session;
	String result="";
	/**
	 * Both fields persist across polls; result is reset to "" only after a reply has been fully
	 * processed.
	 */
	InputStream isr=null;
	/**
	 * Gives a fresh message_tmp_id for every message stored.
	 */
	public_functions public_functions1=new public_functions();
	/**
	 * 0 until onStart starts the chain; 1 keeps polling. onDestroy sets 0, so the next scheduled
	 * run starts no task and the chain stops.
	 */
	int myservice_off=0;
	/**
	 * Created on the thread that builds the service, so myservice_page runs there and starts each
	 * AsyncTask from it.
	 */
	private final Handler handler_myservice_page = new Handler();
	
	String session_id="",password="",time_zone="";
	
	String message_tmp_id="";
	String sender_id="";
	String from_id="";
	String message_from_id="";
	String user_id="";
	String user_type="";
	String message="";
	String message2="";
	String message_type="";
	String online_url="";
	String user_name="";
	String user_img="";
	String date1="";
	String time1="";
	String chat_beet_id="";
	String function_type="";
	String chat_id="";
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		try{
			// database---------
			db=new Database(this);
			sql=db.getWritableDatabase();
			// database---------
		}catch(Exception e){
			Log.e("log_tag", "myservice_01"+ e.toString());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		myservice_off=0;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		try{	
			// session--------
			session = new UserSessionManager(getApplicationContext());
			HashMap<String, String> user = session.getUserDetails();		
			// session_id
			session_id = user.get("userid");
			password = user.get("password");
			time_zone=user.get("timezone");
			// session--------
			
			// Only the first call starts the chain; a later one, while polling, adds none.
			if(myservice_off==0){
			myservice_off=1;
			
			handler_myservice_page.postDelayed(myservice_page, UPDATE_INTERVAL);
			}
		}catch(Exception e){
			Log.e("log_tag", "myservice_02"+ e.toString());
		}
	}
	
	/**
	 * Starts one poll; only that poll's onPostExecute schedules the next run, so this chain runs
	 * polls one at a time.
	 */
	private Runnable myservice_page = new Runnable(){
		public void run() {
			try{
				if(myservice_off==1){
					new JSONAsyncTask().execute();
				}
			}catch(Exception e){
				Log.e("log_tag", "myservice_03"+ e.toString());
			}
		}
	};
	
	// polls the server for new messages and seen updates
	private class JSONAsyncTask extends AsyncTask<Void, Void, Void> {

		 
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
				nameValuePairs.add(new BasicNameValuePair("time_zone", time_zone));
				nameValuePairs.add(new BasicNameValuePair("api_id", "API_ID_PLACEHOLDER"));
				nameValuePairs.add(new BasicNameValuePair("submit", "wow_my_message"));
		
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://chat-server.example/myoii/android_data/json_41/get_message.php");
				
				// Set connection timeout
				HttpParams httpParams = httpclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				
				// The form body is sent as UTF-8.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,	HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
		
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();
			} catch (Exception e) {
				Log.e("log_tag", "myservice2_04" + e.toString());
			}
			
			try{ 		
		        // If the request failed, isr is null, this throws and is logged, and result keeps
		        // its previous value.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(isr,"UTF-8"), 8);
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		            sb.append(line + "\n");
		        }
		        reader.close();
				
				result=sb.toString();
			}catch(Exception e){
				Log.e("log_tag", "myservice2_05"+ e.toString());
			}
			
			try{
				
			JSONArray jArray = new JSONArray(result);
			// These are shared by every entry in the array and emptied at the start of each, so
			// no key put for one entry reaches the writes of another.
			ContentValues cv=new ContentValues();
			ContentValues cvc=new ContentValues();
			ContentValues cvcv=new ContentValues();
			
			for(int i=0;i<jArray.length();i++){
			 
				try{
				cv.clear(); cvc.clear(); cvcv.clear();
				JSONObject jsonObject = jArray.getJSONObject(i);
				
				function_type=jsonObject.getString("function_type");
				
				// A message_tmp_id of "0" changes nothing. Otherwise chatting_tbl rows with that
				// message_tmp_id and chat_id that still have seen_type "1" become seen_type "3"
				// with update_query "2", and the message_tbl row of from_id gets update_query "0".
				if(function_type.equals("MeSsage_seeN")){
					chat_id = jsonObject.getString("chat_id");
					message_tmp_id = jsonObject.getString("message_tmp_id");
					from_id =jsonObject.getString("from_id");
					
					if(message_tmp_id.equals("0")){

					}else{
						cvc.put("update_query", "2");
						cvc.put("seen_type", "3");			
						sql.update("chatting_tbl",cvc, "message_tmp_id=? AND seen_type=? AND chat_id=?", new String[] { message_tmp_id ,"1",chat_id });
					
						cv.put("update_query", "0");
						sql.update("message_tbl", cv, "from_id=?",new String[] { from_id });	
					}
				}
				
				if(function_type.equals("get_message")){
					
					user_id=jsonObject.getString("user_id");
					user_name=jsonObject.getString("user_name");
					user_img=jsonObject.getString("user_img");		
					chat_id = jsonObject.getString("chat_id");
					message_tmp_id = jsonObject.getString("message_tmp_id");
					sender_id =jsonObject.getString("sender_id");		
					from_id = jsonObject.getString("from_id");	
					message_from_id = jsonObject.getString("message_from_id");	
					user_type=jsonObject.getString("user_type");		
					message_type =jsonObject.getString("message_type");
					online_url=jsonObject.getString("online_url");		
					message =jsonObject.getString("message");		
					// message keeps markup with &lt; and &gt; unescaped. message2 turns image tags
					// into bracketed names, e.g. "&lt;img src=smile.png&gt;" becomes "[smile]".
					message = message.replace("&lt;","<");
					message = message.replace("&gt;",">");
					// message2 starts again from the raw text, not from the unescaped message.
					message2 =jsonObject.getString("message");		
					message2 = message2.replace("&lt;img src=","[");
					message2 = message2.replace("&gt;","]");
					message2 = message2.replace(".png","");
					time1 =jsonObject.getString("time1");
					date1 =jsonObject.getString("date1");
													
					if(jArray.length()==0){
						
					}else{
						// check avtar same or deffrent------------
						Cursor cvv=sql.rawQuery("Select * from user_tbl where user_id=? and user_type=?", new String[] { user_id, user_type });
						if(cvv.getCount()==1){
							if(cvv.moveToFirst()) {
								do {
									// get all from sender
									String user_img1 =cvv.getString(cvv.getColumnIndex("user_img"));										
									cvcv.put("user_id", user_id);
									cvcv.put("user_name", user_name);
									cvcv.put("user_img", user_img);
									cvcv.put("user_type", user_type);
	
									if(user_img.equals(user_img1)){
										cvcv.put("update_query", "0");
									}else{
										cvcv.put("update_query", "1");
									}
									sql.update("user_tbl", cvcv, "user_id=? AND user_type=?",new String[] { user_id  ,user_type});	
								}while (cvv.moveToNext());
							}
						}else{
							cvcv.put("user_id", user_id);
							cvcv.put("user_name", user_name);
							cvcv.put("user_img", user_img);
							cvcv.put("user_type", user_type);
							cvcv.put("update_query", "1");
							sql.insert("user_tbl", "", cvcv);		
						}
						cvv.close();
						// check avtar-end-----------
						
						// get new chat_beat_id
						message_tmp_id=public_functions1.get_chat_beat_id();
						
						// check user_id avialable or not	?					
						Cursor cc=sql.rawQuery("Select _id from message_tbl where from_id=? and user_type=?", new String[] { from_id, user_type });
						if(cc.getCount()==0){
							cvc.put("from_id", from_id);
							cvc.put("message_tmp_id", message_tmp_id);
							cvc.put("update_query", "0");
							cvc.put("typing", "0");
							cvc.put("sound_id", "0");							
							cvc.put("user_type", user_type);
							sql.insert("message_tbl", "", cvc);	
						}else{
							if(cc.moveToFirst()) {
								cvc.put("message_tmp_id", message_tmp_id);
								cvc.put("update_query", "0");
								cvc.put("typing", "0");
								cvc.put("sound_id", "0");
								cvc.put("user_type", user_type);
								sql.update("message_tbl", cvc, "from_id=? AND user_type=?",new String[] { from_id ,user_type});	
							}
						}
						cc.close();
						
						cv.put("chat_id",chat_id);
						cv.put("message_tmp_id", message_tmp_id);
						cv.put("sender_id", sender_id);
						cv.put("from_id", from_id);
						cv.put("message_from_id", message_from_id);
						cv.put("user_type", user_type);
						cv.put("message_type", message_type);
						cv.put("message", message);
						cv.put("message2", message2);
						cv.put("online_url", online_url);
						cv.put("mobile_path", "0");
						cv.put("time1", time1);
						cv.put("date1", date1);
						cv.put("update_query", "0");
						// seen_type "1" is the value the MeSsage_seeN branch looks for when it
						// marks a message seen.
						cv.put("seen_type", "1");
						sql.insert("chatting_tbl", "", cv);
					}
				}
				}catch(Exception e){
					// this entry is lost; the later ones of the poll still go in
					Log.e("log_tag", "myservice2_06"+ e.toString());
				}
			}
	
			// Skipped when the reply is not a JSON array, so result then keeps the text that
			// failed to parse.
			result="";
			}catch(Exception e){
				Log.e("log_tag", "myservice2_07"+ e.toString());
			}			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void args) {
			
			// poll again after UPDATE_INTERVAL
			handler_myservice_page.postDelayed(myservice_page, UPDATE_INTERVAL);
		}		
	}// JSONAsyncTask end
}
