/*
 * Drives LMGroupActivity, the list of group packets, with the Backend test server's data. open
 * stores the user's open id in preferences and Config before the screen starts and, when bound,
 * waits for the first five rows. envelope taps a row's envelope and, for a claim, presses the open
 * button and waits for the dialog that follows. The tests cover paging older history above, claim
 * results, the 10-second poll, too few NB, unbound and failed queries, and the prize description
 * dialog.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.activity.Screens.started;
import static com.evralix.qianghongbao.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class LMGroupActivityTest {

	@Rule
	public Screens screens = new Screens();

	private PullToRefreshListView ptr;
	private ListView list;

	/** The group page of user openId ("" unbound), its first history reply in when bound. */
	private LMGroupActivity open(String openId) {
		QianghongbaoApp.getInstance().getSharedPreferences().edit().putString("lm_login_wx_open_id", openId).commit();
		Config.getInstance().user_wx_openid = openId;
		LMGroupActivity a = screens.open(LMGroupActivity.class, null).get();
		ptr = (PullToRefreshListView) a.findViewById(R.id.expandable_list);
		list = ptr.getRefreshableView();
		// An unbound user gets no rows, so there is nothing to wait for.
		if (!openId.isEmpty()) {
			Backend.idleUntil(() -> list.getCount() == 5, 5000);
		}
		return a;
	}

	private String rowText(int i, int id) {
		return text(list.getAdapter().getView(i, null, list), id);
	}

	/** Taps the envelope of row i and returns the dialog it shows (after the claim, if one is sent). */
	private Dialog envelope(int i, boolean claim) {
		list.getAdapter().getView(i, null, list).findViewById(R.id.img_group_lm_bg).performClick();
		ShadowLooper.idleMainLooper();
		if (claim) {
			final Dialog open = ShadowDialog.getLatestDialog();
			assertTrue(open instanceof GroupLMOpenDialog);
			open.findViewById(R.id.btn_lm_open).performClick();
			// The claim reply replaces the open dialog with a result dialog, so waiting for a
			// different latest dialog waits for the reply.
			Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != open, 5000);
			assertFalse(open.isShowing());
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void historyPagesGoOnTopAndRowsShowTheClaims() {
		LMGroupActivity a = open("oWX_li");
		assertTrue(Screens.sent().contains("https://api.example/hongbao.jsp"));
		// the newest five, oldest on top: 105 (ended, nobody claimed) .. 109 (running)
		assertEquals("查看大家的手气", rowText(0, R.id.tv_query_all_luck));
		assertTrue(rowText(4, R.id.tv_query_all_luck).matches("\\d\\d:\\d\\d结束"));
		// Long names are cut and end with "...".
		assertEquals("欢乐的小牛牛爱...领取了红包1.20元", rowText(4, R.id.tv_detail_fast));
		assertEquals("快手小刘领取了红包3.00元", rowText(1, R.id.tv_detail_fast));
		assertEquals("我领取了红包2.10元", rowText(2, R.id.tv_detail_my));
		assertTrue(text(a, R.id.tv_next_group_lm).matches("下一大波红包\\d\\d:\\d\\d开抢"));

		// a pull loads the older ones above: 101 is now on top
		ptr.setRefreshing();
		// Four older packets, 101 to 104, are added above the five, giving nine rows with the
		// former row 4 now at 8.
		Backend.idleUntil(() -> list.getCount() == 9, 5000);
		assertEquals("晚到的阿强领取了红包1.10元", rowText(0, R.id.tv_detail_lucky));
		assertEquals("欢乐的小牛牛爱...领取了红包1.20元", rowText(8, R.id.tv_detail_fast));

		View ended = list.getAdapter().getView(0, null, list);
		ended.findViewById(R.id.tv_query_all_luck).performClick();
		assertEquals(101, shadowOf(a).getNextStartedActivity().getIntExtra("LM_ID", 0));
		// that row recycled for the running 109: its end time opens nothing
		list.getAdapter().getView(8, ended, list).findViewById(R.id.tv_query_all_luck).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		// opened again: the newest five replace the rows, none shown twice
		a.onNewIntent(new Intent());
		Backend.idleUntil(() -> list.getCount() == 5, 5000);
		assertEquals("查看大家的手气", rowText(0, R.id.tv_query_all_luck));
	}

	@Test
	public void envelopesShowTheClaimAndThePollUpdatesTheNewest() throws Exception {
		open("oWX_li");
		// 107: already claimed, shown without a request
		assertEquals("恭喜您抢到 2.10 元", text(envelope(2, false), R.id.tv_lm_result));
		// 108 has ended: missed
		assertEquals("手慢了，红包已被抢完", text(envelope(3, true), R.id.tv_lm_result));
		// 109: (500 - 210) / 3 left
		assertEquals("恭喜您抢到 0.96 元", text(envelope(4, true), R.id.tv_lm_result));

		// the 10 s poll replaces the newest row in place
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		Backend.idleUntil(() -> "我领取了红包0.96元".equals(rowText(4, R.id.tv_detail_my)), 5000);
		assertEquals(5, list.getCount());

		// a newer packet is appended below
		@SuppressWarnings("unchecked")
		List<JSONObject> packets = (List<JSONObject>) field("packets");
		packets.add(new JSONObject().put("id", 110).put("title", "大波红包 No.110").put("nb", 5).put("pool", 500)
				.put("count", 5).put("claims", new JSONArray()).put("hb_point", System.currentTimeMillis()));
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		Backend.idleUntil(() -> list.getCount() == 6, 5000);
		assertEquals("大波红包 No.110", text(envelope(5, false), R.id.tv_lm_open_title));
	}

	private static Object field(String name) throws Exception {
		// getDeclaredField reaches the private static field; setAccessible lifts the access check
		// and get(null) reads it as static.
		java.lang.reflect.Field f = Backend.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void tooFewNbOffersVipAndSharing() {
		// 王大锤 has 2 NB, a packet costs 5
		LMGroupActivity a = open("oWX_wang");
		// Claiming with too little NB shows NbNotEnoughDialog instead of a result.
		Dialog nb = envelope(4, true);
		assertTrue(nb instanceof NbNotEnoughDialog);
		nb.findViewById(R.id.btn_nb_upgrade_vip).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(VIPHomeActivity.class.getName(), started(a));
		// A second claim brings the dialog back for the other button.
		envelope(4, true).findViewById(R.id.btn_nb_invite_friends).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareToDialog);
	}

	@Test
	public void anUnboundReplyOnlyEndsTheRefresh() throws Exception {
		long mark = System.currentTimeMillis();
		LMGroupActivity a = open("");
		// lastAnswered at or after the mark shows this test's query was answered, not an earlier
		// one.
		Backend.idleUntil(() -> Backend.lastAnswered() >= mark, 5000);
		// The pause and idle let the reply's callback run before the empty list is checked.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getCount());
		assertEquals("下拉加载数据", text(a, R.id.tv_next_group_lm));
		// Child 0 is the pull header; GONE means the refresh was ended.
		assertEquals(View.GONE, ptr.getChildAt(0).getVisibility());
	}

	@Test
	public void aFailedQueryEndsTheRefresh() {
		// Port 1 on loopback refuses the connection, so the query fails and a toast appears.
		System.setProperty("qianghongbao.server", "http://127.0.0.1:1");
		open("");
		Backend.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		assertEquals(View.GONE, ptr.getChildAt(0).getVisibility());
	}

	@Test
	public void prizeDescriptionUpgradesOrCloses() {
		LMGroupActivity a = open("oWX_li");
		list.getAdapter().getView(4, null, list).findViewById(R.id.ll_detail_best).performClick();
		Dialog prize = ShadowDialog.getLatestDialog();
		assertTrue(prize instanceof PrizeDescDialog);
		// The dialog buttons react to an ACTION_UP touch, so release sends one instead of a click.
		release(prize, R.id.btn_close_prize_desc);
		assertFalse(prize.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// 106 was all taken: its lucky line
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_detail_lucky).performClick();
		prize = ShadowDialog.getLatestDialog();
		release(prize, R.id.btn_upgrade_vip);
		ShadowLooper.idleMainLooper();
		assertFalse(prize.isShowing());
		assertEquals(VIPHomeActivity.class.getName(), started(a));
	}

	private static void release(Dialog d, int id) {
		// One ACTION_UP at (0, 0) with zero times and meta state; no ACTION_DOWN precedes it.
		d.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
