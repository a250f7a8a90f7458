/*
 * Lets the signed-in user view and change the mobile number stored for them, using a local SQLite
 * row and a remote profile service. onCreate reads the user id and password from the session,
 * builds the custom action bar, then calls data_me to fill the number field from my_tbl. Emptying
 * the field starts update_Spinner, which downloads the country list into two parallel lists and
 * shows it in a spinner; picking an entry writes that country's code into the field. The button
 * starts update_profile_mobile_no, which posts the number and, when the server answers with alert
 * "0", stores the returned number in my_tbl and reloads it through data_me. The background tasks
 * hand their outcome back to the UI thread through the shared fields alert, Selval, world,
 * worldlist and mProgressDialog.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
public class Edit_my_mobile_no extends Activity {
	/**
	 * mobile_no is the value captured at click time for the update task, and alert carries the
	 * server status or an error message from doInBackground to onPostExecute.
	 */
	String updateme,mobile_no,password="",msg="",alert="";
	SQLiteDatabase sql;
	Database db;
	LinearLayout ll11,ll22,ll33,ll44,ll55,back_button_in_online_chat;
	ImageView logo_img,back_btn_img;
	TextView main_title,user_mobile_no;
	Spinner mySpinner;
	Button btn3;
	/**
	 * Index to preselect in the spinner, taken from the "values" field of the downloaded country
	 * entries.
	 */
	int Selval;
	ProgressDialog mProgressDialog;
	/**
	 * world and worldlist are filled in step, so spinner position i maps to the country name at
	 * worldlist[i] and its code at world[i].
	 */
	ArrayList<country_code_get_or_set> world; 
	ArrayList<String> worldlist; 
	UserSessionManager session;
	/**
	 * countryCode and mb come from my_tbl in data_me; countryCode is sent with the country-list
	 * request.
	 */
	String session_id="",countryCode,get_id,mb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_my_mobile_no);

		//for retriving shared value
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");
		get_id=session_id;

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
		main_title.setText("Change Mobile");
		ll11=(LinearLayout)findViewById(R.id.ll11);
		ll22=(LinearLayout)findViewById(R.id.ll22);
		ll33=(LinearLayout)findViewById(R.id.ll33);
		ll44=(LinearLayout)findViewById(R.id.ll44);
		ll55=(LinearLayout)findViewById(R.id.ll55);
		back_button_in_online_chat=(LinearLayout)findViewById(R.id.back_button_in_online_chat);
		logo_img=(ImageView)findViewById(R.id.logo_img);
		back_btn_img=(ImageView)findViewById(R.id.back_btn_img);
		main_title=(TextView)findViewById(R.id.main_title);

		// Hides the shared action bar's other sections so that only the back control and the title
		// are visible on this screen.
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
					// Goes through the overridden onBackPressed, which also finishes the activity.
					onBackPressed();
				}catch(Exception e){

				}
			}	
		});
		//custom actionbar layout ends here

		mySpinner=(Spinner)findViewById(R.id.my_spinner);
		// Stays hidden until update_Spinner has loaded the country list.
		mySpinner.setVisibility(View.GONE);

		db=new Database(Edit_my_mobile_no.this);
		sql=db.getReadableDatabase();
		user_mobile_no=(TextView)findViewById(R.id.my_profile_page_user_phone);

		btn3=(Button)findViewById(R.id.my_profile_page_btn3);
		btn3.setOnClickListener(new OnClickListener()
		{ 
			@Override
			public void onClick(View v) { 
				mobile_no=user_mobile_no.getText().toString();

				// An empty field sends no request; emptying it starts the country fetch through
				// the watcher instead.
				if(mobile_no.length()>0)
					new update_profile_mobile_no().execute();
			}              
		});

		user_mobile_no.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) 
			{
				msg=user_mobile_no.getText().toString();
				// an emptied field loads the country list
				if(msg.length()==0){
					// Each time the text becomes empty a new fetch starts, and each fetch rebuilds
					// the lists from scratch.
					new update_Spinner().execute();
				}
			} 
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			} 
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// If the stored number is empty, setText("") fires the watcher with empty text, so the
		// country list loads as soon as the screen opens.
		data_me();
	}
	//method calling out of postexicute
	void data_me() {
		try{
			Cursor c=sql.rawQuery("Select * from my_tbl where user_id="+session_id,null); 
			if(c!=null){   
				if  (c.moveToFirst()) {                                                                                           
					do {     
						updateme=c.getString(c.getColumnIndex("update_query"));
						countryCode=c.getString(c.getColumnIndex("countryCode"));
						mb=c.getString(c.getColumnIndex("mobile_no")); 
						// A flag of "1" is consumed here by resetting update_query to "0" for this
						// user, so the next load takes the else branch; both branches show the
						// same number.
						if(updateme.equals("1")){
							user_mobile_no.setText(c.getString(c.getColumnIndex("mobile_no")));
							ContentValues cv = new ContentValues();
							cv.put("update_query","0");
							sql.update("my_tbl",cv,"user_id=?",new String[]{session_id});
						}else{
							user_mobile_no.setText(c.getString(c.getColumnIndex("mobile_no")));
						}
					}while (c.moveToNext());    
				}
				c.close();
				// Once a stored number exists, for example after a successful update, the country
				// spinner is hidden again.
				if(!mb.isEmpty()){
					mySpinner.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){

		}  
	}
	//for back button
	public void onBackPressed(){
		super.onBackPressed();
		try{
			finish();
		}catch(Exception e){

		}
	}

	//for spinner's post excution
	private class update_Spinner extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Edit_my_mobile_no.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// New lists on every run, so repeated fetches replace the previous countries instead
			// of appending to them.
			world=new ArrayList<country_code_get_or_set>();
			worldlist = new ArrayList<String>();

			String result = "";
			InputStream isr = null;
			try{
				HttpClient httpclient = new DefaultHttpClient(); 
				HttpPost httppost = new HttpPost("https://service-a.example/myoii/android_data/json_41/my_profile_update.php"); 
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("api_id","YOUR_API_ID"));
				nameValuePairs.add(new BasicNameValuePair("countryCode",countryCode));
				nameValuePairs.add(new BasicNameValuePair("function","all_country"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost); 
				HttpEntity entity = response.getEntity(); 
				isr = entity.getContent(); 
			}catch(Exception e){
				// On a connection failure isr stays null, so the read below throws, result stays
				// empty, parsing fails and both lists stay empty.
				mProgressDialog.dismiss();
				alert="check your internet";
			}
			try{
				// The response is decoded as ISO-8859-1 and gathered line by line into one string.
				BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null){
					sb.append(line + "\n");
				}
				isr.close();
				result = sb.toString();
			}catch(Exception e){
				Log.e("log_tag", "error converting result"+e.toString());
				mProgressDialog.dismiss();
			}
			try{
				// Each element supplies code, values and country; for three elements world and
				// worldlist each get three items, in the same order.
				JSONArray jArray = new JSONArray(result);
				for(int i=0;i<jArray.length();i++){
					JSONObject jsonObject = jArray.getJSONObject(i);  
					country_code_get_or_set worldpop = new country_code_get_or_set();
					worldpop.set_country_code(jsonObject.optString("code"));
					world.add(worldpop);
					// Overwritten on every element, so the spinner preselects the index given by
					// the last element.
					Selval=jsonObject.getInt("values");
					worldlist.add(jsonObject.getString("country"));
				}  	
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data"+e.toString());
				mProgressDialog.dismiss();
			}
			return null;  
		}
		@Override
		protected void onPostExecute(Void args) {
			mProgressDialog.dismiss();
			try{
				mySpinner.setVisibility(View.VISIBLE);
				mySpinner.setAdapter(new ArrayAdapter<String>(Edit_my_mobile_no.this, android.R.layout.simple_spinner_dropdown_item, worldlist));
				// If the selection throws, the catch skips it, and the listener below is still
				// attached.
				mySpinner.setSelection(Selval);
			}catch(Exception e)
			{

			}
			mySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
					// Replaces the field text with the chosen country's code; because that text is
					// not empty, no new fetch starts.
					user_mobile_no.setText(world.get(position).get_country_code());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	//for profile post excution
	public class update_profile_mobile_no extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Edit_my_mobile_no.this);
			mProgressDialog.setMessage("Loading....");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			String result = "";
			InputStream isr = null;
			// Preset so that a failure anywhere before a parsed reply leaves this message for
			// onPostExecute to show.
			alert="check your internet";
			try{
				HttpClient httpclient = new DefaultHttpClient(); 
				HttpPost httppost = new HttpPost("https://service-b.example/android_data/json_27/my_profile_update.php"); 
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("session_id",session_id));
				nameValuePairs.add(new BasicNameValuePair("password",password));
				// The submit and function values tell the shared profile endpoint that this is a
				// mobile-number change.
				nameValuePairs.add(new BasicNameValuePair("submit","my_pvt_data"));
				nameValuePairs.add(new BasicNameValuePair("function","profile_mobile_no"));
				nameValuePairs.add(new BasicNameValuePair("mobile_no",mobile_no));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost); 
				HttpEntity entity = response.getEntity(); 
				isr = entity.getContent(); 
			}catch(Exception e){
				Log.e("log_tag", "Error in connection"+e.toString());
				alert="check your internet";
			}
			try{
				BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null){
					sb.append(line + "\n");
				}
				isr.close();
				result = sb.toString();
			}catch(Exception e){
				Log.e("log_tag", "error converting result"+e.toString());
				alert="check your internet";
			} 
			try{
				ContentValues cvcv=new ContentValues();
				JSONArray jArray = new JSONArray(result);
				for(int i=0;i<jArray.length();i++){
					JSONObject jsonObject = jArray.getJSONObject(i);  
					// The number written locally is the one the server returns, not the text the
					// user typed.
					String mobile_no=jsonObject.getString("mobile_no");
					// With several elements, alert ends up holding the status of the last one, and
					// that status decides the toast.
					alert=jsonObject.getString("alert");
					if(alert.equals("0")){
						cvcv.put("mobile_no", mobile_no);
						sql.update("my_tbl", cvcv, "user_id=?", new String[]{session_id});
					}
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data"+e.toString());
			}
			return null;  
		}
		@Override
		protected void onPostExecute(Void args) {
			mProgressDialog.dismiss();
			try{
				// On success data_me reloads the field from my_tbl, so it shows what was actually
				// stored; otherwise the toast shows the server's alert text or the preset
				// connection message.
				if(alert.equals("0")){
					data_me();
					Toast.makeText(getApplicationContext(),"updated successfully", Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(getApplicationContext(),alert, Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){

			}
		} 
	} 
}
