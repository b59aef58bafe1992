/*
 * Wraps the app-private SharedPreferences file of the given name. Each getPreUtils call makes a
 * new wrapper, and the preferences object itself is handed out for reads and edits.
 */
package com.evralix.qianghongbao.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreUtils {

	private SharedPreferences mPreferences;

	private PreUtils(Context ctx, String name) {
		mPreferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static PreUtils getPreUtils(Context ctx, String name) {
		return new PreUtils(ctx, name);
	}

	public SharedPreferences sharedPreferences() {
		return mPreferences;
	}
}
