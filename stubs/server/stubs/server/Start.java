/*
 * The start (README): the host's part of running the app here. Starts the backend stand-in,
 * which sets the server setting, launches the manifest's launcher activity under Robolectric,
 * lets the main looper run until the replies are shown and prints the visible texts of the
 * screen, then again after checking each tab. Not a test: main() runs it through JUnit, the way
 * Robolectric runs.
 */
package stubs.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.StartActivity;
import com.evralix.qianghongbao.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Start {

	public static void main(String[] args) {
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// The app's Volley and timer threads keep running; the start is over.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@org.junit.Test
	public void launch() {
		System.out.println("backend stand-in: " + Backend.start());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		long mark = System.currentTimeMillis();
		ActivityController<StartActivity> app = Robolectric.buildActivity(StartActivity.class, launcher).setup();
		Activity activity = app.get();
		settle(activity, mark, true);
		show("StartActivity", activity);
		showTabs(activity);

		// WeChat's part, once: a gated tab asks to bind, the bind dialog sends the login request,
		// and WeChat answers WXEntryActivity with a code the backend stand-in knows.
		activity.findViewById(R.id.rb_account).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_bind_wechat).performClick();
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.getLastReq();
		Intent reply = new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, WXAPIFactory.COMMAND_SEND_AUTH)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ERR_OK)
				.putExtra(WXAPIFactory.EXTRA_AUTH_CODE, "code_li").putExtra(WXAPIFactory.EXTRA_AUTH_STATE, req.state);
		System.out.println("==== WeChat login: " + req.scope + " -> code_li ====");
		mark = System.currentTimeMillis();
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
		Backend.idleUntil(entry::isFinishing, 20000);
		app.pause().resume(); // back in the app: it registers again, now with the open id
		settle(activity, mark, true);
		showTabs(activity);
	}

	private static void showTabs(Activity activity) {
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_tab_menu);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			RadioButton tab = (RadioButton) tabs.getChildAt(i);
			long mark = System.currentTimeMillis();
			tab.performClick();
			settle(activity, mark, false);
			show("tab " + tab.getText(), activity);
		}
	}

	/**
	 * Runs the main looper until a request sent after mark is answered (if asked) and all is
	 * quiet, drawing the screen meanwhile as a device does (scroll animations move on in draw).
	 */
	private static void settle(final Activity activity, final long mark, final boolean answer) {
		final View screen = activity.getWindow().getDecorView();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		Backend.idleUntil(() -> {
			screen.draw(canvas);
			return (!answer || Backend.lastAnswered() >= mark)
					&& System.currentTimeMillis() - Math.max(mark, Backend.lastAnswered()) > 1000;
		}, 20000);
	}

	private static void show(String title, Activity activity) {
		System.out.println("==== " + title + " ====");
		System.out.println(texts(activity.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		Intent next;
		while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("started: " + (next.getComponent() != null
					? next.getComponent().getShortClassName() : next.getAction() + " " + next.getData()));
		}
	}

	private static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		List<View> views = new ArrayList<>();
		views.add(root);
		while (!views.isEmpty()) {
			View v = views.remove(0);
			if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
				continue;
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString().replace('\n', ' '));
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					views.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		return out;
	}
}
