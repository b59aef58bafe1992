/*
 * Shows a prize description dialog stretched to the full screen width and centered. Touches on its
 * two buttons are handled on release: the upgrade button posts message 3000 to the handler given
 * by the caller, and the close button dismisses the dialog. Only the two-argument constructor sets
 * that handler, so the upgrade path depends on that constructor having been used.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.evralix.qianghongbao.R;

public class PrizeDescDialog extends Dialog implements View.OnTouchListener {
	private static final String TAG = "[LM-PrizeDialog]";
	
	private Handler parentHandler;
	private ImageButton btnUpgrade;
	private ImageButton btnClose;

	public PrizeDescDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Keeps the caller's handler, which receives what-code 3000 when the upgrade button is
	 * released.
	 */
	public PrizeDescDialog(Context context, Handler parentHandler) {
		super(context, R.style.share_to_dialog_new);
		this.parentHandler = parentHandler;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_prize_desc);
		
		btnUpgrade =(ImageButton) findViewById(R.id.btn_upgrade_vip);
		btnClose = (ImageButton) findViewById(R.id.btn_close_prize_desc);
		btnUpgrade.setOnTouchListener(this);
		btnClose.setOnTouchListener(this);
		
		/*设置Dialog的宽度*/
		WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
		// Starts from the window's current attributes so that only the width and gravity change.
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();

        lp.width = metric.widthPixels;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP triggers an action, so each press fires once, when the finger lifts, and
		// never on down or move.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if(v.getId() == R.id.btn_upgrade_vip)
			{
				Message msg = parentHandler.obtainMessage(3000);
				msg.sendToTarget();
			}
			else if(v.getId() == R.id.btn_close_prize_desc)
			{
				dismiss();
			}
			break;
		
			default:
				break;
		}
		// Returning true consumes every touch event on both buttons, so the views' own touch
		// handling, including any click listeners, does not run.
		return true;
	}
	
}
