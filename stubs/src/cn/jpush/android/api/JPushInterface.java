// Stand-in for the JPush push SDK, which no registry serves: the device is never registered
// with a push service, so the id is "" as the real one answers before registration.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static String getRegistrationID(Context context) {
		return "";
	}
}
