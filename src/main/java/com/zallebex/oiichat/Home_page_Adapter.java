/*
 * Draws each wall post in the list it shares with Home_page: message, time, like state, comment
 * text, poster name and two images. getView inflates a fresh row on every call and fills it from
 * the entry at that position. The constructor also reads the session and opens a writable
 * database, which Home_page closes through the db field in its onDestroy.
 */
package com.zallebex.oiichat;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class Home_page_Adapter extends BaseAdapter {

	Context context;
	private List<Home_page_get_or_set> Home_page_List;

	ImageLoader1 imageLoader;
	ImageLoader2 imageLoader2;
	LayoutInflater inflater;

	String wall_id_str="" , action="", _id="",  session_id="", password="", like_unlike="";
	Database db;
	SQLiteDatabase sql;
	UserSessionManager session;
	
	public Home_page_Adapter(Context context, List<Home_page_get_or_set> arraylist) {
		this.context = context;
		
		// Keeps the caller's list itself, so the activity's changes show after
		// notifyDataSetChanged.
		this.Home_page_List = arraylist;
		
		imageLoader = new ImageLoader1(context);
		imageLoader2 = new ImageLoader2(context);
		
		session = new UserSessionManager(context);

		HashMap<String, String> user = session.getUserDetails();
		
		this.session_id = user.get("userid");
		this.password = user.get("password");
		
		db = new Database(context);
		sql = db.getWritableDatabase(); 
	}

	@Override
	public int getCount() {
		return Home_page_List.size();
	}

	/**
	 * Returns null and id 0 for every position, so callers index Home_page_List directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
    public boolean isEnabled(int position) {
        return true;
    }

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// Inflates a new row each time and ignores the recycled view, so an image hidden for one
		// post never carries over to another.
		View itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.home_page_item,
		null, true);
		
		
		try{
			Home_page_get_or_set Home_page_get = Home_page_List.get(position);


			TextView wall_message = (TextView) itemView.findViewById(R.id.home_page_textView3);
			TextView wall_time = (TextView) itemView.findViewById(R.id.home_page_textView2);
			ImageView wall_img = (ImageView) itemView.findViewById(R.id.home_page_img1);
			TextView wall_like = (TextView) itemView.findViewById(R.id.home_page_textView4);
			TextView wall_comment = (TextView) itemView.findViewById(R.id.home_page_textView5);
			TextView user_name = (TextView) itemView.findViewById(R.id.home_page_textView1);
			ImageView user_img = (ImageView) itemView.findViewById(R.id.home_page_imageView1);


			wall_message.setText(Home_page_get.wall_message());
			wall_time.setText(Home_page_get.wall_time());
			wall_like.setText(Home_page_get.wall_like());
			wall_comment.setText(Home_page_get.wall_comment());

			String tamp_str1 = Home_page_get.wall_img();
			// Posts whose image field is the text "null" hide the image view.
			if (tamp_str1.equals("null")) {
				wall_img.setVisibility(View.GONE);

			} else {
				imageLoader.DisplayImage(tamp_str1, wall_img);
			}


			user_name.setText(Home_page_get.user_name());
			imageLoader2.DisplayImage(Home_page_get.user_img(),
					user_img);
			
			// These fields are overwritten on each call and hold the last row drawn, not the
			// tapped one.
			like_unlike = Home_page_get.wall_like();
			wall_id_str = Home_page_get.wall_id();

		}catch(Exception e){
			
		}
		// If filling the row throws, the partly filled row is still returned.
		return itemView;
	}
}
