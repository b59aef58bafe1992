/*
 * A full-width dialog anchored to the bottom that shares one BonusNewsBean as a link to the WeChat
 * timeline. setNewsBean must be called before the share button is clicked, because the background
 * thread reads the bean's detail and title when it runs. Cancel only dismisses.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.BonusNewsBean;
import com.evralix.qianghongbao.util.wxapi.WeiXinUtils;

public class ShareToTimelineDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "[LM-ShareToTimeline]";
	
	private ImageButton btnShareTo;
	private TextView btnCancel;
	/**
	 * Set only through setNewsBean; neither constructor assigns it.
	 */
	private BonusNewsBean mBean;
	
	public ShareToTimelineDialog(Context context, int theme) {
		super(context, theme);
	}

	public ShareToTimelineDialog(Context context) {
		super(context, R.style.share_to_dialog_new);
	}

	public void setNewsBean(BonusNewsBean bean)
	{
		// Stores the reference as given; later changes to the bean are visible when sharing.
		mBean = bean;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_share_to_timeline);
		
		btnShareTo = (ImageButton) findViewById(R.id.btn_share_timeline);
		btnCancel = (TextView) findViewById(R.id.btn_share_cancel);
		
		btnShareTo.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        lp.width = metric.widthPixels;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);	
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_share_timeline)
		{
			// The send runs on a new thread, and the dialog is dismissed only after sendUrlMsg
			// returns.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Passes the bean's detail and title, null and an empty string for the other
					// two content arguments, and true, the same flag ShareToDialog uses for
					// Moments.
					WeiXinUtils.getInstence(getContext()).sendUrlMsg(getContext(), mBean.getmDetail(), null, 
							mBean.getmTitle(), "", true);				
					dismiss();
				}
			}).start();
		}
		else if(v.getId() == R.id.btn_share_cancel)
		{
			dismiss();
		}
	}

}
