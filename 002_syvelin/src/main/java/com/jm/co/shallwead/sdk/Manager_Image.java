package com.jm.co.shallwead.sdk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Images for the SDK's views, from the jar's assets (a class path such as
 * "assets/syvelin/bg_defaultad.png") or from the web cache (the file Manager_Cache keeps for a URL).
 * Each bitmap is decoded once and counted once per acquisition; every owner (a view, dialog or
 * context) gets its own drawable, and releaseAll(owner) gives back all it acquired. A bitmap whose
 * count falls to zero leaves the cache.
 */
public final class Manager_Image {
	private static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private static final HashMap<String, Integer> counts = new HashMap<String, Integer>();
	private static final IdentityHashMap<Object, ArrayList<String>> owners = new IdentityHashMap<Object, ArrayList<String>>();

	public static Drawable acquire_AssetDrawable(Object owner, String path) {
		synchronized (bitmaps) {
			Bitmap bitmap = bitmaps.get(path);
			if (bitmap == null) {
				InputStream in = Manager_Image.class.getClassLoader().getResourceAsStream(path);
				if (in == null) {
					return null;
				}
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			return hold(owner, path, bitmap);
		}
	}

	public static Drawable acquire_WebDrawable(Object owner, String url) {
		synchronized (bitmaps) {
			String path = Manager_Cache.getFilePath_Cache(90, url);
			Bitmap bitmap = bitmaps.get(path);
			if (bitmap == null) {
				bitmap = decode(path);
			}
			return hold(owner, path, bitmap);
		}
	}

	// The cached file, or null when there is none.
	private static Bitmap decode(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static Drawable hold(Object owner, String key, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		bitmaps.put(key, bitmap);
		Integer count = counts.get(key);
		counts.put(key, count == null ? 1 : count + 1);
		ArrayList<String> keys = owners.get(owner);
		if (keys == null) {
			keys = new ArrayList<String>();
			owners.put(owner, keys);
		}
		keys.add(key);
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	public static void releaseAll(Object owner) {
		synchronized (bitmaps) {
			ArrayList<String> keys = owners.remove(owner);
			if (keys == null) {
				return;
			}
			for (String key : keys) {
				int count = counts.get(key) - 1;
				if (count > 0) {
					counts.put(key, count);
				} else {
					counts.remove(key);
					bitmaps.remove(key);
				}
			}
		}
	}
}
