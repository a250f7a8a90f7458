/*
 * Holds one wall post and its author's id, name and image as plain strings, filled either all at
 * once by the full constructor or one field at a time, and read back through methods named after
 * each field. Nothing is checked or converted, so values come back exactly as stored.
 */
package com.zallebex.oiichat;

import java.util.ArrayList;

public class Home_page_get_or_set {

	private String wall_id,wall_message,wall_img,wall_time,wall_like,wall_comment,user_id,user_name,user_img;
	
	/**
	 * Leaves every field null until its matching setter is called.
	 */
	public Home_page_get_or_set() {
	}
	
	/**
	 * Stores the nine strings as given, with no checks, so a null argument stays null.
	 */
	public Home_page_get_or_set(String wall_id,String wall_message,String wall_img,String wall_time,String wall_like,String wall_comment,String user_id,String user_name,String user_img,ArrayList<String> genre) {
		
		this.wall_id = wall_id;
		this.wall_message = wall_message;
		this.wall_img = wall_img;
		this.wall_time = wall_time;
		this.wall_like = wall_like;
		this.wall_comment = wall_comment;
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_img = user_img;
		
	}
	
	/**
	 * Each field has a getter and a setter with the same name, told apart only by argument count:
	 * wall_id() reads the value and wall_id(value) overwrites it.
	 */
	public String wall_id() {
		return this.wall_id;
	}

	public void wall_id(String wall_id) {
		this.wall_id = wall_id;
	}

	public String wall_message() {
		return this.wall_message;
	}

	public void wall_message(String wall_message) {
		this.wall_message = wall_message;
	}

	public String wall_img() {
		return this.wall_img;
	}

	public void wall_img(String wall_img) {
		this.wall_img = wall_img;
	}

	public String wall_time() {
		return this.wall_time;
	}

	public void wall_time(String wall_time) {
		this.wall_time = wall_time;
	}

	public String wall_like() {
		return this.wall_like;
	}

	public void wall_like(String wall_like) {
		this.wall_like = wall_like;
	}

	public String wall_comment() {
		return this.wall_comment;
	}

	public void wall_comment(String wall_comment) {
		this.wall_comment = wall_comment;
	}

	public String user_id() {
		return this.user_id;
	}

	public void user_id(String user_id) {
		this.user_id = user_id;
	}

	public String user_name() {
		return this.user_name;
	}

	public void user_name(String user_name) {
		this.user_name = user_name;
	}

	public String user_img() {
		return this.user_img;
	}

	public void user_img(String user_img) {
		this.user_img = user_img;
	}

	
}
