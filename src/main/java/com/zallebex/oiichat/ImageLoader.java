/*
 * Puts a remote picture into an ImageView through a shared static cache. On a hit the bitmap is
 * set at once. On a miss the user1 drawable is shown while one of three pool threads opens the
 * URL, decodes the stream and caches the result. The main-thread Handler then sets the bitmap only
 * if the views map still links that view to the same URL.
 */
package com.zallebex.oiichat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the picture at a URL off the main thread, keeps it in a cache shared by every loader and sets it on
 * the view on the main thread. A view that was given another URL meanwhile keeps that one.
 */
public class ImageLoader {

	/**
	 * Static, so every ImageLoader, ImageLoader1 and ImageLoader2 reads and fills the one map; the
	 * synchronized wrapper lets the pool threads put while the main thread gets.
	 */
	static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Three threads at most, shared by every instance; further downloads wait in the pool's queue.
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Holds the last URL asked of each view; the weak keys let a view that is otherwise
	 * unreferenced drop out of the map.
	 */
	static final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so a cache hit also cancels the result of an older
		// pending download for this view.
		views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.user1);
		executor.submit(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(is);
					is.close();
					// A stream that does not decode gives null: nothing is cached and the view
					// keeps the user1 drawable.
					if (loaded == null) {
						return;
					}
					cache.put(url, loaded);
					handler.post(new Runnable() {
						public void run() {
							// Checked on the main thread when the post runs: a view given another
							// URL meanwhile ignores this bitmap, which is still kept in the cache
							// for later calls.
							if (url.equals(views.get(imageView))) {
								imageView.setImageBitmap(loaded);
							}
						}
					});
				} catch (Exception e) {
					Log.e("log_tag", "ImageLoader " + e.toString());
				}
			}
		});
	}
}
