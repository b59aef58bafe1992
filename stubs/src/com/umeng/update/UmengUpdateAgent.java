// Stand-in for the Umeng update SDK, which no registry serves: there is no update service here,
// so a check finds no newer version and shows nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void update(Context context) {
		// No update service to ask: nothing newer is ever found.
	}
}
