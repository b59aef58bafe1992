package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class NiuNiuAccountFragmentTest {

	/** StartActivity of the bound user openId, its register reply in, on the tab goToAccount opens. */
	static ActivityController<StartActivity> account(final String openId) {
		Backend.start();
		Backend.reset();
		Config.getInstance().user_wx_openid = "";
		QianghongbaoApp.getInstance().getSharedPreferences().edit().putString("lm_login_wx_open_id", openId).commit();
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		Backend.idleUntil(() -> Config.getInstance().user_wx_openid.equals(openId), 5000);
		shadowOf(c.get()).clearNextStartedActivities();
		c.get().goToAccount(null);
		Intent tab = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(R.id.rb_account, tab.getIntExtra("new_tab", 0));
		c.newIntent(tab);
		ShadowLooper.idleMainLooper();
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks view id of a and returns the class name of the activity it starts. */
	static String opened(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void accountShowsTheRegisterReplyAndEachRowOpensItsScreen() {
		StartActivity a = account("oWX_li").get();
		assertEquals("5.20", text(a, R.id.tv_account_balance));
		assertEquals("30", text(a, R.id.tv_account_nb));
		assertEquals("20", text(a, R.id.tv_vip_days));
		assertEquals(View.GONE, a.findViewById(R.id.tv_account_invalid).getVisibility());

		int[] rows = {R.id.ll_account_info, R.id.img_vip_status, R.id.btn_account_lmgroup, R.id.ll_account_cash,
				R.id.ll_account_nb, R.id.ll_account_withdraw, R.id.ll_record_onemall, R.id.ll_record_seckill, R.id.ll_account_news};
		Class<?>[] screens = {VIPHomeActivity.class, VIPHomeActivity.class, LMGroupActivity.class, NiuNiuAccountRecordsActivity.class,
				NiuNiuAccountRecordsActivity.class, ShoppingCenterActivity.class, YyscAccountActivity.class, MiaoshaMineActivity.class,
				NbBonusWallActivity.class};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), opened(a, rows[i]));
		}
		a.findViewById(R.id.tv_info_to_detail).performClick();
		assertEquals("http://notice.example/news/1.html", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.ll_account_invite).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareToDialog);
	}

	@Test
	public void aSuspendedUserSeesTheInvalidMark() {
		StartActivity a = account("oWX_zhao").get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_account_invalid).getVisibility());
	}

	/** Opens the invite code dialog, enters code and submits it. */
	private static void submitInviteCode(StartActivity a, String code) {
		ShadowToast.reset();
		a.findViewById(R.id.ll_account_fresher).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.et_invite_code)).setText(code);
		input.findViewById(R.id.btn_invite_submit).performClick();
	}

	@Test
	public void anInviteCodeIsRewardedOnceAndANetworkErrorToasts() {
		final StartActivity a = account("oWX_li").get();
		submitInviteCode(a, "LM1002");
		Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof InviteOkDialog, 5000);
		assertEquals("1.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_money_get)).getText().toString());

		submitInviteCode(a, "LM1002");
		Backend.idleUntil(() -> "您已经使用过邀请码了".equals(ShadowToast.getTextOfLatestToast()), 5000);

		String server = System.getProperty("qianghongbao.server");
		System.setProperty("qianghongbao.server", "http://127.0.0.1:9");
		try {
			submitInviteCode(a, "LM1003");
			Backend.idleUntil(() -> a.getString(R.string.error_network_server_error).equals(ShadowToast.getTextOfLatestToast()), 5000);
		} finally {
			System.setProperty("qianghongbao.server", server);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
