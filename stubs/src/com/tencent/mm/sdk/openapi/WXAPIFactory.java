// Stand-in for the WeChat SDK (not served by Maven Central under this package). No WeChat app is
// here: sendReq keeps the last request handed over (getLastReq), and handleIntent reads the reply
// WeChat would send from the intent's extras (the EXTRA_* names below) and gives it to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	/** Which request the reply answers: COMMAND_SEND_AUTH or COMMAND_SEND_MESSAGE. */
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_code";
	public static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";
	public static final int COMMAND_SEND_AUTH = 1;
	public static final int COMMAND_SEND_MESSAGE = 2;

	private static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// This stub always returns true, while the SDK returns false when WeChat is not
				// installed.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Nothing is checked or sent, so even a request that the SDK's own argument check
				// would reject still returns true.
				lastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null) {
					return false;
				}
				BaseResp resp;
				switch (extras.getInt(EXTRA_COMMAND_TYPE)) {
				case COMMAND_SEND_AUTH:
					SendAuth.Resp authResp = new SendAuth.Resp();
					authResp.code = extras.getString(EXTRA_AUTH_CODE);
					authResp.state = extras.getString(EXTRA_AUTH_STATE);
					resp = authResp;
					break;
				case COMMAND_SEND_MESSAGE:
					resp = new SendMessageToWX.Resp();
					break;
				default:
					return false;
				}
				resp.errCode = extras.getInt(EXTRA_ERR_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** The last request handed to WeChat, null before any. */
	public static BaseReq getLastReq() {
		return lastReq;
	}
}
