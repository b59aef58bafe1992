/*
 * JUnit rule shared by the activity tests. Before each test it starts and resets Backend and
 * clears the Config openid. After each test it closes every controller that open, start or tab
 * created, stops the server made by answer, and cancels and stops the app's Volley queue. start
 * and tab wait on log lines from StartActivity, counted by registered, so callers get a screen
 * whose register replies are already in. The static helpers read view text, logged request URLs
 * and started intents.
 */
package com.evralix.qianghongbao.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.server.Backend;

/**
 * Test rule: each test gets the backend stand-in freshly seeded and an unbound Config; after it,
 * every screen opened here is closed (the flash-sale countdown stops) and the app's pending
 * requests are dropped, so nothing reaches the next test.
 */
public class Screens extends ExternalResource {

	/**
	 * Filled by open, and so by start and tab; after closes each controller in the order it was
	 * opened.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * Set only by answer; stays null when a test never calls it.
	 */
	private HttpServer other;

	@Override
	protected void before() {
		Backend.start();
		Backend.reset();
		// Config is a singleton that outlives a single test, so an openid left by an earlier test
		// is cleared here.
		Config.getInstance().user_wx_openid = "";
	}

	@Override
	protected void after() {
		// Screens are closed first, so each one ends its lifecycle before its pending requests are
		// cancelled below.
		for (ActivityController<?> c : opened) {
			c.close();
		}
		if (other != null) {
			other.stop(0);
		}
		try {
			// The queue is read from the app's private field by reflection; if the field cannot be
			// read, the test fails through the AssertionError below rather than leaving requests
			// running.
			Field f = QianghongbaoApp.class.getDeclaredField("mRequestQueue");
			f.setAccessible(true);
			RequestQueue queue = (RequestQueue) f.get(QianghongbaoApp.getInstance());
			// Null when no request ever created the queue; then there is nothing to cancel.
			if (queue != null) {
				// The filter accepts every request, so all pending requests are cancelled, not
				// just those of one tag.
				queue.cancelAll(request -> true);
				queue.stop();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends the app's requests to a server that answers each with status and reply; counts the answers. */
	public AtomicInteger answer(int status, String reply) throws IOException {
		final byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		final AtomicInteger answered = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back after start to build the
		// property.
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			// An empty reply passes -1 as the length, which HttpServer takes as no body. Otherwise
			// the exact byte count is sent, so the response is not chunked.
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
			// Counted only after the exchange is closed, so a count of n means n replies were
			// fully written.
			answered.incrementAndGet();
		});
		other.start();
		System.setProperty("qianghongbao.server", "http://127.0.0.1:" + other.getAddress().getPort());
		return answered;
	}

	/** The URLs, as the app wrote them, of the requests it sent. */
	public static List<String> sent() {
		// Takes the second space-separated word of each logged message as the URL; a message with
		// no space would throw ArrayIndexOutOfBoundsException.
		return ShadowLog.getLogsForTag("[LM-QianghongbaoApp]").stream().map(l -> l.msg.split(" ")[1])
				.collect(Collectors.toList());
	}

	/** Sets up the screen (intent may be null); it is closed after the test. */
	public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start and resume, so the screen's on-create
		// and on-resume work has already begun on return.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c;
	}

	/** StartActivity of user openId ("" unbound) once its register replies and flash-sale rounds are in. */
	public ActivityController<StartActivity> start(String openId) {
		// commit() writes synchronously, so the activity created below already sees this openid.
		QianghongbaoApp.getInstance().getSharedPreferences().edit().putString("lm_login_wx_open_id", openId).commit();
		// unbound it registers on create too, and always on resume
		long replies = registered() + (openId.isEmpty() ? 2 : 1);
		ActivityController<StartActivity> c = open(StartActivity.class, null);
		// Waits for the expected register replies and for the flash-sale head to have children.
		// Example: unbound with no earlier replies waits for the count to reach 2, and bound waits
		// for 1. The baseline keeps replies from a screen opened earlier in the test from
		// counting.
		Backend.idleUntil(() -> registered() == replies
				&& ((ViewGroup) c.get().findViewById(R.id.ll_ms_main_head)).getChildCount() > 0, 5000);
		return c;
	}

	/** start(openId) with the tab tabId clicked, once it shows the view viewId. */
	public ActivityController<StartActivity> tab(String openId, int tabId, int viewId) {
		ActivityController<StartActivity> c = start(openId);
		c.get().findViewById(tabId).performClick();
		// The click alone need not build the tab's view at once, so this waits until viewId can be
		// found.
		Backend.idleUntil(() -> c.get().findViewById(viewId) != null, 5000);
		return c;
	}

	private static long registered() {
		// Counts every onResponse line the StartActivity tag has logged so far in the test, across
		// all screens, which is why start takes a baseline first.
		return ShadowLog.getLogsForTag("[LM-StartActivity]").stream().filter(l -> l.msg.startsWith("onResponse")).count();
	}

	/** Text of the TextView id in an activity, dialog or view. */
	public static String text(Object in, int id) {
		// Anything that is neither an Activity nor a Dialog is cast to View, and the found view is
		// cast to TextView. A wrong container or id therefore throws ClassCastException or
		// NullPointerException.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Class name of the last activity a started. */
	public static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each started intent is reported
		// only once. With nothing started it returns null and this line throws.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}
}
