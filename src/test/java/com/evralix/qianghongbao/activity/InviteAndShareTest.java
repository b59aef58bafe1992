/*
 * Checks what the app sends to WeChat, read back through WXAPIFactory.getLastReq, from the push
 * notice, the invite reward dialog and the share dialogs. The TextCanvas shadow records the last
 * string drawn, so the share image's invite code can be checked. The handler collects the what of
 * every message a dialog sends it. sent clicks a view and waits for a new last request, so each
 * assertion sees the request that click produced.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import stubs.server.Backend;

/** What goes to WeChat from the push notice, the invite reward and the two share dialogs. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = InviteAndShareTest.TextCanvas.class)
public class InviteAndShareTest {

	/** Canvas that also notes the text drawn on it (the default graphics draw no glyphs). */
	@Implements(Canvas.class)
	public static class TextCanvas extends ShadowLegacyCanvas {
		/**
		 * volatile so a value written on another thread is seen by the test; the test resets it to
		 * null before the share it checks.
		 */
		static volatile String drawn;

		@Override
		@Implementation
		protected void drawText(String text, float x, float y, Paint paint) {
			// Coordinates are truncated to ints, so a draw at (250.7, 475.2) is noted as
			// text@250,475.
			drawn = text + "@" + (int) x + "," + (int) y;
			super.drawText(text, x, y, paint);
		}
	}

	private Activity activity;
	private final List<Integer> handled = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handled.add(msg.what);
		}
	};

	@Rule
	public Screens screens = new Screens();

	@Before
	public void open() {
		// Every test gets a bare Activity as the host for the dialogs it builds.
		activity = screens.open(Activity.class, null).get();
	}

	/** Clicks the view and waits until a new request reaches WeChat. */
	private static BaseReq sent(View button) {
		// Compared by reference: any new request object counts, even one equal to the previous.
		final BaseReq before = WXAPIFactory.getLastReq();
		button.performClick();
		Backend.idleUntil(() -> WXAPIFactory.getLastReq() != before, 5000);
		return WXAPIFactory.getLastReq();
	}

	private static void idle() {
		// Runs every message due now on the main looper, so posted handler calls and dismissals
		// are done before asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushNoticeShowsMoneyAndBindsOrOpensAccount() {
		ActivityController<PushNotifyActivity> c = screens.open(PushNotifyActivity.class, new Intent().putExtra("MONEY", 1234));
		PushNotifyActivity a = c.get();
		assertEquals("12.34", text(a, R.id.txt_money_get));
		// Without an open id the bind button starts a WeChat login asking for the snsapi_userinfo
		// scope.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) sent(a.findViewById(R.id.btn_bind_wechat))).scope);

		// A new intent reuses the same activity and replaces the amount: 1250 shows as 12.50.
		c.newIntent(new Intent().putExtra("MONEY", 1250));
		assertEquals("12.50", text(a, R.id.txt_money_get));

		Config.getInstance().user_wx_openid = "oWX_li";
		// Once bound, the same button opens the account tab of StartActivity instead of logging
		// in.
		a.findViewById(R.id.btn_bind_wechat).performClick();
		Intent account = shadowOf(a).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), account.getComponent().getClassName());
		assertEquals(R.id.rb_account, account.getIntExtra("new_tab", 0));
		a.findViewById(R.id.btn_push_close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void inviteRewardBindsWhenUnboundElseTellsTheHandler() {
		InviteOkDialog d = new InviteOkDialog(activity, 250, handler);
		d.show();
		assertEquals("2.50", text(d, R.id.txt_money_get));
		// Unbound, the bind button sends a login request and dismisses the dialog.
		assertTrue(sent(d.findViewById(R.id.btn_bind_wechat)) instanceof SendAuth.Req);
		assertFalse(d.isShowing());

		Config.getInstance().user_wx_openid = "oWX_li";
		d = new InviteOkDialog(activity, 250, handler);
		d.show();
		assertEquals(View.INVISIBLE, d.findViewById(R.id.btn_bind_wechat).getVisibility());
		BaseReq before = WXAPIFactory.getLastReq();
		// The invisible button still takes the click: it sends no request, and the dialog closes.
		d.findViewById(R.id.btn_bind_wechat).performClick();
		idle();
		assertEquals(before, WXAPIFactory.getLastReq());
		assertFalse(d.isShowing());
		d = new InviteOkDialog(activity, 250, handler);
		d.show();
		d.findViewById(R.id.btn_close_dialog).performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals("[4000, 4000]", handled.toString());
	}

	@Test
	public void inviteShareDrawsTheCodeAndSendsItToChatOrMoments() {
		Config.getInstance().user_invite_code = "LM1001";
		ShareToDialog d = new ShareToDialog(activity);
		d.show();
		assertEquals("LM1001", text(d, R.id.my_invite_code));
		TextCanvas.drawn = null;
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent(d.findViewById(R.id.btn_share_to_chat));
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The invite code is drawn onto the image at (250, 475) before sending.
		assertEquals("LM1001@250,475", TextCanvas.drawn);
		byte[] png = ((WXImageObject) req.message.mediaObject).imageData;
		Bitmap promotion = BitmapFactory.decodeStream(activity.getResources().openRawResource(R.raw.luckymoney_promotion));
		// The image sent is the promotion resource at its own width, decoded back from the PNG
		// bytes in the request.
		assertEquals(promotion.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		final Dialog chat = d;
		// The dialog closes later, not within the click, so the test waits for it.
		Backend.idleUntil(() -> !chat.isShowing(), 5000);

		d = new ShareToDialog(activity);
		d.show();
		req = (SendMessageToWX.Req) sent(d.findViewById(R.id.btn_share_to_moments));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(req.message.mediaObject instanceof WXImageObject);
		d = new ShareToDialog(activity);
		d.show();
		d.findViewById(R.id.btn_share_cancel).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void newsShareSendsTheItemLinkToMoments() {
		// The open id is stored before the wall opens, as a bound user.
		QianghongbaoApp.getInstance().getSharedPreferences().edit().putString("lm_login_wx_open_id", "oWX_li").commit();
		NbBonusWallActivity wall = screens.open(NbBonusWallActivity.class, null).get();
		final ListView list = (ListView) wall.findViewById(R.id.lv_records);
		Backend.idleUntil(() -> list.getAdapter().getCount() == 3, 5000);
		// Row 1 is clicked with id 1; its item link and title are what reach WeChat.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		final Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ShareToTimelineDialog);

		SendMessageToWX.Req req = (SendMessageToWX.Req) sent(d.findViewById(R.id.btn_share_timeline));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://news.example/bonus/2.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("新版大波红包玩法说明", req.message.title);
		Backend.idleUntil(() -> !d.isShowing(), 5000);
	}
}
