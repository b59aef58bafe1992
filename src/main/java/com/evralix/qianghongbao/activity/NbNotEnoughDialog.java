/*
 * Dialog shown when the user cannot afford to open a group red packet. Each of its three offers is
 * forwarded as one message to the owner's handler, and close just dismisses.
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
 * NB too low to open a group red packet. Upgrade VIP posts 4001, invite friends 4002, the offer
 * wall 4003 to the parent handler.
 */
public class NbNotEnoughDialog extends Dialog implements View.OnClickListener {

	private Handler parentHandler;

	public NbNotEnoughDialog(Context context, Handler parentHandler) {
		super(context, R.style.style_dialog_general);
		this.parentHandler = parentHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nb_not_enough_dialog);

		((Button) findViewById(R.id.btn_nb_upgrade_vip)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_nb_invite_friends)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_nb_offer_wall)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_nb_close)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All four buttons reach the same dismiss. Close, and any unknown id, posts nothing, so
		// the owner only hears about real choices.
		switch (v.getId()) {
		case R.id.btn_nb_upgrade_vip:
			parentHandler.obtainMessage(4001).sendToTarget();
			break;
		case R.id.btn_nb_invite_friends:
			parentHandler.obtainMessage(4002).sendToTarget();
			break;
		case R.id.btn_nb_offer_wall:
			parentHandler.obtainMessage(4003).sendToTarget();
			break;
		default:
			break;
		}
		dismiss();
	}
}
