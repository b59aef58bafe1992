// Stand-in for the Baidu offer wall SDK, which no registry serves: it shows no ads and only keeps
// what it is given (user name, points listener, last place id).
package com.baidu.mobads.appoffers;

import android.content.Context;

public class OffersManager {

	private static String userName = "";
	private static PointsUpdateListener pointsListener;
	private static String placeId = "";

	public static void setUserName(Context context, String name) {
		userName = name;
	}

	public static void setPointsUpdateListener(Context context, PointsUpdateListener listener) {
		pointsListener = listener;
	}

	public static void showOffersWithPlaceId(Context context, String id) {
		// No offer wall to show: the place is kept, no points are ever earned.
		placeId = id;
	}
}
