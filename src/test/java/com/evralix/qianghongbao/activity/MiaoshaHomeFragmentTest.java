/*
 * Drives the flash-sale home inside StartActivity: rounds fill a header of cells and a ViewPager
 * of pages, selecting a page sets the countdown, and the header snaps to a cell on release. page
 * selects a page, idles the looper and finds its fragment in the home fragment's child manager by
 * FragmentPagerAdapter's "android:switcher:<pager id>:<index>" tag. countdown joins the hours and
 * minutes fields.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.activity.Screens.started;
import static com.evralix.qianghongbao.activity.Screens.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.evralix.qianghongbao.R;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class MiaoshaHomeFragmentTest {

	@Rule
	public Screens screens = new Screens();

	static ViewGroup header(StartActivity start) {
		return (ViewGroup) start.findViewById(R.id.ll_ms_main_head);
	}

	/** Selects page i and returns its fragment's view. */
	static View page(StartActivity start, int i) {
		ViewPager vp = (ViewPager) start.findViewById(R.id.vp_ms_main);
		vp.setCurrentItem(i);
		ShadowLooper.idleMainLooper();
		Fragment home = start.getSupportFragmentManager().findFragmentById(R.id.main_content);
		return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_ms_main + ":" + i).getView();
	}

	private static String countdown(StartActivity s) {
		return text(s.findViewById(R.id.ll_chronoscope), R.id.tv_ms_main_hours) + ":" + text(s.findViewById(R.id.ll_chronoscope), R.id.tv_ms_main_mins);
	}

	@Test
	public void roundsFillHeaderAndPagesAndTheNextRoundIsCountedDown() {
		StartActivity s = screens.start("").get();
		ViewPager vp = (ViewPager) s.findViewById(R.id.vp_ms_main);
		View chrono = s.findViewById(R.id.ll_chronoscope);
		assertEquals(5, vp.getAdapter().getCount());
		// Five rounds and the four pads.
		assertEquals(9, header(s).getChildCount());
		// two pads each side: an empty cell and a label
		assertEquals("", text(header(s).getChildAt(0), R.id.tv_ms_head_status));
		assertEquals("惊喜连连", text(header(s).getChildAt(1), R.id.tv_ms_head_status));
		assertEquals("即将揭晓", text(header(s).getChildAt(7), R.id.tv_ms_head_status));
		assertEquals("VIP2专场", text(header(s).getChildAt(5), R.id.tv_ms_head_status));

		// rounds 501 and 502 ended: 503, already running, is selected and its start is past
		assertEquals(2, vp.getCurrentItem());
		// A round whose start has passed counts down no further and shows 00:00.
		assertEquals("00:00", countdown(s));
		assertEquals(View.VISIBLE, chrono.getVisibility());

		// round 504 starts in 55 minutes
		page(s, 3);
		// 55 minutes minus the seconds already elapsed leaves 54 whole minutes.
		assertEquals("00:54", countdown(s));
		assertEquals(View.VISIBLE, chrono.getVisibility());
		page(s, 0);
		// The ended round 501 has no countdown, so the timer is hidden.
		assertEquals(View.GONE, chrono.getVisibility());

		// a drag released past half a cell snaps to the next one (once the header's own scrolls are over)
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		HorizontalScrollView hsv = (HorizontalScrollView) s.findViewById(R.id.hsv_ms_main);
		// Five cells span the screen width, so one step is a fifth of it.
		int step = s.getResources().getDisplayMetrics().widthPixels / 5;
		// Three and a half steps plus 2 px is past the middle between cells 3 and 4, so the snap
		// goes to 4.
		hsv.scrollTo(3 * step + step / 2 + 2, 0);
		header(s).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// 300 ms of looper time lets the smooth scroll and the selection it triggers finish.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(4, vp.getCurrentItem());

		s.findViewById(R.id.btn_ms_lmgroup).performClick();
		assertEquals(LMGroupActivity.class.getName(), started(s));
	}

	@Test
	public void theCountdownEndLetsTheRoundBeGrabbed() throws InterruptedException {
		// round 505 starts 12 seconds after seeding (a first start in a run takes seconds); back
		// from another tab, its page is opened while the rounds load (the stand-in answers under
		// its lock), then shown again once they are in
		StartActivity s = screens.tab("oWX_li", R.id.rb_post, R.id.ptr_yysc_user_posts).get();
		// Holding Backend's lock blocks its reply, so the tab is shown and page 4 selected before
		// any round is loaded.
		synchronized (Backend.class) {
			s.findViewById(R.id.rb_seckill).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			((ViewPager) s.findViewById(R.id.vp_ms_main)).setCurrentItem(4);
		}
		Backend.idleUntil(() -> header(s).getChildCount() > 0, 5000);
		View soon = page(s, 4);
		assertEquals("即将开始", text(soon, R.id.btn_ms_grab));
		// the seconds counted down pass on the real clock, then on the looper's, where the countdown ends
		long left = Long.parseLong(text(s, R.id.tv_ms_main_secs)) + 1;
		Thread.sleep(left * 1000);
		// Both clocks move: the real one for times read from the system clock, the looper's for
		// the posted countdown ticks.
		ShadowLooper.idleMainLooper(left, TimeUnit.SECONDS);
		assertEquals("马上抢", text(soon, R.id.btn_ms_grab));
	}
}
