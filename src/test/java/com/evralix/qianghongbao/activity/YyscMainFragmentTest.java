/*
 * Tests the mall tab of StartActivity. The four seeded goods render with status, name, sold count
 * and progress, and both rows and their join buttons open the detail screen with the product.
 * Every resume reloads the list, and a failure that arrives after the screen has closed is
 * ignored. openMall opens the tab as a bound user and waits for all four rows.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.YyscProductBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class YyscMainFragmentTest {

	@Rule
	public Screens screens = new Screens();

	private ActivityController<StartActivity> c;
	private ListView list;

	@Before
	public void openMall() {
		c = screens.tab("oWX_li", R.id.rb_onemall, R.id.ptr_yysc_main_list);
		list = ((PullToRefreshListView) c.get().findViewById(R.id.ptr_yysc_main_list)).getRefreshableView();
		// Four goods come from the Backend seed; the later tests compare against this count.
		Backend.idleUntil(() -> list.getAdapter().getCount() == 4, 5000);
	}

	@Test
	public void goodsShowAndOpenTheirDetail() {
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("进行中", text(row, R.id.tv_yysc_goods_status));
		assertEquals("[12期]小米手环", text(row, R.id.tv_yysc_goods_name));
		assertEquals("37", text(row, R.id.tv_yysc_goods_sold));
		assertEquals("24%", text(row, R.id.tv_yysc_goods_progress));
		assertEquals("开奖中", text(list.getAdapter().getView(1, null, list), R.id.tv_yysc_goods_status));
		// The goods request went to the address the app logged.
		assertTrue(Screens.sent().contains("https://shop.example/yiyuan.jsp"));

		row.performClick();
		Intent detail = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(YyscGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The product reaches the detail screen as a parcelable YyscProductBean.
		YyscProductBean bean = detail.getParcelableExtra("yysc_product");
		assertEquals("小米手环", bean.getmGoodsName());
		assertEquals(12, bean.getmRound());

		// Row 2's join button opens the same detail screen with that row's product.
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_yysc_join_event).performClick();
		bean = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra("yysc_product");
		assertEquals("蓝牙耳机", bean.getmGoodsName());
	}

	@Test
	public void everyResumeLoadsTheGoodsAgain() {
		final View refreshLabel = ((PullToRefreshListView) c.get().findViewById(R.id.ptr_yysc_main_list)).getChildAt(0);
		assertEquals(View.GONE, refreshLabel.getVisibility());
		c.pause().resume();
		// The header is visible right after resume, so the reload starts inside onResume; it hides
		// once the goods are in.
		assertEquals(View.VISIBLE, refreshLabel.getVisibility());
		Backend.idleUntil(() -> refreshLabel.getVisibility() == View.GONE, 5000);
		assertEquals(4, list.getAdapter().getCount());

		// a failed load ends the refresh too and keeps the goods
		System.setProperty("qianghongbao.server", "http://127.0.0.1:1");
		c.pause().resume();
		Backend.idleUntil(() -> refreshLabel.getVisibility() == View.GONE, 5000);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void aFailureAfterTheScreenClosedIsDropped() throws Exception {
		// Every request now gets a 500 with no body.
		AtomicInteger answered = screens.answer(500, "");
		c.pause().resume();
		// the register on resume and the goods fail; the screen closes before their answers are handled
		for (int i = 0; i < 500 && answered.get() < 2; i++) {
			Thread.sleep(10);
		}
		// A short extra wait lets the failed replies come back before the screen closes.
		Thread.sleep(200);
		c.close();
		// Runs whatever the failures queued on the main thread after close; none of it may log
		// onErrorResponse under the YYSC-Main tag.
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowLog.getLogsForTag("[YYSC-Main]").stream().anyMatch(l -> l.msg.startsWith("onErrorResponse")));
	}
}
