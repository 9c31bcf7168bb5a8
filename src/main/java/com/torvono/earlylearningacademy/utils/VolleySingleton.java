/*
 * Builds a started RequestQueue, with a disk cache in the volley folder under the cache directory
 * and an HurlStack network. Over that queue sits an ImageLoader backed by an LruCache measured in
 * bitmap bytes. getInstance returns null until initialize has run. Running initialize again stops
 * the old queue, so references to it kept elsewhere point at a stopped queue.
 */
package com.torvono.earlylearningacademy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one request queue and image loader, with an in-memory bitmap cache of the given size.
 * initialize() may run again (after a lost connection) and then starts a new queue.
 */
public class VolleySingleton {
	private static VolleySingleton instance;

	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	private VolleySingleton(Context context, int cacheBytes) {
		requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
				new BasicNetwork(new HurlStack()));
		requestQueue.start();
		// LruCache rejects a maximum size of zero or less, so at least 1 byte is asked for; sizeOf
		// makes that limit count bytes rather than entries.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(Math.max(1, cacheBytes)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static void initialize(Context context, int cacheBytes) {
		if (instance != null) {
			instance.requestQueue.stop();
		}
		instance = new VolleySingleton(context, cacheBytes);
	}

	public static VolleySingleton getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
