/*
 * Supplies a grid of emoticon images: each position's tatu_icon_get_or_set gives an image name,
 * and getView inflates the mytatu layout and loads the matching PNG from the emoticons1 asset
 * folder on the classpath.
 */
package com.zallebex.oiichat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.List;

public class tatu_icon_Adapter extends BaseAdapter {
	private List<tatu_icon_get_or_set> movieItems;
	LayoutInflater inflater;
	Context context;  
	ImageLoader2 imageLoader2;
	
	public tatu_icon_Adapter(Context context, List<tatu_icon_get_or_set> arraylist) {
		this.context = context;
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

	  LayoutInflater inflater = (LayoutInflater) context  
	    .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
 
	  View gridView = new View(context);
	  // Inflates a fresh mytatu view on every call and never reuses convertView.
	  gridView = inflater.inflate(R.layout.mytatu, null);
            
	  ImageView grid_item_image = (ImageView) gridView.findViewById(R.id.grid_item_image);
	  tatu_icon_get_or_set m = movieItems.get(position);
	  // Emoticon image is loaded from the bundled assets
	  InputStream emoticon = getClass().getResourceAsStream("/assets/emoticons1/" + m.image() + ".png");
	  // The path is /assets/emoticons1/ plus image() plus .png, so an image value of smile reads
	  // /assets/emoticons1/smile.png; the stream is closed once the drawable is decoded.
	  grid_item_image.setImageDrawable(Drawable.createFromStream(emoticon, ""));
	  try { emoticon.close(); } catch (Exception e) { }
	  return gridView;
	  
	 }
	}
