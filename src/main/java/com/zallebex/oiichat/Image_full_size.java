/*
 * Shows a chat image full screen under a transparent overlay action bar, using the session user
 * and the intent extras. Paths have "small/" stripped to reach the full-size image. For
 * "userphoto" a single picture is shown. For "myphoto" every image message from other_user is
 * loaded from chatting_tbl into four parallel lists, and the requested _id's position becomes the
 * current index. The previous and next buttons then move that index and refresh both image views,
 * the caption and an "n of total" title. Tapping ll11 saves the current full-size URL to a gallery
 * folder through photo_downlaod.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class Image_full_size extends Activity {

	public_functions public_functions1 = new public_functions();
	/**
	 * imagePath1, imagePath2, imagePath3 and imagetime are parallel lists filled in the same row
	 * order, so one index picks the thumbnail URL, full URL, local file and caption of the same
	 * image.
	 */
	List<String> imagePath1 = new ArrayList<String>();
	List<String> imagePath2 = new ArrayList<String>();
	List<String> imagePath3 = new ArrayList<String>();
	List<String> imagetime = new ArrayList<String>();
	/**
	 * index is the 0-based position shown now; last_index ends as the highest valid position (row
	 * count minus one); myindex is where _id was found; index1 and last_index1 are the 1-based
	 * values printed in the title.
	 */
	int index = 0 ;
	int myindex =-1;
	LinearLayout nextButton,previousButton;
	TextView image_name;
	int last_index =-1;
	int index1 = 1;
	int last_index1 = 1;
	int ekbari =0;
	private ProgressBar progressBar;

	 Database db;
	 SQLiteDatabase sql;
	 UserSessionManager session;

	ImageView full_image1,full_image2;

	TextView title;
	String session_id ="";
	String password ="";
	String _id ="";
    String mobile_path="";
    String online_url ="";
    String other_user ="";
    String user_type ="";
    String page_type="";
    String photo_of_photo ="";
    
    LinearLayout ll11;


    
	 ImageLoader1 imgLoader1;
	 ImageLoader2 imgLoader2;
	 
	 static final int NONE = 0;
	 static final int DRAG = 1;
	 static final int ZOOM = 2;
	 
		Matrix matrix = new Matrix();
	    Matrix savedMatrix = new Matrix();
	    PointF startPoint = new PointF();
	    PointF midPoint = new PointF();
	    float oldDist = 1f;
	    int mode = NONE;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overlay feature has to be requested before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.image_full_size);
		final ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		// A colour with zero alpha makes the bar fully transparent, so the image shows through
		// beneath the overlaid bar.
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		mActionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.image_full_size_bar, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);


		

		db = new Database(this);
		sql = db.getReadableDatabase();
		session = new UserSessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		session_id = user.get("userid");
		password = user.get("password");
		Intent i = getIntent();
		mobile_path = i.getStringExtra("mobile_path");
		online_url = i.getStringExtra("online_url");
		page_type = i.getStringExtra("page_type");
		_id = i.getStringExtra("_id");
		other_user = i.getStringExtra("other_user");
		user_type = i.getStringExtra("user_type");
		// Removing "small/" turns a thumbnail path into its full-size one, e.g. ".../small/a.jpg"
		// becomes ".../a.jpg".
		mobile_path = mobile_path.replace("small/", "");
		online_url = online_url.replace("small/", "");



       ll11 = (LinearLayout)findViewById(R.id.ll11);
       progressBar = (ProgressBar)findViewById(R.id.progressBar1);
       

      
       // ll11 is shown only when the image has no local copy, and a tap downloads the full-size
       // URL at the current index; if imagePath2 has no entry at index, get throws and the catch
       // makes the tap do nothing.
       ll11.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				try
				{
					new photo_downlaod().execute(imagePath2.get(index));
				}catch(Exception e)
				{
					
				}
				

			}
		});
       
		title =(TextView) findViewById(R.id.my_title);
		image_name =(TextView) findViewById(R.id.image_name);
		
		imgLoader1 = new ImageLoader1(getApplicationContext());
		imgLoader2 = new ImageLoader2(getApplicationContext());
		

		full_image1 = (ImageView) findViewById(R.id.full_image1);
		full_image2 = (ImageView) findViewById(R.id.full_image2);
		

		
		
		LinearLayout action_bar_title1 = (LinearLayout) findViewById(R.id.back_button_in_online_chat);
		action_bar_title1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				onBackPressed();
			}
		});

	// In userphoto mode the local file is drawn first when it exists, and the online URL is then
	// handed to imgLoader2 for the same view, with ll11 made visible again.
	if(page_type.equals("userphoto"))
	{
		File imgFile = new  File(mobile_path);
		ll11.setVisibility(View.VISIBLE);
		if(!mobile_path.equals(null))
		{
			ll11.setVisibility(View.GONE);
			if(imgFile.exists())
			{
				Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				full_image1.setImageBitmap(bitmap);
			}
		}
		if(!online_url.equals(null))
		{
			ll11.setVisibility(View.VISIBLE);
			imgLoader2.DisplayImage(online_url, full_image1);
		}
	}

	if(page_type.equals("myphoto")){
		try{
			// Selects image messages (message_type '1') from other_user with the given user type,
			// oldest first by _id; the second query below must use the same filter and order so
			// positions match these lists.
			Cursor c_chatting_tbl = sql.rawQuery("select online_url,mobile_path,message_from_id,user_type,date1,time1 from chatting_tbl where from_id=? and message_type='1' and user_type=? order by _id asc", new String[]{String.valueOf(other_user), String.valueOf(user_type)});
			if (c_chatting_tbl != null && c_chatting_tbl.moveToFirst())
			{
				do {   
					last_index = last_index +1;
					String imgpth1 = c_chatting_tbl.getString(c_chatting_tbl.getColumnIndex("online_url"));
					String imgpth2 = imgpth1.replace("small/", "");
					imagePath1.add(imgpth1);
					imagePath2.add(imgpth2);
					imagePath3.add(c_chatting_tbl.getString(c_chatting_tbl.getColumnIndex("mobile_path")));   


					String message_from_id = c_chatting_tbl.getString(c_chatting_tbl.getColumnIndex("message_from_id"));
					// This local user_type is the row's value and shadows the field, so the name
					// lookup uses the type stored on the message.
					String user_type = c_chatting_tbl.getString(c_chatting_tbl.getColumnIndex("user_type"));
					// The sender stays "You" for the session user's own messages, and also when no
					// user_tbl row matches; with several matches the last name read wins.
					String sender_name = "You";
					if(!message_from_id.equals(session_id))
					{
						Cursor c_user_tbl = sql.rawQuery("Select user_name from user_tbl where user_id=? and user_type=?", new String[]{message_from_id, String.valueOf(user_type)});
						if (c_user_tbl != null && c_user_tbl.moveToFirst()) {
							do {       
								sender_name = c_user_tbl.getString(c_user_tbl.getColumnIndex("user_name"));
							} while (c_user_tbl.moveToNext());
						}
						c_user_tbl.close();
					}

					// The caption reads "name , date1 , time1".
					String imagetime1 = sender_name+" , "+c_chatting_tbl.getString(c_chatting_tbl.getColumnIndex("date1"))+" , "+c_chatting_tbl.getString(c_chatting_tbl.getColumnIndex("time1"));   

					imagetime.add(imagetime1);

				} while (c_chatting_tbl.moveToNext());
			}
			c_chatting_tbl.close();
			Cursor c__chatting_tbl = sql.rawQuery("select _id from chatting_tbl where from_id=? and message_type='1' and user_type=? order by _id asc", new String[]{String.valueOf(other_user), String.valueOf(user_type)});
			if (c__chatting_tbl != null && c__chatting_tbl.moveToFirst()){
				do 
				{   
					// myindex counts rows until _id matches, so it ends at that row's position; if
					// no row matches, it ends at the last position.
					myindex = myindex +1;

					String __id = c__chatting_tbl.getString(c__chatting_tbl.getColumnIndex("_id"));

					if(__id.equals(_id))
					{
						break;
					}

				} while (c__chatting_tbl.moveToNext());
			}
			c__chatting_tbl.close();

		}catch(Exception e){

		}

		index = myindex;
				
		    // A local copy is decoded once and set on both views; otherwise the thumbnail URL goes
		    // to imgLoader1 for full_image1 and the full URL to imgLoader2 for full_image2.
		    File imgFile1 = new  File(imagePath3.get(index));
			ll11.setVisibility(View.VISIBLE);
			   if(imgFile1.exists())
			   {
				   ll11.setVisibility(View.GONE);
				   Bitmap bitmap = BitmapFactory.decodeFile(imgFile1.getAbsolutePath());
				   full_image1.setImageBitmap(bitmap);
				   full_image2.setImageBitmap(bitmap);
			   }
			   else
			   {
				   imgLoader1.DisplayImage(imagePath1.get(index), full_image1);
				   imgLoader2.DisplayImage(imagePath2.get(index), full_image2);
			   }
			   
			
			image_name.setText(imagetime.get(index));
			
			// With three images and _id on the second row: myindex 1, last_index 2, index1 2,
			// last_index1 3, so the title reads "2 of 3".
			last_index1 = last_index;
			index1 = myindex+1;
			last_index1 = last_index1+1;
			photo_of_photo = index1+" of "+last_index1;
			title.setText(photo_of_photo);
		
				
		previousButton = ((LinearLayout)findViewById(R.id.backButton));
		previousButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent arg1)
			{
				try
				{
					// Stops at position 0; index1 moves in step with index so the title stays
					// index+1 of the total.
					if(index !=0)
					{
						index = index-1;
						{
							File imgFile1 = new  File(imagePath3.get(index));
							ll11.setVisibility(View.VISIBLE);
							   if(imgFile1.exists())
							   {
								   ll11.setVisibility(View.GONE);
								   Bitmap bitmap = BitmapFactory.decodeFile(imgFile1.getAbsolutePath());
								   full_image1.setImageBitmap(bitmap);
								   full_image2.setImageBitmap(bitmap);
							   }
							   else
							   {
								   imgLoader1.DisplayImage(imagePath1.get(index), full_image1);
								   imgLoader2.DisplayImage(imagePath2.get(index), full_image2);
							   }
							   
							
							image_name.setText(imagetime.get(index));
							index1 = index1-1;
							photo_of_photo = index1+" of "+last_index1;
							title.setText(photo_of_photo);
						}
					}
				}
				catch(Exception e)
				{
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});


		nextButton = ((LinearLayout)findViewById(R.id.nextButton));
		nextButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent arg1)
			{
				try
				{

					// Stops once index reaches last_index, the final row loaded above.
					if(last_index != index)
					{
						index = index+1;
						{
							File imgFile1 = new  File(imagePath3.get(index));
							ll11.setVisibility(View.VISIBLE);
							   if(imgFile1.exists())
							   {
								   ll11.setVisibility(View.GONE);
								   Bitmap bitmap = BitmapFactory.decodeFile(imgFile1.getAbsolutePath());
								   full_image1.setImageBitmap(bitmap);
								   full_image2.setImageBitmap(bitmap);
							   }
							   else
							   {
								   imgLoader1.DisplayImage(imagePath1.get(index), full_image1);
								   imgLoader2.DisplayImage(imagePath2.get(index), full_image2);
							   }
							   
							
							image_name.setText(imagetime.get(index));
							index1 = index1+1;
							photo_of_photo = index1+" of "+last_index1;
							title.setText(photo_of_photo);
						}
					}

				}
				catch(Exception e)
				{
				}
				return false;
			}
		});

	}
	}
	@Override
	public void onBackPressed() {
		// The default Activity back handling already finishes; the extra finish() is wrapped so
		// any exception from it is swallowed.
		super.onBackPressed();
		try{
			finish();
		}catch(Exception e){

		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate, which also makes the sql handle taken from it
		// unusable.
		db.close();
	}
	
	/**
	 * Copies the given URL into /sdcard/oiichat/gallery/ under a generated .jpg name, making that
	 * directory where missing. Errors are printed, and the toast then says the download failed.
	 */
	private class photo_downlaod extends AsyncTask<String, String, String> 
	{
		 /**
		  * Before starting background thread
		  * Show Progress Bar Dialog
		  * */
		 @Override
		 protected void onPreExecute() 
		 {
		  super.onPreExecute();
		  progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
		  Toast.makeText(getApplicationContext(), "Start Download", Toast.LENGTH_LONG).show();
		  
		  // Hides the download trigger while the transfer runs; nothing in this task shows it
		  // again afterwards.
		  ll11.setVisibility(View.GONE);
		 }
	   /**
	    * Downloading file in background thread
	    * */
	   @Override
	   @SuppressLint("SdCardPath") 
	   protected String doInBackground(String... f_url) 
	   {
	    int count;
	    try {
	     URL urlt = new URL(f_url[0]);

	     InputStream input = urlt.openStream();
	     try {
	     
	   String path = "/sdcard/oiichat/gallery/";
	    new File(path).mkdirs();

	     String img_name = public_functions1.get_chat_beat_id()+".jpg";
	     /**
	      * Creating a outputstream for this file
	      */
	     OutputStream output = new FileOutputStream(new File(path, img_name));
	     try {
	     
	     /**
	      * We are reading from the stream of InputStream &
	      * writing it into the OutputStream of the file
	      * */
	     byte data[] = new byte[2048];

	     // read returns -1 only at end of stream, so the loop copies every chunk, and a 0-byte
	     // read just writes nothing.
	     while ((count = input.read(data, 0, data.length)) >= 0) {
	      output.write(data, 0, count);
	     }
	     } finally {
	     // The nested finally blocks close the file before the network stream, and each runs even
	     // when a read or write throws.
	     output.close();
	     }
	     } finally {
	     input.close(); 
	     }
	    } catch (Exception e) {
	     System.out.println("error in sd card " + e.toString());
	     // Returning null is how onPostExecute learns the copy failed; success returns the URL
	     // that was passed in.
	     return null;
	    }

	    return f_url[0];
	   }

	   /**
	    * After completing background task
	    * Dismiss the progress dialog
	    * **/
	   @Override
	   protected void onPostExecute(String file_url) 
	   {
		   progressBar.setVisibility(View.GONE);
		   progressBar.setIndeterminate(true);
		   // A null result selects the failure toast; any other value means the file was written.
		   Toast.makeText(getApplicationContext(), file_url == null ? "Download failed" : "Donwload Completed", Toast.LENGTH_LONG).show();
	   }

	}
	
}
