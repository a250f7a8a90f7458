/*
 * Holds one chat-list row for Adapter_All_message. Each property has a pair of overloaded methods
 * with the field's name: the no-argument one returns the value and the one-argument one replaces
 * it.
 */
package com.zallebex.oiichat;

import android.text.Spanned;

import java.util.ArrayList;

public class All_message_Get_or_Set {
	/**
	 * Stored as Spanned, so any formatting spans are kept when it is passed to TextView.setText.
	 */
	Spanned message;
	/**
	 * Flags and counts are strings. The adapter compares seen_type to "1" and "3", total_message
	 * to "0" and typing to "1", so values must arrive in exactly those forms.
	 */
	private String user_type, from_id, user_name, user_time, user_date, user_img, seen_type, total_message, typing;

	/**
	 * Leaves every field null. The adapter calls equals on seen_type, total_message and typing, so
	 * those must be set before the row is displayed.
	 */
	public All_message_Get_or_Set() {
	}

	/**
	 * Copies each argument into the field of the same name.
	 */
	public All_message_Get_or_Set(Spanned message, String user_type,
			String from_id, String user_name, String user_time, String user_date,
			String user_img, String seen_type, String total_message, String typing,
			ArrayList<String> genre) {
		this.message = message;
		this.user_type = user_type;
		this.from_id = from_id;
		this.user_name = user_name;
		this.user_time = user_time;
		this.user_date = user_date;
		this.user_img = user_img;
		this.seen_type = seen_type;
		this.total_message = total_message;
		this.typing = typing;
	}

	public Spanned message() {
		return this.message;
	}

	public void message(Spanned message) {
		this.message = message;
	}

	public String user_type() {
		return this.user_type;
	}

	public void user_type(String user_type) {
		this.user_type = user_type;
	}

	public String from_id() {
		return this.from_id;
	}
	public void from_id(String from_id) {
		this.from_id = from_id;
	}
	public String user_name() {
		return this.user_name;
	}

	public void user_name(String user_name) {
		this.user_name = user_name;
	}

	public String user_time() {
		return this.user_time;
	}

	public void user_time(String user_time) {
		this.user_time = user_time;
	}
	public String user_date() {
		return this.user_date;
	}

	public void user_date(String user_date) {
		this.user_date = user_date;
	}

	public String user_img() {
		return this.user_img;
	}

	public void user_img(String user_img) {
		this.user_img = user_img;
	}
	public String seen_type() {
		return this.seen_type;

	}
	public void seen_type(String seen_type) {
		this.seen_type = seen_type;
	}
	public String total_message() {
		return this.total_message;
	}
	public void total_message(String total_message) {
		this.total_message = total_message;
	}
	public String typing() {
		return this.typing;
	}
	public void typing(String typing) {
		this.typing = typing;
	}
}
