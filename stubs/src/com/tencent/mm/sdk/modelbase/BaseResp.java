// Stand-in for the WeChat SDK (not served by Maven Central under this package): the reply WeChat
// sends back for a request, with its error code.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public static final int ERR_OK = 0;
	/**
	 * The SDK's other codes, such as ERR_AUTH_DENIED, are not defined here.
	 */
	public static final int ERR_USER_CANCEL = -2;

	public int errCode;
}
