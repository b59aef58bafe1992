/*
 * Holds the app-wide services that screens reach through the static instance: the settings file,
 * one Volley request queue created on first use, and an image loader built on that same queue.
 * Every request on the queue, image loads included, goes through urlRewriter. The queue and loader
 * fields are created lazily without locking, and cancelPendingRequests only acts once a queue
 * exists.
 */
package com.evralix.qianghongbao;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evralix.qianghongbao.util.L;

public class QianghongbaoApp extends Application {

	private static final String TAG = "[LM-"+QianghongbaoApp.class.getSimpleName()+"]";

	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static QianghongbaoApp instance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	/**
	 * When the system property "qianghongbao.server" is set (e.g. "http://127.0.0.1:1234"), every
	 * request goes to that server, keeping path and query. Unset on a phone: URLs run as written.
	 */
	private HurlStack.UrlRewriter urlRewriter = new HurlStack.UrlRewriter() {
		@Override
		public String rewriteUrl(String originalUrl) {
			// Read on every call, so the redirect can be switched at run time without rebuilding
			// the queue.
			String server = System.getProperty("qianghongbao.server");
			int hostStart = originalUrl.indexOf("://");
			if (TextUtils.isEmpty(server) || hostStart < 0) {
				return originalUrl;
			}
			int pathStart = originalUrl.indexOf('/', hostStart + 3);
			String url = server + (pathStart < 0 ? "" : originalUrl.substring(pathStart));
			L.i(TAG, "rewriteUrl " + originalUrl + " -> " + url);
			return url;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static QianghongbaoApp getInstance() {
		return instance;
	}

	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences("lucky_money_settings", Context.MODE_PRIVATE);
	}

	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// The rewriter is handed to HurlStack here, so it applies to every request this queue
			// sends.
			mRequestQueue = Volley.newRequestQueue(this, new HurlStack(urlRewriter));
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// cancelPendingRequests later matches on this tag; it replaces any tag already set on the
		// request.
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// A null queue means nothing was ever sent, and checking for it avoids creating a queue
		// just to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public ImageLoader getVolleyImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				// sizeOf is not overridden, so LruCache counts entries: at most 20 bitmaps are
				// kept, and the least recently used is dropped first.
				private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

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
		return mImageLoader;
	}
}
