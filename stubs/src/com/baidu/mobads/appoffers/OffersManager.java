// Stand-in for the Baidu offer wall SDK, which no registry serves: it shows no ads, so no points
// are ever earned and the listener is never called.
package com.baidu.mobads.appoffers;

import android.content.Context;

public class OffersManager {

	public static void setUserName(Context context, String name) {
	}

	public static void setPointsUpdateListener(Context context, PointsUpdateListener listener) {
	}

	public static void showOffersWithPlaceId(Context context, String id) {
	}
}
