/*
 * Dialog shown when the user's balance is below an item's price. It offers two ways to earn more
 * plus a close button, and forwards each earning choice as a message to the owner's handler.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.evralix.qianghongbao.R;

/**
 * Balance too low. The offer wall posts 32769, the NB news wall 32770 to the parent handler.
 */
public class CashNotEnoughDialog extends Dialog implements View.OnClickListener {

	private Handler parentHandler;

	public CashNotEnoughDialog(Context context, Handler parentHandler) {
		super(context, R.style.style_dialog_general);
		this.parentHandler = parentHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cash_not_enough_dialog);

		((Button) findViewById(R.id.btn_cash_offer_wall)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_cash_news_wall)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_cash_close)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every button falls through to the single dismiss below, so the dialog never stays open
		// after a tap. Close, and any other id, posts nothing.
		switch (v.getId()) {
		case R.id.btn_cash_offer_wall:
			parentHandler.obtainMessage(32769).sendToTarget();
			break;
		case R.id.btn_cash_news_wall:
			parentHandler.obtainMessage(32770).sendToTarget();
			break;
		default:
			break;
		}
		dismiss();
	}
}
