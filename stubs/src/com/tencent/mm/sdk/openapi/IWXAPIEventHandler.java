// Stand-in for the WeChat SDK (not served by Maven Central under this package): receives the
// reply WeChat sends back to the app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	/**
	 * The SDK's handler also has onReq, for requests that WeChat starts; this stub has only
	 * onResp.
	 */
	void onResp(BaseResp resp);
}
