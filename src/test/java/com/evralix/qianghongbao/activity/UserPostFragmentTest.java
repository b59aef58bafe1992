/*
 * Tests the user posts tab of StartActivity. A pull up loads the next page by cursor and a pull
 * down reloads the first page. The seckill button switches type, and that choice survives leaving
 * and re-entering the tab. A failed reload keeps the posts, while an empty page clears them. Each
 * test starts from the first page recorded in openPosts; contents and drag are static so other
 * tests can reuse them to read rows and make pull gestures.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class UserPostFragmentTest {

	static List<String> contents(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter, so this reads every item, not only the ones
			// on screen.
			out.add(Screens.text(list.getAdapter().getView(i, null, list), R.id.tv_yysc_post_content));
		}
		return out;
	}

	/** A finger drag over the list from y to y + dy. */
	static void drag(ListView list, float y, float dy) {
		// DOWN, MOVE and UP share one down time, 50 ms apart, at x 50. A negative dy drags up:
		// drag(list, 300, -200) moves from 300 to 100.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	@Rule
	public Screens screens = new Screens();

	private ActivityController<StartActivity> c;
	private ListView list;
	private List<String> firstPage;

	@Before
	public void openPosts() {
		// The bound user opens the posts tab, and the first page is recorded for later comparison.
		c = screens.tab("oWX_li", R.id.rb_post, R.id.ptr_yysc_user_posts);
		list = ((PullToRefreshListView) c.get().findViewById(R.id.ptr_yysc_user_posts)).getRefreshableView();
		Backend.idleUntil(() -> list.getAdapter().getCount() > 0, 5000);
		firstPage = contents(list);
	}

	private void pullUp() {
		// Scrolls to the last row and waits until it is visible, since the pull up should load
		// more only at the end.
		list.setSelection(list.getCount() - 1);
		Backend.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1, 5000);
		drag(list, 300, -200);
	}

	@Test
	public void pagesByCursorReloadsAndSwitchesType() {
		// The first page has 5 posts; the next page adds 2 new ones, so paging continues after the
		// last post instead of repeating posts.
		assertEquals(5, firstPage.size());
		pullUp();
		Backend.idleUntil(() -> list.getAdapter().getCount() > 5, 5000);
		List<String> all = contents(list);
		assertEquals(firstPage, all.subList(0, 5));
		assertEquals(7, all.size());
		assertTrue(Collections.disjoint(firstPage, all.subList(5, 7)));

		list.setSelection(0);
		Backend.idleUntil(() -> list.getFirstVisiblePosition() == 0, 5000);
		// At the top, a drag down reloads and replaces the 7 rows with the first 5 again.
		drag(list, 100, 200);
		Backend.idleUntil(() -> list.getAdapter().getCount() == 5, 5000);
		assertEquals(firstPage, contents(list));

		c.get().findViewById(R.id.btn_post_seckill).performClick();
		Backend.idleUntil(() -> !contents(list).equals(firstPage), 5000);
		List<String> seckill = contents(list);
		// The seckill type holds 3 posts, none of which belong to the other type.
		assertEquals(3, seckill.size());
		assertTrue(Collections.disjoint(all, seckill));

		// back from another tab (once its rounds are in), switch and list still agree on 秒杀
		c.get().findViewById(R.id.rb_seckill).performClick();
		// Waits until the posts view is gone and the flash-sale header is filled, so the other tab
		// has fully loaded before switching back.
		Backend.idleUntil(() -> c.get().findViewById(R.id.ptr_yysc_user_posts) == null
				&& MiaoshaHomeFragmentTest.header(c.get()).getChildCount() > 0, 5000);
		c.get().findViewById(R.id.rb_post).performClick();
		Backend.idleUntil(() -> c.get().findViewById(R.id.ptr_yysc_user_posts) != null, 5000);
		ListView again = ((PullToRefreshListView) c.get().findViewById(R.id.ptr_yysc_user_posts)).getRefreshableView();
		Backend.idleUntil(() -> again.getAdapter().getCount() > 0, 5000);
		// The freshly built list still shows the seckill posts, and the button keeps its selected
		// color.
		assertEquals(seckill, contents(again));
		assertEquals(c.get().getResources().getColor(R.color.red_pressed),
				((TextView) c.get().findViewById(R.id.btn_post_seckill)).getCurrentTextColor());
	}

	@Test
	public void aFailedReloadKeepsThePostsAndEndsTheRefresh() throws Exception {
		// The pull-to-refresh header is the first child of the list's parent; the test expects it
		// to be GONE once a refresh ends.
		final View label = ((ViewGroup) list.getParent()).getChildAt(0);
		// Nothing answers on port 1, so the reload ends in an error response.
		System.setProperty("qianghongbao.server", "http://127.0.0.1:1");
		drag(list, 100, 200);
		Backend.idleUntil(() -> ShadowLog.getLogsForTag("[YYSC-Post]").stream()
				.anyMatch(l -> l.msg.startsWith("onErrorResponse")), 5000);
		assertEquals(firstPage, contents(list));
		assertEquals(View.GONE, label.getVisibility());

		// so a pull goes out again; a page without data clears the list and ends the refresh
		AtomicInteger answered = screens.answer(200, "{\"result\":1,\"callback\":\"\"}");
		drag(list, 100, 200);
		// Waits for exactly one answer and for the header to hide again, then expects the list to
		// be empty.
		Backend.idleUntil(() -> answered.get() == 1 && label.getVisibility() == View.GONE, 5000);
		assertEquals(0, list.getAdapter().getCount());
	}
}
