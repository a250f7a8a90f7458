package com.zallebex.oiichat;

import android.content.Context;

/** ImageLoader under the name that its callers use for the full-size pictures. */
public class ImageLoader2 extends ImageLoader {

	public ImageLoader2(Context context) {
		super(context);
	}
}
