/*
 * Holds one chat-room message as plain fields with no logic of its own. Values arrive either all
 * at once through the long constructor or one by one through the setters. Every accessor pair
 * shares the field's name: the no-argument overload reads the value and the one-argument overload
 * replaces it. Nothing is validated or derived, so any field may be null.
 */
package com.zallebex.oiichat;

import android.text.Spanned;

import java.util.ArrayList;

public class User_chat_room_get_or_set {
/**
 * Styled text kept as a Spanned, separate from the plain String message2; setting one never
 * updates the other.
 */
Spanned message;
private String _id,chat_id,message2,message_tmp_id,user_name,message_from_id,message_type,online_url,mobile_path,loading_img,seen_type,old_chat_button1,old_chat_button2,date1,date2,time1,you_and_me;
	/**
	 * Leaves every field null until the matching one-argument setters are called.
	 */
	public User_chat_room_get_or_set(){  
	}
	/**
	 * Callers must pass arguments in this parameter order, which differs from the field
	 * declaration order: you_and_me comes second, and time1 comes before date1 and date2. Because
	 * nearly all parameters are String, two swapped arguments still compile and each is stored in
	 * the other's field without any error.
	 */
	public User_chat_room_get_or_set(String _id,String you_and_me,
			String chat_id,
			String message_tmp_id,
			String user_name,
			String message_from_id,
			String message_type,
			Spanned message,
			String message2,
			String online_url,
			String mobile_path,
			String loading_img,
			String seen_type,
			String old_chat_button1,
			String old_chat_button2,
			String time1,
			String date1,
			String date2,			
			ArrayList<String> genre
		) 
	{
		// Each argument is stored exactly as given, with no null checks, trimming or conversion.
		this._id = _id;   
		this.you_and_me = you_and_me; 
		this.chat_id = chat_id;  
		this.message_tmp_id = message_tmp_id;  
		this.user_name = user_name;  
		this.message_from_id = message_from_id;  
		this.message_type = message_type;
		this.message = message;
		this.message2 = message2;
		this.online_url = online_url;
		this.mobile_path = mobile_path;
		this.loading_img = loading_img;
		this.seen_type = seen_type;
		this.old_chat_button1 = old_chat_button1;
		this.old_chat_button2 = old_chat_button2;
		this.time1 = time1;
		this.date1 = date1;
		this.date2 = date2;
	}
	public Spanned message() {
		return message;
	}
	/**
	 * Stores the reference it is given, so the row shows whatever Spanned was passed last.
	 */
	public void message(Spanned message) {
		this.message = message;
	}
	public String _id() {
		return _id;
	}
	public void _id(String _id) {
		this._id = _id;
	}
	public String you_and_me() {
		return you_and_me;
	}
	public void you_and_me(String you_and_me) {
		this.you_and_me = you_and_me;
	}
	public String chat_id() {
		return chat_id;
	}
	public void chat_id(String chat_id) {
		this.chat_id = chat_id;
	}
	public String message_tmp_id() {
		return message_tmp_id;
	}
	public void message_tmp_id(String message_tmp_id) {
		this.message_tmp_id = message_tmp_id;
	}
	public String user_name() {
		return user_name;
	}
	public void user_name(String user_name) {
		this.user_name = user_name;
	}
	public String message_from_id() {
		return message_from_id;
	}
	public void message_from_id(String message_from_id) {
		this.message_from_id = message_from_id;
	}
	public String message_type() {
		return message_type;
	}
	public void message_type(String message_type) {
		this.message_type = message_type;
	}
	public String message2() {
		return message2;
	}
	public void message2(String message2) {
		this.message2 = message2;
	}
	public String online_url() {
		return online_url;
	}
	public void online_url(String online_url) {
		this.online_url = online_url;
	}
	public String mobile_path() {
		return mobile_path;
	}
	public void mobile_path(String mobile_path) {
		this.mobile_path = mobile_path;
	}
	public String loading_img() {
		return loading_img;
	}
	public void loading_img(String loading_img) {
		this.loading_img = loading_img;
	}
	public String seen_type() {
		return seen_type;
	}
	public void seen_type(String seen_type) {
		this.seen_type = seen_type;
	}
	public String old_chat_button1() {
		return old_chat_button1;
	}
	public void old_chat_button1(String old_chat_button1) {
		this.old_chat_button1 = old_chat_button1;
	}
	public String old_chat_button2() {
		return old_chat_button2;
	}
	public void old_chat_button2(String old_chat_button2) {
		this.old_chat_button2 = old_chat_button2;
	}
	public String time1() {
		return time1;
	}
	public void time1(String time1) {
		this.time1 = time1;
	}
	public String date1() {
		return date1;
	}
	public void date1(String date1) {
		this.date1 = date1;
	}
	public String date2() {
		return date2;
	}
	public void date2(String date2) {
		this.date2 = date2;
	}
}
