// Stand-in for the WeChat SDK (not served by Maven Central under this package): the app's link
// to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands the request to WeChat; true when it was handed over. */
	boolean sendReq(BaseReq req);

	/** Reads WeChat's reply from the intent WeChat started and gives it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
