// Stand-in for the Baidu offer wall SDK's points listener, which no registry serves.
package com.baidu.mobads.appoffers;

public interface PointsUpdateListener {

	void onPointsUpdateFailed(String reason);

	void onPointsUpdateSuccess(int points);
}
