/*
 * Shows an amount received, stored in hundredths and formatted with two decimals, plus a WeChat
 * binding button that is hidden when Config already holds an openid. onNewIntent refreshes the
 * amount when the running activity receives a new intent. Clicking bind starts a WeChat
 * authorization request when no openid is stored. Otherwise it opens StartActivity on the account
 * tab.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

import java.text.DecimalFormat;

public class PushNotifyActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "[LM-Notify]";
	
	private TextView labelMoneyGet;
	private TextView labelPageBottom;
	private ImageButton btnCloseActivity;
	private Button btnBindWechat;
	/**
	 * The pattern "##0.00" always gives at least one integer digit and exactly two decimals, so 5
	 * hundredths shows as "0.05".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_notify_invitee);
		labelMoneyGet = (TextView) findViewById(R.id.txt_money_get);
		labelPageBottom = (TextView) findViewById(R.id.label_page_bottom);
		btnCloseActivity = (ImageButton) findViewById(R.id.btn_push_close);
		btnCloseActivity.setOnClickListener(this);
		btnBindWechat = (Button) findViewById(R.id.btn_bind_wechat);
		btnBindWechat.setOnClickListener(this);
		// The cast to float before dividing keeps the fraction; integer division would turn 1250
		// into 12 and display "12.00".
		int money = getIntent().getExtras().getInt("MONEY");
		String strMoney = decimalFormat.format(((float)money) / 100);
		labelMoneyGet.setText(strMoney);
		// An empty openid means no WeChat account is bound, and only in that case do the bind
		// button and the bottom label stay visible.
		if(!Config.getInstance().user_wx_openid.equals(""))
		{
			//用户已经绑定了微信，隐藏按钮和底部文字
			btnBindWechat.setVisibility(View.INVISIBLE);
			labelPageBottom.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent, so the following getIntent reads the new extras
		// instead of the ones from the first launch.
		setIntent(intent);
		
		// MONEY arrives as in onCreate, an int in hundredths, e.g. 1250 becomes "12.50".
		int money = getIntent().getExtras().getInt("MONEY");
		String strMoney = decimalFormat.format(((float)money) / 100);
		labelMoneyGet.setText(strMoney);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_push_close)
		{
			finish();
		}
		else if(v.getId() == R.id.btn_bind_wechat)
		{
			// The binding state is read from Config again at click time, because it can change
			// after onCreate has run.
			if(Config.getInstance().user_wx_openid.equals(""))
			{
	            //用户未绑定微信，微信授权登录绑定
	            api = WXAPIFactory.createWXAPI(PushNotifyActivity.this, "WX_APP_ID_PLACEHOLDER", true);
	            api.registerApp("WX_APP_ID_PLACEHOLDER");	
	            //发送授权登录信息
	    		SendAuth.Req req = new SendAuth.Req();
	    		req.scope = "snsapi_userinfo";
	    		// The state value is returned with the authorization response, so the receiver can
	    		// match the response to this request.
	    		req.state = "evralix_haha";
	    		
	    		api.sendReq(req);
			}
			else
			{
				//用户已经绑定微信，跳转账号信息界面
				Intent intentAccount = new Intent(this, StartActivity.class);
				// Passes the account tab's radio-button id under new_tab so StartActivity knows
				// which tab to show.
				intentAccount.putExtra("new_tab", R.id.rb_account);
				startActivity(intentAccount);
			}
		}
	}

}
