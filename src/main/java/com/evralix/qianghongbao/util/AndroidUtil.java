/*
 * Reads device and package facts for the rest of the app and opens URLs in an outside app. Each
 * getter turns a missing service, permission or value into "" (or 0) instead of null or an
 * exception. Failures are logged under a shared tag and swallowed.
 */
package com.evralix.qianghongbao.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class AndroidUtil {

	/**
	 * Builds "[LM-AndroidUtil]", the same prefix style that JSONUtil and WeiXinUtils use.
	 */
	private static final String TAG = "[LM-"+AndroidUtil.class.getSimpleName()+"]";

	public static int getVersion(Context ctx) {
		try {
			// Returns 0 when the lookup of the app's own package fails, and callers cannot tell
			// that from a real code.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			L.e(TAG, "getVersion", e);
			return 0;
		}
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			L.e(TAG, "getVersionName", e);
			return "";
		}
	}

	/**
	 * Without phone-state permission getDeviceId throws SecurityException. That case, a null
	 * manager and a null id all become "".
	 */
	public static String getImei(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = (tm == null ? null : tm.getDeviceId());
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			L.w(TAG, "getImei " + e.getMessage());
			return "";
		}
	}

	public static String getImsi(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = (tm == null ? null : tm.getSubscriberId());
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			L.w(TAG, "getImsi " + e.getMessage());
			return "";
		}
	}

	public static String getMac(Context ctx) {
		// The Wi-Fi service is taken from the application context. Each null step (manager,
		// connection info, address) yields "".
		WifiManager wifiMgr = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifiMgr == null ? null : wifiMgr.getConnectionInfo());
		String mac = (info == null ? null : info.getMacAddress());
		return mac == null ? "" : mac;
	}

	/**
	 * The manifest's meta-data UMENG_CHANNEL.
	 */
	public static String getUmengChannel(Context ctx) {
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data, so that case and an absent
			// key both give "".
			String channel = (appInfo.metaData == null ? null : appInfo.metaData.getString("UMENG_CHANNEL"));
			return channel == null ? "" : channel;
		} catch (PackageManager.NameNotFoundException e) {
			L.e(TAG, "getUmengChannel", e);
			return "";
		}
	}

	public static void openBrowser(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed because ctx may be a non-Activity context, and such a context can only start an
		// activity with NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			L.e(TAG, "openBrowser " + url, e);
		}
	}
}
