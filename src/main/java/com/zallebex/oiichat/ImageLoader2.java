/*
 * Adds nothing to ImageLoader, so it shares the same cache and pool.
 */
package com.zallebex.oiichat;

import android.content.Context;

/** ImageLoader under the name that its callers use. */
public class ImageLoader2 extends ImageLoader {

	public ImageLoader2(Context context) {
		super(context);
	}
}
