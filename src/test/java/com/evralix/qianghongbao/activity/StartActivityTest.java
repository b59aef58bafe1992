/*
 * Checks StartActivity under Robolectric with a fixed device identity. The first start of a
 * version opens the guide and stores an id hashed from IMEI, MAC and model, and later starts reuse
 * that id. Register failures toast a message that matches their cause. Gated tabs ask the user to
 * bind, and new_tab intents or goToAccount pick the tab. Back sends the app behind the launcher,
 * and the overlay opens its click URL only when one is set. device() runs inside the Screens rule,
 * after Backend and Config are reset.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Rule
	public Screens screens = new Screens();

	private Context app;

	@Before
	public void device() {
		// Cleared so the first test can see that the register reply fills it.
		Config.getInstance().chaping_url_click = "";
		app = RuntimeEnvironment.getApplication();
		// A fixed IMEI and MAC make the derived user id predictable; see the MD5 in the first
		// test.
		imei("861234567890123");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		// The MAC reaches the app only through the WifiManager's connection info.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private void imei(String imei) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	private SharedPreferences prefs() {
		return QianghongbaoApp.getInstance().getSharedPreferences();
	}

	@Test
	public void firstStartOfAVersionOpensTheGuideAndStoresTheIdALaterStartReadsIt() throws Exception {
		ActivityController<StartActivity> c = screens.start("");
		StartActivity first = c.get();
		// No earlier start has stored a version, so the guide is the activity started.
		assertEquals(GuideActivity.class.getName(), started(first));
		String text = "861234567890123#02:11:22:33:44:55#" + Build.MODEL;
		// The id is the MD5 of IMEI, MAC and Build.MODEL joined by '#', written as 32 lowercase
		// hex digits. %032x keeps leading zeros that BigInteger would drop: a digest starting 0x0a
		// gives "0a..." rather than "a...".
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		assertEquals(md5, prefs().getString("lucky_money_user_id", ""));
		assertFalse(prefs().getBoolean("lucky_money_first_time", true));
		assertEquals("1.0", prefs().getString("lucky_money_current_version", ""));
		// the register reply fills Config
		assertEquals("http://ad.example/chaping.html", Config.getInstance().chaping_url_click);

		// closed before it starts again (singleTask: one at a time)
		c.close();
		// With a different IMEI, a matching id proves the later start reads the stored id instead
		// of hashing again.
		imei("another device");
		StartActivity later = screens.start("").get();
		// No guide this time, because the first-time flag and version were stored above.
		assertNull(shadowOf(later).getNextStartedActivity());
		assertEquals(md5, prefs().getString("lucky_money_user_id", ""));
	}

	@Test
	public void registerErrorsToastTheirOwnMessage() throws Exception {
		// This socket listens but never accepts, so requests get no reply and end by timeout.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("qianghongbao.server", "http://127.0.0.1:" + silent.getLocalPort());
			assertToasts(R.string.error_network_timeout, R.string.error_network_server_error);
		}
		int closed;
		// Binding and then closing leaves a port with nothing listening, so the requests are
		// refused; the test expects the server-error message for this case.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("qianghongbao.server", "http://127.0.0.1:" + closed);
		// The other message must not appear, so each failure mode maps to exactly one message.
		assertToasts(R.string.error_network_server_error, R.string.error_network_timeout);
	}

	/** Register on create and on resume, and the flash-sale rounds, each toast the message. */
	private void assertToasts(int message, int other) {
		// Toasts from earlier screens would otherwise count toward the three awaited below.
		ShadowToast.reset();
		ActivityController<StartActivity> c = screens.open(StartActivity.class, null);
		// The 20000 limit leaves room for the timeout case, which is slower than a refused
		// connection.
		Backend.idleUntil(() -> ShadowToast.shownToastCount() == 3, 20000);
		assertTrue(ShadowToast.showedToast(app.getString(message)));
		assertFalse(ShadowToast.showedToast(app.getString(other)));
		// its rounds never came: stop its countdown ticks before another screen loads them
		c.close();
	}

	@Test
	public void gatedTabsNeedLoginAndNewTabOrGoToAccountPicksTheTab() {
		ActivityController<StartActivity> c = screens.start("");
		StartActivity a = c.get();
		// With no bound openid the post tab is refused: seckill stays checked and the bind dialog
		// appears.
		a.findViewById(R.id.rb_post).performClick();
		assertTrue(((RadioButton) a.findViewById(R.id.rb_seckill)).isChecked());
		assertTrue(ShadowDialog.getLatestDialog() instanceof BindWeixinDialog);
		assertTrue(shown(a) instanceof MiaoshaHomeFragment);

		// Binds by hand, giving both the stored preference and Config the openid.
		prefs().edit().putString("lm_login_wx_open_id", "oWX_li").commit();
		Config.getInstance().user_wx_openid = "oWX_li";
		// new_tab carries the id of the radio button to select; idling runs any work the intent
		// queued.
		c.newIntent(new Intent(a, StartActivity.class).putExtra("new_tab", R.id.rb_onemall));
		shadowOf(a.getMainLooper()).idle();
		assertTrue(((RadioButton) a.findViewById(R.id.rb_onemall)).isChecked());
		assertTrue(shown(a) instanceof YyscMainFragment);
		// goToAccount only records an intent; delivering it through newIntent is what switches to
		// the account tab.
		a.goToAccount(null);
		c.newIntent(shadowOf(a).getNextStartedActivity());
		shadowOf(a.getMainLooper()).idle();
		assertTrue(((RadioButton) a.findViewById(R.id.rb_account)).isChecked());
		assertTrue(shown(a) instanceof NiuNiuAccountFragment);
	}

	@Test
	public void backGoesBehindTheLauncherAndTheOverlayCloses() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "com.example.launcher.Home";
		// Registers a home activity so the HOME intent that back sends resolves to it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		StartActivity a = screens.start("").get();
		// Drops the guide intent left by the first start, so started() reads the launcher.
		shadowOf(a).clearNextStartedActivities();
		// Back is consumed (returns true) and the app moves behind the launcher without finishing.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("com.example.launcher.Home", started(a));
		assertFalse(a.isFinishing());

		View overlay = a.findViewById(R.id.layout_chaping);
		Config.getInstance().chaping_url_click = "";
		// With no click URL the overlay is only hidden and nothing is started.
		a.openChaping(overlay);
		assertEquals(View.GONE, overlay.getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
		// With a URL set, the overlay opens it as an ACTION_VIEW intent carrying that URL as data.
		Config.getInstance().chaping_url_click = "http://ad.example/chaping.html";
		a.openChaping(overlay);
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ad.example/chaping.html", browser.getDataString());
	}

	private static Object shown(StartActivity a) {
		// The fragment currently in main_content, that is, the shown tab.
		return a.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}
}
