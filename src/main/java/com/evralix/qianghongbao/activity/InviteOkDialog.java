/*
 * Dialog that shows an amount received, given in hundredths, along with a button to bind WeChat.
 * When Config holds no WeChat openid, the button registers the app and sends a WeChat OAuth
 * request. Otherwise the button and the bottom label are hidden. The close button, and the bind
 * button when an openid is present, send message 4000 to an optional Handler before the dialog is
 * dismissed.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

import java.text.DecimalFormat;

public class InviteOkDialog extends Dialog implements android.view.View.OnClickListener  {

	private ImageButton btnCloseDialog;
	private TextView labelMoney;
	private TextView labelPageBottom;
	private Button btnBindWeChat;
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
	private IWXAPI api;

	/**
	 * Amount in hundredths; 250 is shown as "2.50".
	 */
	private int moneyInput;
	/**
	 * Stays null unless the constructor taking a Handler is used, so every use checks it first.
	 */
	private Handler accountHandler;

	public InviteOkDialog(Context context, int money) {
		super(context, R.style.style_dialog_general);
		this.moneyInput = money;
	}

    public InviteOkDialog(Context context, int money, Handler accountHandler) {
        super(context, R.style.style_dialog_general);
        this.moneyInput = money;
        this.accountHandler = accountHandler;
    }

    /**
     * Uses a caller-chosen theme and leaves the amount at 0 and the handler null.
     */
    public InviteOkDialog(Context context, int theme, boolean haha) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_invite_ok);

        // Logs an analytics event each time the dialog is created.
        MobclickAgent.onEvent(getContext(), "d17_54");

		btnCloseDialog = (ImageButton) findViewById(R.id.btn_close_dialog);
		btnCloseDialog.setOnClickListener(this);
		labelMoney = (TextView) findViewById(R.id.txt_money_get);
		labelMoney.setText(decimalFormat.format(moneyInput / 100f));
		labelPageBottom = (TextView)findViewById(R.id.tv_page_bottom);
		btnBindWeChat = (Button)findViewById(R.id.btn_bind_wechat);
		// A non-empty openid counts as already bound; INVISIBLE hides the views but keeps their
		// layout space.
		if(!Config.getInstance().user_wx_openid.equals(""))
		{
			btnBindWeChat.setVisibility(View.INVISIBLE);
			labelPageBottom.setVisibility(View.INVISIBLE);
		}
		btnBindWeChat.setOnClickListener(this);

		btnCloseDialog.setOnClickListener(this);
		// Copies the current window attributes first, so that only the gravity changes.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.btn_bind_wechat:
			// The unbound path dismisses without messaging the handler; the "state" value is
			// returned with WeChat's auth response.
			if(Config.getInstance().user_wx_openid.equals("")) {
				api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
				api.registerApp("YOUR_WECHAT_APP_ID");
				// send oauth request
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "app_auth_state";
				api.sendReq(req);
				dismiss();
			}
			else {
				// the handler is only set by the three-argument constructor
				if (accountHandler != null) {
					Message msg = accountHandler.obtainMessage(4000);
					msg.sendToTarget();
				}
				dismiss();
			}
			break;
		// Sends the same message 4000 as the bind button's bound path before closing.
		case R.id.btn_close_dialog:
            if (accountHandler != null) {
                Message msg = accountHandler.obtainMessage(4000);
                msg.sendToTarget();
            }
            dismiss();
			break;
		}
	}

}
