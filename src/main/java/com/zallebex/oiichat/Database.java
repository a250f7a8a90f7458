/*
 * Defines the app's local SQLite database, chatbeat_db at version 1, and builds its whole schema
 * in one pass when the file is first created. Every table has an autoincrementing integer _id and
 * stores all other values as Text. The edit screens open it through getReadableDatabase and read
 * or update my_tbl by user_id.
 */
package com.zallebex.oiichat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper{

	  public Database(Context context) 
	  {
	    // SQLiteOpenHelper compares this version with the one stored in the file, and onCreate
	    // runs only when no database exists yet. A table changed here therefore does not reach a
	    // device that already has the file unless this version is raised.
	    super(context, "chatbeat_db", null, 1);
	  }
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		
		// my_tbl holds the signed-in user's profile and privacy settings. user_id is stored as
		// Text, so lookups compare against the session id as text.
		db.execSQL("create table my_tbl(_id Integer Primary Key autoincrement,user_id Text,user_name Text,email Text,user_img Text,user_status Text,user_city Text,time_zone Text,update_query Text,mobile_no Text,countryCode Text,friends_list Text,who_can_see_me Text,Who_see_picture Text,Who_see_status Text,Who_see_my_phone Text,Who_see_my_login_time Text,my_bg Text,dd Text,who_can_send_me_message Text,who_can_see_my_parsnal_info Text,mm Text,yy Text,user_name_1 Text)");	
		
		db.execSQL("create table verify_tbl(_id Integer Primary Key autoincrement, verify Text, user_id Text)");	
		db.execSQL("create table block_unblock_tbl(_id Integer Primary Key autoincrement, session_id Text, other_user Text)");
		
		db.execSQL("create table friends_tbl(_id Integer Primary Key autoincrement,user_id Text, ok Text)");
		db.execSQL("create table phone_tbl(_id Integer Primary Key autoincrement,u_id Text, phone_no Text)");
		db.execSQL("create table friends_request_tbl(_id Integer Primary Key autoincrement,one Text,two Text, u_name Text,img Text,ok Text)");
		db.execSQL("create table user_tbl(_id Integer Primary Key autoincrement,user_id Text,user_name Text,user_status Text,user_city Text,user_img Text,update_query Text,friend Text,mobile_no Text,gender Text,dd Text,mm Text,yy Text,user_name_1 Text,user_type Text)");
		db.execSQL("create table message_tbl(_id Integer Primary Key autoincrement,message_tmp_id Text,from_id Text,user_type Text,typing Text,update_query Text,sound_id Text)");
		db.execSQL("create table chatting_tbl(_id Integer Primary Key autoincrement,chat_id Text,message_tmp_id Text,sender_id Text,from_id Text,message_from_id Text,user_type Text,message_type Text,message Text,message2 Text,online_url Text,mobile_path Text,update_query Text,seen_type Text,upload_server Text,time1 Text,date1 Text)");
		db.execSQL("create table file_upload_tbl(_id Integer Primary Key autoincrement,message_tmp_id Text,from_id Text,user_type Text,mobile_path Text,message_type Text)");
		db.execSQL("create table phonecode_tbl(_id Integer Primary Key autoincrement,phonecode Text, name Text)");
		db.execSQL("create table message_info_tbl(_id Integer Primary Key autoincrement,message_tmp_id Text, message Text, read_time Text, delivered_time Text)");
		db.execSQL("create table wall_like_tbl(_id Integer Primary Key autoincrement,wall_id Text, action Text)");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		
	}

}
