/*
 * Builds one chat-room list row per message record, choosing between a right-hand area for the
 * user's own messages and a left-hand area for other people's messages. getView inflates a fresh
 * row and reads the record's fields. It then shows only the parts that record calls for: an "old
 * chat" button, a date header, a text or image body, the time, seen marks and a progress bar.
 * Image bodies come from a local file when one exists; otherwise two image loaders get the online
 * URL and a variant with "small/" removed. Any exception while filling a row is logged, and the
 * partly filled row is still returned.
 */
package com.zallebex.oiichat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class user_chat_room_Adapter extends BaseAdapter {
    Context context;
	LayoutInflater inflater;
ImageLoader1 imageLoader1;
ImageLoader2 imageLoader2;
	/**
	 * The list is kept as given, not copied, so getCount always reports its current size.
	 */
	private List<User_chat_room_get_or_set> movieItems;
	
	
	
	public user_chat_room_Adapter(Context context,List<User_chat_room_get_or_set> arraylist) {
this.context=context;
movieItems=arraylist;

// Both loaders are created once per adapter and shared by every row it draws.
imageLoader1 = new ImageLoader1(context);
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
		
		inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      
      
       // A new row is inflated on every call, so each view starts from the layout's own defaults,
       // and the branches below only change the views they need.
       View itemView = inflater.inflate(R.layout.user_chat_room_item, parent, false);
      try{
    	  User_chat_room_get_or_set item = movieItems.get(position);
    	  
    	  
    	  
    	  TextView show_old_chat = (TextView) itemView.findViewById(R.id.show_old_chat);
    	  TextView date_show = (TextView) itemView.findViewById(R.id.date_show);
    	  TextView right_time = (TextView) itemView.findViewById(R.id.right_time);
    	  TextView chat1 = (TextView) itemView.findViewById(R.id.chat1);
    	  ImageView seen1 = (ImageView) itemView.findViewById(R.id.seen1);
		  ImageView seen3 = (ImageView) itemView.findViewById(R.id.seen3);
		  ImageView right_img1 = (ImageView) itemView.findViewById(R.id.right_img1);
		  ImageView right_img2 = (ImageView) itemView.findViewById(R.id.right_img2);
		  LinearLayout puri_right_ariya = (LinearLayout) itemView.findViewById(R.id.puri_right_ariya); 
		  LinearLayout right_message_bg = (LinearLayout) itemView.findViewById(R.id.right_message_bg); 
		  LinearLayout bg_change_1 = (LinearLayout) itemView.findViewById(R.id.bg_change_1);    	  
		  FrameLayout right_chat_img = (FrameLayout) itemView.findViewById(R.id.right_chat_img); 
	  ProgressBar progressBar1_sender=(ProgressBar) itemView.findViewById(R.id.progressBar1_sender);
		  
		  
		  TextView left_time = (TextView) itemView.findViewById(R.id.left_time);
		  TextView user_name2 = (TextView) itemView.findViewById(R.id.user_name2);
		  TextView chat2 = (TextView) itemView.findViewById(R.id.chat2);
		  ImageView left_img1 = (ImageView) itemView.findViewById(R.id.left_img1);
		  ImageView left_img2 = (ImageView) itemView.findViewById(R.id.left_img2);
		  LinearLayout left_message_bg = (LinearLayout) itemView.findViewById(R.id.left_message_bg); 
		  LinearLayout bg_change_11 = (LinearLayout) itemView.findViewById(R.id.bg_change_11);
		  LinearLayout puri_left_ariya = (LinearLayout) itemView.findViewById(R.id.puri_left_ariya);		  
		  FrameLayout left_chat_img = (FrameLayout) itemView.findViewById(R.id.left_chat_img); 	     	
		  String you_and_me=item.you_and_me();
		  String show_oldchat=item.old_chat_button1();
		  // A non-numeric value throws here, and the catch below logs it and returns the row as
		  // inflated, with no data filled in.
		  int tx=Integer.parseInt(show_oldchat);
		  // Example: "21" or more shows only the old-chat button and hides both message areas,
		  // while "20" or less draws a normal message row.
		  if(20<tx){
			  show_old_chat.setVisibility(View.VISIBLE);
			  puri_left_ariya.setVisibility(View.GONE);
			  puri_right_ariya.setVisibility(View.GONE);
		  }else{
			  show_old_chat.setVisibility(View.GONE);
			    String date_show_btn=item.old_chat_button2();
			    //if show date button 
			    if(date_show_btn.equals("yes")){
			    	date_show.setText(item.date1());
			    	  date_show.setBackgroundResource(R.layout.diplay_data_in_chatroom);		
			    	  date_show.setVisibility(View.VISIBLE);
			    }		   		
		  // Only the exact value "me" selects the right-hand area; any other value, including
		  // "Me", is drawn on the left as another person's message.
		  if(you_and_me.equals("me")){
			  //your msg
		 puri_right_ariya.setVisibility(View.VISIBLE);
		  	bg_change_1.setBackgroundResource(R.layout.right_chat);
		  	String message_type=item.message_type();
		  	// Type "0" is text and "1" is an image; any other value leaves the body hidden, but
		  	// the time and seen marks are still set.
		  	if(message_type.equals("0")){
		  		chat1.setText(item.message());
		  		right_message_bg.setVisibility(View.VISIBLE);
		  	}
		  	if(message_type.equals("1")){
		  		//your img msg
		    	 right_chat_img.setVisibility(View.VISIBLE);	    	
		    	 File imgFile = new  File(item.mobile_path());
		    	 // A local copy of the picture takes precedence, so the network loaders are used
		    	 // only when no file exists at that path.
		    	 if(imgFile.exists()){
		    	     Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		    	     right_img2.setImageBitmap(myBitmap);
		    	 }else{
		    		 String my_online_url=item.online_url();
		    		 // Example: ".../small/a.jpg" becomes ".../a.jpg". The original URL goes to
		    		 // right_img1 and the shortened one to right_img2, and replace strips every
		    		 // occurrence, not just the first.
		    		 my_online_url=  my_online_url.replace("small/","");
		    		imageLoader1.DisplayImage(item.online_url(),right_img1);
		    		imageLoader2.DisplayImage(my_online_url,right_img2);		    		
		    	 }
		  	}
		    right_time.setText(item.time1());		    
		   
		    //show seen status
		    String seenType=item.seen_type();
		  // Values "1" and "3" each show their own mark, and any other value shows neither.
		  if(seenType.equals("1")){
	        	seen1.setVisibility(View.VISIBLE);
	        }
		    if(seenType.equals("3")){
	        	seen3.setVisibility(View.VISIBLE);
	        }
		    //"1" shows the loading progress bar
		    String loading_bar=item.loading_img();
		    if(loading_bar.equals("1")){	    
		    // Indeterminate mode makes the bar animate without a progress value.
		    progressBar1_sender.setIndeterminate(true);
		    progressBar1_sender.setVisibility(View.VISIBLE);
		    }
	        }else{
	        	//other chat
	        	puri_left_ariya.setVisibility(View.VISIBLE);
	        	bg_change_11.setBackgroundResource(R.layout.left_chat);
	        	
	        	String message_type=item.message_type();
	        	if(message_type.equals("0")){
	        		chat2.setText(item.message());
	        		left_message_bg.setVisibility(View.VISIBLE);
	        		chat2.setGravity(Gravity.LEFT);
	        	}
	        	if(message_type.equals("1")){
	        		left_chat_img.setVisibility(View.VISIBLE);
	        		
	        		  File imgFile = new  File(item.mobile_path());
	             if(imgFile.exists()){
	                 Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	                 // On this side the local file fills left_img1, whereas the own-message branch
	                 // puts it in right_img2.
	                 left_img1.setImageBitmap(myBitmap);
	             } else{
	            		 String my_online_url=item.online_url();
	            		 my_online_url=  my_online_url.replace("small/","");
	                   imageLoader1.DisplayImage(item.online_url(),left_img1);
	            		imageLoader2.DisplayImage(my_online_url,left_img2);
	          
	               
	             }
	        		
	        	}
	       
	        	
	        	 user_name2.setText(item.user_name());
	        	 // A name of "0" hides the name view even though its text was just set.
	        	 if(item.user_name().equals("0")){
	        		 user_name2.setVisibility(View.GONE);
	        		 
	        	 }
	        	 left_time.setText(item.time1());
	        	
	        }
		  }
      }catch(Exception e){
          // Because equals is called directly on the record's fields, a null field also lands
          // here, leaving the row only partly filled.
          Log.e("log_tag", "user_chat_room_Adapter"+ e.toString());
      }
      
       return itemView;
  }
}
