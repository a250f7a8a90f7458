/*
 * Holds one user entry as five strings, user_id, user_type, user_name, user_stats and user_img,
 * with no validation or derived data. Each field has a same-named method pair: no arguments reads
 * it, one argument replaces it.
 */
package com.zallebex.oiichat;

import java.util.ArrayList;

public class find_friends_get_or_set {
private String user_id,user_type,user_name,user_stats,user_img;
	public find_friends_get_or_set(){  
	}
	/**
	 * Arguments are stored in the order given; all are Strings, so swapping two still compiles.
	 */
	public find_friends_get_or_set(String user_id,String user_type,String user_name,String user_stats,String user_img,
			ArrayList<String> genre) 
	{
		this.user_id = user_id; 
		this.user_type = user_type; 
		this.user_name = user_name; 
		this.user_stats = user_stats;
		this.user_img = user_img;
	}
	public String user_id() {
		return user_id;
	}
	public void user_id(String user_id) {
		this.user_id = user_id;
	}
	public String user_type() {
		return user_type;
	}
	public void user_type(String user_type) {
		this.user_type = user_type;
	}
	public String user_name() {
		return user_name;
	}
	public void user_name(String user_name) {
		this.user_name = user_name;
	}
	public String user_stats() {
		return user_stats;
	}
	public void user_stats(String user_stats) {
	 	this.user_stats = user_stats;
	}
	public String user_img() {
		return user_img;
	}
	public void user_img(String user_img) {
	 	this.user_img = user_img;
	}
}
