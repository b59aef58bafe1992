/*
 * A full-width dialog anchored to the bottom that shows the user's invite code and shares a
 * promotional image to a WeChat chat or to Moments. Both share buttons do the same background
 * work: decode a raw image resource, copy it into a mutable ARGB_8888 bitmap, draw the invite code
 * from Config onto it in red, then hand it to WeiXinUtils with a flag that chooses the target. The
 * dialog is dismissed after the hand-off, and cancel only dismisses.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.wxapi.WeiXinUtils;

import java.io.IOException;
import java.io.InputStream;

public class ShareToDialog extends Dialog implements View.OnClickListener {
	private TextView labelNumberToGet;
	private TextView textInviteCode;
	private ImageButton btnShareToChat;
	private ImageButton btnShareToMoments;
	private TextView btnShareCancel;
	
	public ShareToDialog(Context context, int theme) {
		super(context, theme);
	}

	public ShareToDialog(Context context) {
		super(context, R.style.share_to_dialog_new);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_share_to);
		
		labelNumberToGet = (TextView) findViewById(R.id.number_still_need);
		textInviteCode = (TextView) findViewById(R.id.my_invite_code);
		btnShareToChat = (ImageButton)findViewById(R.id.btn_share_to_chat);
		btnShareToMoments = (ImageButton)findViewById(R.id.btn_share_to_moments);
		btnShareCancel = (TextView) findViewById(R.id.btn_share_cancel);
		// The code is read from Config once, at creation. The share threads read it again, so the
		// image carries the value current at share time.
		textInviteCode.setText(Config.getInstance().user_invite_code);
		btnShareToChat.setOnClickListener(this);
		btnShareToMoments.setOnClickListener(this);
		btnShareCancel.setOnClickListener(this);
		
		WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		lp.width = metric.widthPixels;
		// Full width combined with BOTTOM gravity makes the dialog sit like a sheet along the
		// lower screen edge.
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_share_cancel)
		{
			dismiss();
		}

		else if(v.getId() == R.id.btn_share_to_chat)
		{
			//启动新线程，发送图片到聊天
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					InputStream promotion = getContext().getResources().openRawResource(R.raw.luckymoney_promotion);
					Bitmap bmp=BitmapFactory.decodeStream(promotion);           
					try {
						// The stream can be closed right after decoding because the bitmap already
						// holds the pixels; a failure on close is ignored.
						promotion.close();
					} catch (IOException e) {
					}
					// A fresh bitmap of the same size is needed because a decoded bitmap is
					// immutable by default and Canvas needs a mutable target to draw on.
					final Bitmap bmpNew = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);     
					Canvas canvas = new Canvas(bmpNew);     
					canvas.drawBitmap(bmp, 0, 0, null);
					Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					textPaint.setTextSize(40);
					textPaint.setColor(Color.RED);
					// STROKE draws only the outlines of the 40-pixel red glyphs.
					textPaint.setStyle(Style.STROKE);            
					Config cfg = Config.getInstance();
					// The text baseline starts at x=250, y=475 in bitmap pixels, a fixed spot that
					// does not scale with the image size.
					canvas.drawText(cfg.user_invite_code, 250, 475, textPaint);
					// false selects a chat as the target; the Moments branch passes true.
					WeiXinUtils.getInstence(getContext()).sendImgMsg(getContext(), bmpNew, false);
					
					dismiss();
				}
			}).start();
			
		}
		else if(v.getId() == R.id.btn_share_to_moments)
		{
			//启动新线程，发送图片到朋友圈
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Same steps as the chat branch; only the last argument to sendImgMsg differs.
					InputStream promotion = getContext().getResources().openRawResource(R.raw.luckymoney_promotion);
					Bitmap bmp=BitmapFactory.decodeStream(promotion);           
					try {
						promotion.close();
					} catch (IOException e) {
					}
					final Bitmap bmpNew = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);     
					Canvas canvas = new Canvas(bmpNew);     
					canvas.drawBitmap(bmp, 0, 0, null);
					Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					textPaint.setTextSize(40);
					textPaint.setColor(Color.RED);
					textPaint.setStyle(Style.STROKE);            
					Config cfg = Config.getInstance();
					canvas.drawText(cfg.user_invite_code, 250, 475, textPaint);
					WeiXinUtils.getInstence(getContext()).sendImgMsg(getContext(), bmpNew, true);				
					dismiss();
				}
			}).start();
		}
	}
	
}
