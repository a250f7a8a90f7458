/*
 * Lets the signed-in user change their display name, keeping my_tbl in line with the remote
 * profile service. onCreate loads the session id and password, builds the custom action bar, reads
 * the device's local IP through Login, and fills the text box with the stored name via my_fun. The
 * submit button starts submit_button, which posts the name with the credentials and IP; when the
 * server answers alert "0", it writes the returned name to my_tbl. onPostExecute always calls
 * my_fun again, then shows either a success toast or the alert text.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Edit_my_name extends Activity {
	/**
	 * full_name first holds the typed name and is then overwritten by the server's reply; alert
	 * passes the outcome from the background thread to onPostExecute; ip stays "" if the lookup
	 * fails.
	 */
	String session_id="",password="",full_name,user_name,user_name_1,alert="",ip="";
	EditText edt;
	Button btn;
	TextView t1;
	SQLiteDatabase sql;
	Database db;
	LinearLayout ll11,ll22,ll33,ll44,ll55,back_button_in_online_chat;
	ImageView logo_img,back_btn_img;
	TextView main_title;
	ProgressDialog mProgressDialog;
	UserSessionManager session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_my_name);

		//for retriving shared value
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");

		//database
		db=new Database(Edit_my_name.this);
		sql=db.getReadableDatabase();

		//actionbar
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

		//custom actionbar layout
		main_title=(TextView)findViewById(R.id.main_title);
		main_title.setText("Change Name");
		ll11=(LinearLayout)findViewById(R.id.ll11);
		ll22=(LinearLayout)findViewById(R.id.ll22);
		ll33=(LinearLayout)findViewById(R.id.ll33);
		ll44=(LinearLayout)findViewById(R.id.ll44);
		ll55=(LinearLayout)findViewById(R.id.ll55);
		back_button_in_online_chat=(LinearLayout)findViewById(R.id.back_button_in_online_chat);
		logo_img=(ImageView)findViewById(R.id.logo_img);
		back_btn_img=(ImageView)findViewById(R.id.back_btn_img);
		main_title=(TextView)findViewById(R.id.main_title);

		ll11.setVisibility(View.GONE);
		ll22.setVisibility(View.GONE);
		ll33.setVisibility(View.GONE);
		ll44.setVisibility(View.GONE);
		ll55.setVisibility(View.GONE);

		logo_img.setVisibility(View.GONE);
		back_btn_img.setVisibility(View.VISIBLE);

		//for back button : for custom actionbar
		back_button_in_online_chat.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					onBackPressed();
				}catch(Exception e){

				}
			}	
		});
		//custom actionbar layout ends here

		//getting local ip address
		try{
			// A Login object is created only to call its IP lookup; any failure is ignored and ip
			// keeps its empty default.
			Login my_ip = new Login();
			ip = my_ip.getLocalIpAddress();
		}catch(Exception e){

		}

		//data
		edt=(EditText)findViewById(R.id.editText1);
		// Fills the text box before the click handler exists, so the user starts from the stored
		// name.
		my_fun();

		//button submit
		btn=(Button)findViewById(R.id.button1);
		t1=(TextView)findViewById(R.id.textView2);
		btn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				full_name=edt.getText().toString();
				// An empty name shows a toast and sends no request.
				if(full_name.length()>0){
					try{
						new submit_button().execute();
					}catch(Exception e){
					}
				}
				else{
					Toast.makeText(Edit_my_name.this, "Enter Your User Name", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Shows the user_name of the last my_tbl row for this user; when no row matches, user_name
	 * keeps its previous value.
	 */
	private void my_fun() { 
		Cursor c=sql.rawQuery("Select * from my_tbl where user_id="+session_id,null); 
		if(c!=null){   
			if (c.moveToFirst()) {                                                                                           
				do {     
					user_name=c.getString(c.getColumnIndex("user_name"));  
				}while (c.moveToNext());    
			}  
			c.close();
		}  
		edt.setText(user_name);
	}

	//for back button
	public void onBackPressed(){
		super.onBackPressed();
		try{
			finish();
		}catch(Exception e){

		}
	}

	private class submit_button extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Edit_my_name.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			String result="";
			InputStream isr = null;
			// Preset so that any failure before a parsed server reply makes the toast show this
			// message.
			alert="check your internet";
			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://service-a.example/myoii/android_data/json_41/my_profile_update.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("password",password));
				nameValuePairs.add(new BasicNameValuePair("full_name",full_name));
				nameValuePairs.add(new BasicNameValuePair("submit","my_pvt_data"));
				nameValuePairs.add(new BasicNameValuePair("function","profile_name"));
				nameValuePairs.add(new BasicNameValuePair("ip",ip));


				// The form is encoded as UTF-8 and the reply is read as UTF-8 below, so names with
				// non-ASCII letters go out and come back intact.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();
			}catch(Exception e){
				alert="check your internet";
			}
			try{
				BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "UTF-8"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null){
					sb.append(line + "\n");
				}
				isr.close();
				result = sb.toString();
			}catch(Exception e){
				// Closes the stream after a read failure; errors during that close are ignored,
				// and result stays empty, so nothing is stored.
				try{isr.close();}catch(Exception e1){}
			}
			try{
				ContentValues cvcv=new ContentValues();
				JSONArray jArray = new JSONArray(result);
				for(int i=0;i<jArray.length();i++){
					JSONObject jsonObject = jArray.getJSONObject(i);  

					// The name stored locally is the one the server echoes back, which then
					// replaces the typed value in full_name.
					full_name=jsonObject.getString("full_name");  
					alert=jsonObject.getString("alert");  
					if(alert.equals("0")){
						cvcv.put("user_name",full_name);
						sql.update("my_tbl", cvcv, "user_id=?", new String[]{session_id});
					}
				}
			}catch(Exception e){

			} 
			return null;  
		}
		@Override
		protected void onPostExecute(Void args) {
			try{
				mProgressDialog.dismiss();
				// Runs whatever the outcome, so after a rejected update the box goes back to the
				// stored name and unsaved edits are dropped.
				my_fun();
				if(alert.equals("0")){
					Toast.makeText(getApplicationContext(),"updated successfully", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(getApplicationContext(),alert, Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){

			}
		}
	}
}
