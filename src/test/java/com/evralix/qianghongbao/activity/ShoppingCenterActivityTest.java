/*
 * Drives the shop flow through Screens. A bound user's account tab opens the shop, whose buttons
 * lead to an order that then appears in the records list, to the mall tab of StartActivity and,
 * through the cash-not-enough dialog, to the bonus wall. A second test orders item 9 with no bound
 * user and expects a refusal. Started intents are only recorded, so each next screen is built from
 * its intent with screens.open or delivered with newIntent.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.activity.Screens.started;
import static com.evralix.qianghongbao.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evralix.qianghongbao.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCenterActivityTest {

	@Rule
	public Screens screens = new Screens();

	@Test
	public void shopShowsBalancesOrdersAndOpensMallAndWalls() {
		ActivityController<StartActivity> start = screens.tab("oWX_li", R.id.rb_account, R.id.ll_account_withdraw);
		start.get().findViewById(R.id.ll_account_withdraw).performClick();
		// The click only records an intent; opening the shop from that intent is what runs
		// ShoppingCenterActivity.
		ShoppingCenterActivity shop = screens.open(ShoppingCenterActivity.class,
				shadowOf(start.get()).getNextStartedActivity()).get();
		// Both balances come from the Backend data seeded for this user.
		assertEquals("5.20", text(shop, R.id.tv_shopping_cash));
		assertEquals("30", text(shop, R.id.tv_shopping_nb));

		shop.findViewById(R.id.btn_shopping_transfer).performClick();
		// With a default of 0, a missing extra fails the assertion instead of passing it.
		assertEquals(9, shadowOf(shop).getNextStartedActivity().getIntExtra("SHOP_ITEM_INDEX", 0));
		shop.findViewById(R.id.btn_shopping_nb).performClick();
		final OrderingActivity order = screens.open(OrderingActivity.class, shadowOf(shop).getNextStartedActivity()).get();
		assertEquals("兑换牛币", text(order, R.id.tv_ordering_item));
		order.findViewById(R.id.btn_ordering_submit).performClick();
		// The screen finishes only after the submit gets its reply, hence the wait.
		Backend.idleUntil(order::isFinishing, 5000);
		assertEquals("订单已提交,请等待处理", ShadowToast.getTextOfLatestToast());
		// the order of item 7 is now the newest of the user's records
		final ListView records = (ListView) screens.open(NiuNiuAccountRecordsActivity.class, null).get()
				.findViewById(R.id.lv_records);
		// Waits for both rows to load before reading position 0.
		Backend.idleUntil(() -> records.getCount() == 2, 5000);
		assertTrue(records.getItemAtPosition(0).toString().contains("兑换牛币 订单已提交"));

		shop.findViewById(R.id.btn_shopping_yysc).performClick();
		// The mall button targets StartActivity, which is already open, so its intent is delivered
		// through newIntent and the looper is idled so the tab switch runs.
		start.newIntent(shadowOf(shop).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		assertTrue(((RadioButton) start.get().findViewById(R.id.rb_onemall)).isChecked());
		assertTrue(start.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof YyscMainFragment);

		shop.findViewById(R.id.tv_shopping_not_enough).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CashNotEnoughDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cash_news_wall).performClick();
		// Idling lets anything the dialog click posted run before the started activity is read.
		ShadowLooper.idleMainLooper();
		assertEquals(NbBonusWallActivity.class.getName(), started(shop));

		// Back on the shop finishes it, unlike back on StartActivity.
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shop.isFinishing());
	}

	@Test
	public void aRefusedOrderToastsAndStays() {
		// Opened directly with item 9 while no openid is bound; this is the case the refusal toast
		// covers.
		Intent intent = new Intent().putExtra("SHOP_ITEM_INDEX", 9);
		final OrderingActivity order = screens.open(OrderingActivity.class, intent).get();
		assertEquals("提现到微信", text(order, R.id.tv_ordering_item));
		order.findViewById(R.id.btn_ordering_submit).performClick();
		Backend.idleUntil(() -> "请先绑定微信".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The refusal does not finish the screen.
		assertFalse(order.isFinishing());
	}
}
