/*
 * Holds one country code string; the no-argument constructor leaves it null until set_country_code
 * is called.
 */
package com.zallebex.oiichat;

import java.util.ArrayList;

public class country_code_get_or_set {
private String country_code; 
	public country_code_get_or_set(){  
	}
	public country_code_get_or_set(String country_code,ArrayList<String> genre) 
	{
		this.country_code = country_code; 
	}
	public String get_country_code() {
		return country_code;
	}
	public void set_country_code(String country_code) {
	 	this.country_code = country_code;
	}	
}
