/*
 * Turns each find_friends_get_or_set in the list it is given into an all_message_item row showing
 * the name, the stats text and two images. The list is held by reference, so rows the activity
 * adds show up after notifyDataSetChanged. The thumbnail goes through ImageLoader, and a full-size
 * URL made from it goes through ImageLoader2.
 */
package com.zallebex.oiichat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class Find_friends_Adapter extends BaseAdapter{
	Context context;
	private List<find_friends_get_or_set> movieItems;
	ImageLoader imgLoader;
	ImageLoader2 imgLoader2;
    LayoutInflater inflater;

	public Find_friends_Adapter(Context context, List<find_friends_get_or_set> arraylist) 
	{
		this.context = context;
		movieItems=arraylist;
        imgLoader = new ImageLoader(context);
		imgLoader2 = new ImageLoader2(context);

    }

	@Override
	public int getCount() {
		return movieItems.size();
	}
	@Override
	public Object getItem(int arg0) {

		// Callers read the list by position themselves, because getItem returns nothing and
		// getItemId returns 0.
		return null;
	}
	@Override
	public long getItemId(int arg0) {

		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

        View view;
		// A new row is inflated on every call, and convertView is never reused.
		view = ((Activity) context).getLayoutInflater().inflate(R.layout.all_message_item, null, true);

	    find_friends_get_or_set m=movieItems.get(position);
   
	    TextView user_name=(TextView)view.findViewById(R.id.user_name);
	    TextView user_status = (TextView)view.findViewById(R.id.message);
	    ImageView user_img1=(ImageView) view.findViewById(R.id.user_img1);
	    ImageView user_img2=(ImageView) view.findViewById(R.id.user_img2);

	    user_name.setText(m.user_name());
	    user_status.setText(m.user_stats());
	 
	    // Full-size image URL is the thumbnail URL without the "small/" part
	    String thumb_user_img = m.user_img();
	    // Removes every "small/" in the path. For example, "img/small/a.jpg" becomes "img/a.jpg".
	    String imgurl = thumb_user_img.replace("small/","");

	    imgLoader.DisplayImage(m.user_img(), user_img1);
	    imgLoader2.DisplayImage(imgurl, user_img2);
	 
        return view;
	}

}
