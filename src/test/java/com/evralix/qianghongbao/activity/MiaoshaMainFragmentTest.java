/*
 * Checks each flash-sale page's state for an ended, an upcoming and a running round, and the grab
 * button's paths: a won grab, a grab with no login, and one with too few NB. Pages come from
 * MiaoshaHomeFragmentTest.page, which selects the page in StartActivity's pager.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.activity.MiaoshaHomeFragmentTest.page;
import static com.evralix.qianghongbao.activity.Screens.started;
import static com.evralix.qianghongbao.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.evralix.qianghongbao.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class MiaoshaMainFragmentTest {

	@Rule
	public Screens screens = new Screens();

	@Test
	public void pagesShowTheirRoundAndAWonGrabEndsIt() {
		StartActivity s = screens.start("oWX_li").get();
		View ended = page(s, 0);
		assertEquals("已结束", text(ended, R.id.btn_ms_grab));
		// An ended round's button is disabled as well as relabelled.
		assertFalse(ended.findViewById(R.id.btn_ms_grab).isEnabled());
		// The winner line joins name and place with a space.
		assertEquals("幸运用户：欢乐的小牛牛爱抢红包 浙江杭州", text(ended, R.id.tv_ms_winner));
		View later = page(s, 3);
		assertEquals("即将开始", text(later, R.id.btn_ms_grab));
		assertFalse(later.findViewById(R.id.btn_ms_grab).isEnabled());
		// An upcoming VIP round carries the same VIP2专场 label as its header cell.
		assertEquals("VIP2专场", text(later, R.id.tv_ms_vip_label));

		final View running = page(s, 2);
		assertEquals("20元话费", text(running, R.id.tv_ms_goods_name));
		assertEquals("原价 ¥20.00", text(running, R.id.tv_ms_price_old));
		// A seckill price of zero is still shown with two decimals.
		assertEquals("秒杀价 ¥0.00", text(running, R.id.tv_ms_price_new));
		assertEquals("15牛币", text(running, R.id.tv_ms_price_nb));
		// A running round has no winner line yet.
		assertEquals(View.GONE, running.findViewById(R.id.tv_ms_winner).getVisibility());
		assertEquals("马上抢", text(running, R.id.btn_ms_grab));

		running.findViewById(R.id.btn_ms_grab).performClick();
		// The win is shown once the grab reply is in: the button turns to ended and the winner is
		// filled.
		Backend.idleUntil(() -> "已结束".equals(text(running, R.id.btn_ms_grab)), 5000);
		assertEquals("恭喜您,抢到了!", ShadowToast.getTextOfLatestToast());
		assertEquals("幸运用户：李小龙 广东深圳", text(running, R.id.tv_ms_winner));
		assertFalse(running.findViewById(R.id.btn_ms_grab).isEnabled());
		// the home page's round was replaced too: selecting it again hides the countdown
		page(s, 3);
		page(s, 2);
		assertEquals(View.GONE, s.findViewById(R.id.ll_chronoscope).getVisibility());
	}

	@Test
	public void grabWithoutLoginAsksToBind() {
		StartActivity s = screens.start("").get();
		page(s, 2).findViewById(R.id.btn_ms_grab).performClick();
		Dialog bind = ShadowDialog.getLatestDialog();
		// Without an open id the grab asks to bind WeChat first.
		assertTrue(bind instanceof BindWeixinDialog);
		bind.findViewById(R.id.btn_bind_wechat).performClick();
		ShadowLooper.idleMainLooper();
		// Binding shows a progress dialog while the WeChat login runs.
		assertEquals("登录中,请稍候", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_progress_info));
	}

	@Test
	public void grabWithTooFewNbOffersTheWalls() {
		// 王大锤 has 2 NB, the round costs 15
		StartActivity s = screens.start("oWX_wang").get();
		page(s, 2).findViewById(R.id.btn_ms_grab).performClick();
		Dialog cash = ShadowDialog.getLatestDialog();
		// Too little NB shows CashNotEnoughDialog; its news-wall button closes it and opens
		// NbBonusWallActivity.
		assertTrue(cash instanceof CashNotEnoughDialog);
		cash.findViewById(R.id.btn_cash_news_wall).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(cash.isShowing());
		assertEquals(NbBonusWallActivity.class.getName(), started(s));
	}
}
