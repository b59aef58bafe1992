/*
 * Dialog that shows the outcome of a group red packet claim, read from the message its owner
 * received, and closes on its button.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

import java.text.DecimalFormat;

/**
 * Shows a group red packet claim: arg1 1 with obj the money in cents, else the missed text.
 */
public class LMResultDialog extends Dialog implements View.OnClickListener {

	// Copied here: the Message is recycled once handleMessage returns.
	private int result;
	/**
	 * Stays 0 unless result is 1, and is only read when result is 1.
	 */
	private int money;

	public LMResultDialog(Context context, Message msg) {
		super(context, R.style.style_dialog_general);
		result = msg.arg1;
		if (result == 1) {
			money = (Integer) msg.obj;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lm_result_dialog);

		TextView tvResult = (TextView) findViewById(R.id.tv_lm_result);
		if (result == 1) {
			// Cents become yuan with two decimals: 1234 shows as 12.34 and 5 as 0.05, since the
			// pattern keeps at least one integer digit.
			tvResult.setText(getContext().getString(R.string.lm_result_won,
					new DecimalFormat("##0.00").format(money / 100f)));
		} else {
			tvResult.setText(R.string.lm_result_missed);
		}
		Button btnClose = (Button) findViewById(R.id.btn_lm_result_close);
		btnClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
