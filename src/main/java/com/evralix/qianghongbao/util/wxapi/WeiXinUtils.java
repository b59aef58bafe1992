/*
 * Wraps the WeChat SDK for sharing. One lazily created instance registers the app id once. The two
 * send methods build a WXMediaMessage holding an image or a web page, and sendMsg picks the chat
 * or Moments scene and hands the request to the SDK.
 */
package com.evralix.qianghongbao.util.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.evralix.qianghongbao.util.L;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares an image or a web page to a WeChat chat or to Moments.
 */
public class WeiXinUtils {
	private static final String TAG = "[LM-"+WeiXinUtils.class.getSimpleName()+"]";

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	private static final int THUMB_SIZE = 150; // 缩略图宽度

	private static WeiXinUtils instance;
	private IWXAPI api;

	/**
	 * The application context is used, so the singleton holds no reference to an Activity.
	 */
	private WeiXinUtils(Context context) {
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
		api.registerApp(APP_ID);
	}

	/**
	 * synchronized so that concurrent first calls create only one instance; later calls ignore the
	 * context they pass.
	 */
	public static synchronized WeiXinUtils getInstence(Context context) {
		if (instance == null) {
			instance = new WeiXinUtils(context);
		}
		return instance;
	}

	/**
	 * Shares the image, with a thumbnail scaled from it. timeline true: Moments, else a chat.
	 */
	public void sendImgMsg(Context context, Bitmap bmp, boolean timeline) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = new WXImageObject(bmp);
		// The width is fixed at THUMB_SIZE and the height keeps the aspect ratio. A 600×400 bitmap
		// gives 150×100, since 150 × 400 / 600 = 100; multiplying before dividing keeps integer
		// precision.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE * bmp.getHeight() / bmp.getWidth(), true);
		msg.setThumbImage(thumb);
		sendMsg(msg, timeline);
	}

	/**
	 * Shares the link with its title and description; thumb may be null.
	 */
	public void sendUrlMsg(Context context, String url, Bitmap thumb, String title,
			String description, boolean timeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		msg.description = description;
		// Without a thumb, the message is sent with no preview image.
		if (thumb != null) {
			msg.setThumbImage(thumb);
		}
		sendMsg(msg, timeline);
	}

	private void sendMsg(WXMediaMessage msg, boolean timeline) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		L.i(TAG, "send timeline:" + timeline);
		api.sendReq(req);
	}
}
