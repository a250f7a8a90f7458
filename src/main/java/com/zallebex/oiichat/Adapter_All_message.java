/*
 * Renders chat-list rows from All_message_Get_or_Set items into the all_message_item layout. For
 * each row it fills in name, message and time and loads two images. It then uses the seen_type,
 * total_message and typing strings to toggle the seen icons, the unread count and a writing
 * indicator. Everything after inflation sits in one try block, so a null field stops binding at
 * that point and the partly filled row is still returned.
 */
package com.zallebex.oiichat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class Adapter_All_message extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ImageLoader imgLoader;
	ImageLoader2 imgLoader2;

	private List<All_message_Get_or_Set> movieItems;

	public Adapter_All_message(Context context,
			List<All_message_Get_or_Set> arraylist) {
		this.context = context;
		movieItems = arraylist;
		imgLoader = new ImageLoader(context);
		imgLoader2 = new ImageLoader2(context);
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
		View itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.all_message_item, null, true);
		try {
			All_message_Get_or_Set movie = movieItems.get(position);

			TextView user_name = (TextView) itemView.findViewById(R.id.user_name);
			TextView message = (TextView) itemView.findViewById(R.id.message);
			TextView user_time = (TextView) itemView.findViewById(R.id.user_time);
			TextView total_message = (TextView) itemView.findViewById(R.id.total_message);
			ImageView user_img1 = (ImageView) itemView.findViewById(R.id.user_img1);
			ImageView user_img2 = (ImageView) itemView.findViewById(R.id.user_img2);

			user_name.setText(movie.user_name());
			message.setText(movie.message());
			user_time.setText(movie.user_time());

			// Small image first, then the full-size one
			String imgurl = movie.user_img();
			// Removes every "small/" segment, so a URL ending in small/a.jpg becomes one ending in
			// a.jpg. The original URL goes to ImageLoader and the stripped one to ImageLoader2.
			imgurl = imgurl.replace("small/", "");
			imgLoader.DisplayImage(movie.user_img(), user_img1);
			imgLoader2.DisplayImage(imgurl, user_img2);

			ImageView seen1 = (ImageView) itemView.findViewById(R.id.seen1);
			ImageView seen3 = (ImageView) itemView.findViewById(R.id.seen3);
			String seen_type = movie.seen_type();
			// Only "1" and "3" change a seen icon; any other value leaves both at the layout's
			// default visibility.
			if (seen_type.equals("1")) {
				seen1.setVisibility(View.VISIBLE);
			}
			if (seen_type.equals("3")) {
				seen3.setVisibility(View.VISIBLE);
			}

			total_message.setText(movie.total_message());
			String total_message1 = movie.total_message();
			// The count is always written but is made visible only when it is not "0".
			if (!total_message1.equals("0")) {
				total_message.setVisibility(View.VISIBLE);
			}

			String typing = movie.typing();
			// A typing value of "1" overwrites the message set above with a bold coloured
			// placeholder.
			if (typing.equals("1")) {
				message.setText("Writing....");
				message.setTextColor(Color.parseColor("#5f54c2"));
				message.setTypeface(null, Typeface.BOLD);
			}
		} catch (Exception e) {
		}
		return itemView;
	}

}
