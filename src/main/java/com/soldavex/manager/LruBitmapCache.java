/*
 * Serves as Volley ImageLoader's image cache, backed by an LRU cache that counts entries rather
 * than bytes, so at most ten bitmaps are kept before the least recently used one is dropped.
 */
package com.soldavex.manager;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

final class LruBitmapCache implements ImageLoader.ImageCache {

	private final LruCache cache = new LruCache(10);

	@Override
	public Bitmap getBitmap(String key) {
		return (Bitmap) cache.get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
