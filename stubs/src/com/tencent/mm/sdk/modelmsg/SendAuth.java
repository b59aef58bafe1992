// Stand-in for the WeChat SDK (not served by Maven Central under this package): the WeChat
// sign-in request and its reply.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		/** What the app asks to read, e.g. "snsapi_userinfo". */
		public String scope;
		/** Returned unchanged in the reply. */
		public String state;
	}

	public static class Resp extends BaseResp {
		/** One-time code the app trades for the user's open id. */
		public String code;
		public String state;
	}
}
