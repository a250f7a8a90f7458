/*
 * An Application subclass holding five public string fields with matching getters and setters.
 * Nothing gives them defaults, so each reads null until it is set. The values live only in memory
 * and are not saved.
 */
package com.zallebex.oiichat;

import android.app.Application;

public class Globals extends Application {
	
	 public String name;
	 public String new_img;
	 public String timeago;
	 public String friend;
	 public String typing;
	 
	 public void setname(String someVariable) {
	  this.name = someVariable;
	 }
	 public String getname() {
	  return this.name;
	 }
	 
	 public void setnew_img(String someVariable) {
	  this.new_img = someVariable;
	 }
	 public String getnew_img() {
	  return this.new_img;
	 }
	 
	 public void settimeago(String someVariable) {
	  this.timeago = someVariable;
	 }
	 public String gettimeago() {
	  return this.timeago;
	 }
	 
	 public void setfriend(String someVariable) {
	  this.friend = someVariable;
	 }
	 public String getfriend() {
	  return this.friend;
	 }
	 
	 public void settyping(String someVariable) {
	  this.typing = someVariable;
	 }
	 public String gettyping() {
	  return this.typing;
	 }
	}
