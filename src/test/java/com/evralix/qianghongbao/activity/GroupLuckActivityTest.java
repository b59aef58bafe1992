/*
 * Drives GroupLuckActivity, the claim list of one packet, against the Backend test server through
 * the Screens rule. open passes the packet id and title as extras and keeps the pull-to-refresh
 * view and its list. row inflates a fresh row from the adapter, and badge reads which drawable
 * resource the badge image was created from. The tests check the first page and its badges, that a
 * reply for another packet leaves the list untouched, and that a failed load ends the refresh.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evralix.qianghongbao.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class GroupLuckActivityTest {

	@Rule
	public Screens screens = new Screens();

	private GroupLuckActivity a;
	private PullToRefreshListView ptr;
	private ListView list;

	private void open(int lmId) {
		Intent intent = new Intent().putExtra("LM_ID", lmId).putExtra("LM_TITLE", "大波红包 No." + lmId);
		a = screens.open(GroupLuckActivity.class, intent).get();
		ptr = (PullToRefreshListView) a.findViewById(R.id.ptr_group_luck_list);
		list = ptr.getRefreshableView();
	}

	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private int badge(int i) {
		return shadowOf(((ImageView) row(i).findViewById(R.id.img_luck_type)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void claimsOfThePacketLoadByCursorWithTheirBadges() {
		open(101);
		// Child 2 of the pull-to-refresh view is treated as the loading footer: visible while a
		// load is pending, GONE once it ends.
		final View footer = ptr.getChildAt(2);
		Backend.idleUntil(() -> list.getCount() == 5 && footer.getVisibility() == View.GONE, 5000);
		assertEquals("路人甲", text(row(0), R.id.tv_luck_user_name));
		assertEquals("2.60元", text(row(0), R.id.tv_luck_money));
		// first fast, most best, last lucky; the VIP mark above type 1
		assertEquals(R.drawable.img_luck_fast, badge(0));
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.img_luck_user_vip).getVisibility());
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.img_luck_type).getVisibility());
		assertEquals(R.drawable.img_luck_best, badge(2));
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.img_luck_user_vip).getVisibility());
		assertEquals(R.drawable.img_luck_lucky, badge(4));

		// the next page starts after the five shown: nothing is added twice
		ptr.setRefreshing(true);
		assertEquals(View.VISIBLE, footer.getVisibility());
		Backend.idleUntil(() -> footer.getVisibility() == View.GONE, 5000);
		assertEquals(5, list.getCount());

		a.findViewById(R.id.btn_page_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aReplyForAnotherPacketIsIgnored() throws Exception {
		// Queues a canned reply naming packet 102 while the screen asks for 101; the counter tells
		// when it has been served.
		AtomicInteger answered = screens.answer(200, "{\"result\":1,\"hongbao_id\":102,\"callback\":\"1\",\"data\":"
				+ "[{\"user_name\":\"快手小刘\",\"money\":200,\"type\":1}]}");
		open(101);
		Backend.idleUntil(() -> answered.get() == 1, 5000);
		// The sleep and idle let any posted callback run, so the zero count shows the reply was
		// dropped, not merely late.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, ptr.getChildAt(2).getVisibility());
	}

	@Test
	public void aFailedLoadEndsTheRefresh() {
		// Nothing listens on port 1 of the loopback address, so the request fails with a
		// connection error.
		System.setProperty("qianghongbao.server", "http://127.0.0.1:1");
		open(101);
		Backend.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		assertEquals(a.getString(R.string.error_network_server_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ptr.getChildAt(2).getVisibility());
	}
}
