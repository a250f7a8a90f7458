/*
 * Holds one emoticon image name, which tatu_icon_Adapter turns into an asset PNG path.
 */
package com.zallebex.oiichat;

import java.util.ArrayList;

public class tatu_icon_get_or_set {
private String image; 

	public tatu_icon_get_or_set(){  
	}
	public tatu_icon_get_or_set(String image,ArrayList<String> genre) 
	{
		this.image = image; 
	}
	public String image() {
		return image;
	}
	public void image(String image) {
		this.image = image;
	} 
	
	
}
