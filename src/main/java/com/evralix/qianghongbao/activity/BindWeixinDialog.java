/*
 * Dialog that starts WeChat account binding. Each of its two buttons posts one message code to the
 * handler given at construction and then dismisses, so the owner of that handler decides what
 * happens next.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.wxapi.WeiXinUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Asks the user to bind WeChat. Bind sends the WeChat login request and posts 4098 (login
 * pending); close posts 4097. WXEntryActivity hands the login result on.
 */
public class BindWeixinDialog extends Dialog implements View.OnClickListener {

	/**
	 * The owner's handler; both buttons post to it.
	 */
	private Handler mHandler;

	public BindWeixinDialog(Context context, Handler handler) {
		super(context, R.style.style_dialog_general);
		this.mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bind_weixin_dialog);
		// Only the two buttons close it, so the caller always learns the choice.
		setCancelable(false);

		ImageButton btnCloseDialog = (ImageButton) findViewById(R.id.btn_close_dialog);
		btnCloseDialog.setOnClickListener(this);
		Button btnBindWeChat = (Button) findViewById(R.id.btn_bind_wechat);
		btnBindWeChat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind_wechat:
			// The third argument asks the SDK to check the app signature. registerApp must run
			// before sendReq so WeChat knows this app id.
			IWXAPI api = WXAPIFactory.createWXAPI(getContext(), WeiXinUtils.APP_ID, true);
			api.registerApp(WeiXinUtils.APP_ID);
			// send oauth request
			SendAuth.Req req = new SendAuth.Req();
			// The snsapi_userinfo scope asks for a code that can read the user's profile. The
			// state string is returned with the reply, which lets the receiver match it.
			req.scope = "snsapi_userinfo";
			req.state = "app_auth_state";
			api.sendReq(req);
			// Posted as soon as sendReq returns, before any answer from WeChat, so the owner only
			// learns that login has begun.
			mHandler.obtainMessage(4098).sendToTarget();
			dismiss();
			break;
		case R.id.btn_close_dialog:
			mHandler.obtainMessage(4097).sendToTarget();
			dismiss();
			break;
		}
	}
}
