/*
 * Binds a list of find_friends_get_or_set rows to the about_app_item layout. It writes name and
 * stats into two text views and hands the image URL to ImageLoader2. The list passed in is read by
 * reference, so rows the caller adds appear after notifyDataSetChanged.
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

public class About_app_Adapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ImageLoader2 imageLoader2;
	private List<find_friends_get_or_set> movieItems;

	public About_app_Adapter(Context context,
			List<find_friends_get_or_set> arraylist) {
		this.context = context;
		// The list is kept by reference, and getCount reads its current size on each call.
		movieItems = arraylist;
		imageLoader2 = new ImageLoader2(context);
	}

	@Override
	public int getCount() {
		return movieItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused. The context must
		// be an Activity for this cast to succeed.
		View itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.about_app_item, null, true);
		// Get the item at this position
		find_friends_get_or_set movie = movieItems.get(position);

		TextView userName = (TextView) itemView.findViewById(R.id.textView1);
		TextView userStats = (TextView) itemView.findViewById(R.id.textView2);

		ImageView userImage = (ImageView) itemView.findViewById(R.id.imageView1);

		// Set the results into TextViews
		userName.setText(movie.user_name());
		userStats.setText(movie.user_stats());

		// Load the user image into the ImageView
		String image_url = movie.user_img();
		imageLoader2.DisplayImage(image_url, userImage);


		return itemView;
	}

}
