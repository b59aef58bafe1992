/*
 * Checks the account tab of StartActivity for a bound user: the figures from the register reply,
 * the screen each row opens, the suspended mark, and the invite code flow with its reward, repeat
 * refusal and network error.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.activity.Screens.started;
import static com.evralix.qianghongbao.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.evralix.qianghongbao.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class NiuNiuAccountFragmentTest {

	@Rule
	public Screens screens = new Screens();

	private StartActivity account(String openId) {
		return screens.tab(openId, R.id.rb_account, R.id.tv_account_balance).get();
	}

	@Test
	public void accountShowsTheRegisterReplyAndEachRowOpensItsScreen() {
		StartActivity a = account("oWX_li");
		assertEquals("5.20", text(a, R.id.tv_account_balance));
		assertEquals("30", text(a, R.id.tv_account_nb));
		assertEquals("20", text(a, R.id.tv_vip_days));
		assertEquals(View.GONE, a.findViewById(R.id.tv_account_invalid).getVisibility());

		// rows and pages pair by index: clicking rows[i] must start pages[i], so both arrays
		// change together.
		int[] rows = {R.id.ll_account_info, R.id.img_vip_status, R.id.btn_account_lmgroup, R.id.ll_account_cash,
				R.id.ll_account_nb, R.id.ll_account_withdraw, R.id.ll_record_onemall, R.id.ll_record_seckill, R.id.ll_account_news};
		Class<?>[] pages = {VIPHomeActivity.class, VIPHomeActivity.class, LMGroupActivity.class, NiuNiuAccountRecordsActivity.class,
				NiuNiuAccountRecordsActivity.class, ShoppingCenterActivity.class, YyscAccountActivity.class, MiaoshaMineActivity.class,
				NbBonusWallActivity.class};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			// Each click is checked before the next, so one started activity cannot be taken for
			// another.
			assertEquals(pages[i].getName(), started(a));
		}
		a.findViewById(R.id.tv_info_to_detail).performClick();
		// The notice detail opens its link as the intent's data, not as an extra.
		assertEquals("http://notice.example/news/1.html", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.ll_account_invite).performClick();
		// Invite does not start a screen; it shows the share dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareToDialog);
	}

	@Test
	public void aSuspendedUserSeesTheInvalidMark() {
		StartActivity a = account("oWX_zhao");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_account_invalid).getVisibility());
	}

	/** Opens the invite code dialog, enters code and submits it. */
	private static void submitInviteCode(StartActivity a, String code) {
		// Toasts are cleared first so a toast from an earlier submit cannot satisfy the wait.
		ShadowToast.reset();
		a.findViewById(R.id.ll_account_fresher).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.et_invite_code)).setText(code);
		input.findViewById(R.id.btn_invite_submit).performClick();
	}

	@Test
	public void anInviteCodeIsRewardedOnceAndANetworkErrorToasts() {
		final StartActivity a = account("oWX_li");
		submitInviteCode(a, "LM1002");
		Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof InviteOkDialog, 5000);
		assertEquals("1.00", text(ShadowDialog.getLatestDialog(), R.id.txt_money_get));

		submitInviteCode(a, "LM1002");
		// The same code a second time is refused with a toast instead of a reward.
		Backend.idleUntil(() -> "您已经使用过邀请码了".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// Port 9 on loopback refuses connections, so the third submit fails with the server error
		// toast.
		System.setProperty("qianghongbao.server", "http://127.0.0.1:9");
		submitInviteCode(a, "LM1003");
		Backend.idleUntil(() -> a.getString(R.string.error_network_server_error).equals(ShadowToast.getTextOfLatestToast()), 5000);
		// After the error the input dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
