/*
 * Keeps the login session in a private SharedPreferences file. createUserLoginSession writes the
 * logged-in flag with user id, password and timezone, isUserLoggedIn and getUserDetails read them
 * back, and clear_data or logoutUser wipe the file. Every write goes through the one Editor made
 * in the constructor and is flushed by its own commit.
 */
package com.zallebex.oiichat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class UserSessionManager {

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Context _context;
	int PRIVATE_MODE = Context.MODE_PRIVATE;                  //Shared pref mode
	private static final String PREFER_NAME = "AndroidExamplePref"; 
	private static final String IS_USER_LOGIN = "IsUserLoggedIn";
	public static final String KEY_USERID = "userid";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_TIMEZONE = "timezone";

	public UserSessionManager(Context context){
		this._context = context;
		pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	/**
	 * Create login session
	 * */
	public void createUserLoginSession(String userid, String password, String timezone){
		//New Session created set the login value true;
		editor.putBoolean(IS_USER_LOGIN, true);

		//set all the value in this session
		editor.putString(KEY_USERID, userid);
		editor.putString(KEY_PASSWORD, password);
		editor.putString(KEY_TIMEZONE, timezone);

		//confirm & commit change the status in session
		editor.commit();
	}
	/**
	 * Check the login status
	 * if not logged in redirect to login page and return true
	 * otherwise return false
	 * */
	public boolean checkLogin(){
		// Returns true only when a redirect to Login_before was started, so callers can stop their
		// own setup; a logged-in user gets false and no navigation.
		boolean value = false;
		// Check login status
		if(!this.isUserLoggedIn()){

			// user is not logged in redirect him to Login Activity
			Intent i = new Intent(_context, Login_before.class);

			// Closing all the Activities from stack
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

			// NEW_TASK is needed because _context may be a non-activity context such as the
			// application context, and CLEAR_TOP drops activities above Login_before.
			_context.startActivity(i);
			value = true;
		}
		return value;
	}

	public void clear_data(){
		// Clear all data from Shared Preferences
		editor.clear();
		// clear() removes every key, including the logged-in flag, so isUserLoggedIn returns false
		// afterwards.
		editor.commit();
	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails(){
		// Keys missing from the file are put as null rather than left out, so the map always holds
		// exactly the three KEY_ entries.
		HashMap<String, String> user = new HashMap<String, String>();

		// user_id
		user.put(KEY_USERID, pref.getString(KEY_USERID, null));

		// password
		user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));

		//time_zone
		user.put(KEY_TIMEZONE, pref.getString(KEY_TIMEZONE, null));

		return user;
	}
	/**
	 * Clear session details
	 * */
	public void logoutUser(){

		// Clearing all data from Shared Preferences
		editor.clear();
		editor.commit();

		// After logout redirect user to Login Activity
		Intent i = new Intent(_context, Login_before.class);

		// Closing all the Activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Add new Flag to start new Activity
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

		_context.startActivity(i);
	}

	// Check for login
	public boolean isUserLoggedIn(){
		// Defaults to false when the flag was never written or has been cleared.
		return pref.getBoolean(IS_USER_LOGIN, false);
	}

}
