/*
 * Receives WeChat's callback. A share reply simply closes the screen, and a refused or cancelled
 * login is reported through NotificationCenter at once. A granted login's code is exchanged over
 * HTTP for an open id, and the Volley reply then saves the id in shared preferences and Config
 * before notifying success. Every path ends with finish(), so the activity lives only as long as
 * one reply.
 */
package com.evralix.qianghongbao.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.util.wxapi.WeiXinUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat starts this activity with its reply to a login or share request. A login's code is
 * traded for the user's open id, which is stored and handed to the NotificationCenter subscribers.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "[LM-"+WXEntryActivity.class.getSimpleName()+"]";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, WeiXinUtils.APP_ID, true);
		// handleIntent returns false when the intent carries no WeChat reply, so onResp will never
		// be called and the activity closes itself.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		L.i(TAG, "onResp errCode:" + resp.errCode);
		// 分享的结果不需要处理
		if (!(resp instanceof SendAuth.Resp)) {
			finish();
			return;
		}
		if (resp.errCode == BaseResp.ERR_OK) {
			// The activity stays until the open id is known, so the screen below resumes after it.
			queryOpenId(((SendAuth.Resp) resp).code);
		} else {
			// Cancel gets its own code so subscribers can tell it from other failures; any other
			// non-OK code counts as failure.
			NotificationCenter.notifyWXAuthentication(resp.errCode == BaseResp.ERR_USER_CANCEL
					? NotificationCenter.WX_AUTH_CANCEL : NotificationCenter.WX_AUTH_FAILURE);
			finish();
		}
	}

	// 用授权码换取open id
	private void queryOpenId(String code) {
		// Built as a GET with query parameters, so the reply is a JSON object parsed by
		// JsonObjectRequest.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WeiXinUtils.APP_ID
				+ "&secret=" + WeiXinUtils.APP_SECRET + "&code=" + code
				+ "&grant_type=authorization_code";
		JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// An error reply carries errcode and errmsg instead of the open id.
						String openId = JSONUtil.getString(jsonObject, "openid");
						// A reply without an open id is reported as failure even though the HTTP
						// call succeeded.
						if (openId.equals("")) {
							NotificationCenter.notifyWXAuthentication(NotificationCenter.WX_AUTH_FAILURE);
						} else {
							// commit() writes synchronously, so the id is stored before
							// subscribers hear of success; Config holds the same value in memory.
							QianghongbaoApp.getInstance().getSharedPreferences().edit()
									.putString("lm_login_wx_open_id", openId).commit();
							Config.getInstance().user_wx_openid = openId;
							NotificationCenter.notifyWXAuthentication(NotificationCenter.WX_AUTH_SUCCESS);
						}
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// A timeout and any other Volley error get different messages, but both
						// are reported as failure.
						Toast.makeText(WXEntryActivity.this, volleyError instanceof TimeoutError ? R.string.error_network_timeout
								: R.string.error_network_server_error, Toast.LENGTH_SHORT).show();
						NotificationCenter.notifyWXAuthentication(NotificationCenter.WX_AUTH_FAILURE);
						finish();
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_wx_access_token");
	}
}
