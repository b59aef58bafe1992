/*
 * Keeps a static list of IWXAuthentication listeners; each one stays there until
 * unSubscribeWXAuthentication removes it. notifyWXAuthentication maps a result code to one
 * callback on every listener.
 */
package com.evralix.qianghongbao.util;

import com.evralix.qianghongbao.interf.IWXAuthentication;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the WeChat login result from WXEntryActivity to the screens that wait for it.
 */
public class NotificationCenter {

	public static final int WX_AUTH_SUCCESS = 0;
	public static final int WX_AUTH_FAILURE = 1;
	public static final int WX_AUTH_CANCEL = 2;

	private static List<IWXAuthentication> wxAuthSubscribers = new ArrayList<IWXAuthentication>();

	public static void subscribeWXAuthentication(IWXAuthentication subscriber) {
		// contains uses equals, so subscribing the same listener twice keeps one entry, and that
		// listener gets one callback per result.
		if (!wxAuthSubscribers.contains(subscriber)) {
			wxAuthSubscribers.add(subscriber);
		}
	}

	public static void unSubscribeWXAuthentication(IWXAuthentication subscriber) {
		// Removing a listener that is not in the list does nothing.
		wxAuthSubscribers.remove(subscriber);
	}

	/**
	 * Calls every subscriber with the result. A copy is walked, as a subscriber may unsubscribe.
	 */
	public static void notifyWXAuthentication(int result) {
		for (IWXAuthentication subscriber : new ArrayList<IWXAuthentication>(wxAuthSubscribers)) {
			switch (result) {
			case WX_AUTH_SUCCESS:
				subscriber.onSuccess();
				break;
			case WX_AUTH_CANCEL:
				subscriber.onCancel();
				break;
			// Any code other than success or cancel reaches onFailure, including WX_AUTH_FAILURE
			// itself.
			default:
				subscriber.onFailure();
				break;
			}
		}
	}
}
