/*
 * Uploads pending chat messages in the background. onStart reads the session credentials and, on
 * the first call, schedules myservice1_page. That Runnable starts a send_message task while
 * myservice_off is 1. The task posts each waiting chatting_tbl row in turn on one background
 * thread. Its onPostExecute schedules the next pass, so one pass ends before the next begins.
 * onDestroy sets the flag to 0, and the next scheduled run then starts no task, which ends the
 * chain.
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

/**
 * Background service that repeatedly posts each chatting_tbl row waiting to be sent (upload_server "0") and
 * stores the chat_id that the server answers; the row is then sent, upload_server "1", with seen_type "1". A
 * row that fails stays waiting and is posted again on a later pass.
 */
public class Myservice1 extends Service {
	/**
	 * Milliseconds between the end of one pass and the start of the next, counted from
	 * onPostExecute.
	 */
	private static long UPDATE_INTERVAL = (500);
	Database db;
	SQLiteDatabase sql;
	UserSessionManager session;
	/**
	 * 0 until onStart starts the chain; 1 keeps passes running; onDestroy sets it back to 0.
	 */
	int myservice_off=0;
	private final Handler handler_myservice1_page = new Handler();

	/**
	 * Read from the session on every onStart call, so a later start updates the credentials used
	 * by the following passes.
	 */
	String session_id="",password="",time_zone="";

	@Override
	public IBinder onBind(Intent arg0) {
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
			Log.e("log_tag", "myservice1_01"+ e.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A pass already running still posts once more from onPostExecute; that run sees 0 and
		// starts no task.
		myservice_off=0;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try{
			// session--------
			session = new UserSessionManager(getApplicationContext());
			HashMap<String, String> user = session.getUserDetails();
			session_id = user.get("userid");
			password = user.get("password");
			time_zone=user.get("timezone");
			// session--------

			// Only the first call starts the chain; a later one, while polling, adds none.
			if(myservice_off==0){
			myservice_off=1;
			// The first pass is delayed by one interval, not run at once.
			handler_myservice1_page.postDelayed(myservice1_page, UPDATE_INTERVAL);
			}
		}catch(Exception e){
			Log.e("log_tag", "myservice1_02"+ e.toString());
		}
	}

	private Runnable myservice1_page = new Runnable(){
		public void run() {
			try{
				// The flag is read on the main thread when the run fires, so a destroy before then
				// ends the chain here.
				if(myservice_off==1){
					new send_message().execute();
				}
			}catch(Exception e){
				Log.e("log_tag", "myservice1_03"+ e.toString());
			}
		}
	};

	// posts the waiting messages
	private class send_message extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Ascending _id sends messages in the order they were stored; each row is posted
				// and answered before the next one starts.
				Cursor c=sql.rawQuery("Select * from chatting_tbl where upload_server=? order by _id asc", new String[] { "0" });
				if(c.moveToFirst()) {
					do {
						// Kept so the update below changes only this row.
						String _id=c.getString(c.getColumnIndex("_id"));
						InputStream isr=null;
						String result="";

						try {
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
							nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
							nameValuePairs.add(new BasicNameValuePair("password", password));
							nameValuePairs.add(new BasicNameValuePair("time_zone", time_zone));
							nameValuePairs.add(new BasicNameValuePair("from_id", c.getString(c.getColumnIndex("from_id"))));
							nameValuePairs.add(new BasicNameValuePair("user_type", c.getString(c.getColumnIndex("user_type"))));
							nameValuePairs.add(new BasicNameValuePair("message_tmp_id", c.getString(c.getColumnIndex("message_tmp_id"))));
							nameValuePairs.add(new BasicNameValuePair("message_type", c.getString(c.getColumnIndex("message_type"))));
							nameValuePairs.add(new BasicNameValuePair("message", c.getString(c.getColumnIndex("message"))));
							nameValuePairs.add(new BasicNameValuePair("online_url", c.getString(c.getColumnIndex("online_url"))));
							nameValuePairs.add(new BasicNameValuePair("time1", c.getString(c.getColumnIndex("time1"))));
							nameValuePairs.add(new BasicNameValuePair("date1", c.getString(c.getColumnIndex("date1"))));
							nameValuePairs.add(new BasicNameValuePair("api_id", "API_ID_PLACEHOLDER"));
							nameValuePairs.add(new BasicNameValuePair("submit", "wow_send_message"));

							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost("https://chat-server.example/myoii/android_data/json_41/send_message.php");

							HttpParams httpParams = httpclient.getParams();
							// 30000 ms to connect and 30000 ms without data on the socket, which
							// limits how long one row can hold up the pass.
							HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
							HttpConnectionParams.setSoTimeout(httpParams, 30000);

							// The form is encoded as UTF-8, matching the UTF-8 reader below.
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
							HttpResponse response = httpclient.execute(httppost);

							HttpEntity entity = response.getEntity();
							// When the post throws, isr stays null, the read fails, result stays
							// "", and the parse fails, so the row is left untouched.
							isr = entity.getContent();
						} catch (Exception e) {
							Log.e("log_tag", "myservice1_04" + e.toString());
						}

						try{
							BufferedReader reader = new BufferedReader(new InputStreamReader(isr,"UTF-8"), 8);
							StringBuilder sb = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								sb.append(line + "\n");
							}
							result=sb.toString();
						}catch(Exception e){
							Log.e("log_tag", "myservice1_05"+ e.toString());
						}

						try{
							JSONArray jArray = new JSONArray(result);
							// Each object in the array is applied to the same row, so with several
							// objects the last non-"0" chat_id is the one kept.
							for(int i=0;i<jArray.length();i++){
								JSONObject jsonObject = jArray.getJSONObject(i);
								String chat_id = jsonObject.getString("chat_id");
								// "0" is a refused send: the row stays waiting
								if(!chat_id.equals("0")){
									ContentValues cv=new ContentValues();
									cv.put("chat_id", chat_id);
									cv.put("upload_server", "1");
									cv.put("seen_type", "1");
									// upload_server "1" takes the row out of the next pass's
									// query.
									sql.update("chatting_tbl", cv, "_id=?", new String[] { _id });
								}
							}
						}catch(Exception e){
							Log.e("log_tag", "myservice1_06"+ e.toString());
						}
					}while (c.moveToNext());
				}
				c.close();
			}catch(Exception e){
				Log.e("log_tag", "myservice1_07"+ e.toString());
			}
			return null;
		}

		// post again after UPDATE_INTERVAL
		@Override
		protected void onPostExecute(Void args) {
			// Scheduled only after doInBackground returns, so two passes never run together.
			handler_myservice1_page.postDelayed(myservice1_page, UPDATE_INTERVAL);
		}
	}// send_message end
}
