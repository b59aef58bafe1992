package com.evralix.qianghongbao.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.BindWeixinDialog;
import com.evralix.qianghongbao.activity.LMGroupActivity;
import com.evralix.qianghongbao.activity.Screens;
import com.evralix.qianghongbao.activity.StartActivity;
import com.evralix.qianghongbao.util.Config;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/** WeChat login: LMGroupActivity's gate, the bind dialog and WeChat's reply to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Rule
	public Screens screens = new Screens();

	private SharedPreferences prefs;
	private ActivityController<LMGroupActivity> group;

	@Before
	public void openGroupUnbound() {
		prefs = QianghongbaoApp.getInstance().getSharedPreferences();
		openGroup();
	}

	private void openGroup() {
		if (group != null) {
			group.close();
		}
		group = screens.open(LMGroupActivity.class, null);
	}

	/** WeChat answers the login request: it starts WXEntryActivity with its reply. */
	private static void reply(int errCode, String code) {
		Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, WXAPIFactory.COMMAND_SEND_AUTH)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode).putExtra(WXAPIFactory.EXTRA_AUTH_CODE, code)
				.putExtra(WXAPIFactory.EXTRA_AUTH_STATE, "app_auth_state");
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
		Backend.idleUntil(entry::isFinishing, 5000);
	}

	@Test
	public void bindThenWeChatReplyLogsInAndReloadsGroup() {
		Dialog bind = ShadowDialog.getLatestDialog();
		assertTrue(bind instanceof BindWeixinDialog && bind.isShowing());
		BaseReq before = WXAPIFactory.getLastReq();
		bind.findViewById(R.id.btn_bind_wechat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(before, WXAPIFactory.getLastReq());
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.getLastReq()).scope);
		assertFalse(bind.isShowing());
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		assertEquals("登录中,请稍候", Screens.text(progress, R.id.tv_progress_info));

		reply(BaseResp.ERR_OK, "code_li");
		assertEquals("oWX_li", prefs.getString("lm_login_wx_open_id", ""));
		assertEquals("oWX_li", Config.getInstance().user_wx_openid);
		assertFalse(progress.isShowing());
		assertFalse(group.get().isFinishing());
		final ListView list = ((PullToRefreshListView) group.get().findViewById(R.id.expandable_list)).getRefreshableView();
		Backend.idleUntil(() -> list.getAdapter().getCount() == 5, 5000);

		StartActivity start = screens.open(StartActivity.class, null).get();
		start.findViewById(R.id.rb_onemall).performClick();
		assertTrue(((RadioButton) start.findViewById(R.id.rb_onemall)).isChecked());
	}

	@Test
	public void cancelledFailedOrClosedLoginClosesGroup() {
		reply(BaseResp.ERR_USER_CANCEL, null);
		assertEquals("微信登录取消", ShadowToast.getTextOfLatestToast());
		assertTrue(group.get().isFinishing());

		openGroup();
		reply(BaseResp.ERR_OK, "code_nobody");
		assertEquals("微信登录失败,请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(group.get().isFinishing());
		assertEquals("", prefs.getString("lm_login_wx_open_id", ""));

		openGroup();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_close_dialog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(group.get().isFinishing());
	}
}
