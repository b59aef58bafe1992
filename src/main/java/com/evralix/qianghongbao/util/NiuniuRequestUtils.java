/*
 * Builds the form maps for each backend command. Every map carries "cmd" and "version", and most
 * also carry "wx_open_id" through openIdParams; a few add keys of their own. Each call returns a
 * fresh HashMap that the caller may extend before passing it to a request such as
 * NiuniuJSONObjectRequest.
 */
package com.evralix.qianghongbao.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Form parameters of each backend request; "cmd" names the request (the number in its queue tag).
 */
public class NiuniuRequestUtils {

	// cmd 1, https://onemall.example/user_info.jsp
	public static Map<String, String> getRegisterUserParams(String userId, String jpushId, String imei,
			String imsi, String mac, String model, String wxOpenId, int version) {
		// Registration sends the device identifiers along with the open id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "1");
		params.put("user_id", userId);
		params.put("jpush_id", jpushId);
		params.put("imei", imei);
		params.put("imsi", imsi);
		params.put("mac", mac);
		params.put("model", model);
		params.put("wx_open_id", wxOpenId);
		// Here version arrives as an int and is written as plain decimal text, for example 57
		// becomes "57". The other builders take version as a string.
		params.put("version", Integer.toString(version));
		return params;
	}

	// cmd 2, https://onemall.example/user_info.jsp
	public static Map<String, String> getAccountRecordsParams(String openId, String version) {
		return openIdParams("2", openId, version);
	}

	// cmd 3, https://onemall.example/user_info.jsp
	public static Map<String, String> getInviteCodeParams(String openId, String code, String version) {
		Map<String, String> params = openIdParams("3", openId, version);
		// The invite code is added on top of the three shared keys.
		params.put("invite_code", code);
		return params;
	}

	// cmd 4, https://onemall.example/user_info.jsp
	public static Map<String, String> getOrderParams(String openId, int item, String version) {
		Map<String, String> params = openIdParams("4", openId, version);
		// The item number is sent as decimal text, so 3 becomes "3".
		params.put("item", Integer.toString(item));
		return params;
	}

	// cmd 5, https://onemall.example/user_info.jsp
	public static Map<String, String> getBonusNewsParams(String openId, String version) {
		return openIdParams("5", openId, version);
	}

	// cmd 8, https://api.example/hongbao.jsp
	public static Map<String, String> getGroupLMParams(String openId, int type, String callback, String version) {
		Map<String, String> params = openIdParams("8", openId, version);
		// type goes out as decimal text, and callback is passed through exactly as given.
		params.put("type", Integer.toString(type));
		params.put("callback", callback);
		return params;
	}

	// cmd 9, https://api.example/hongbao.jsp
	public static Map<String, String> getOpenLMParams(String openId, int lmId, String version) {
		Map<String, String> params = openIdParams("9", openId, version);
		// The lmId argument goes out under the key hongbao_id.
		params.put("hongbao_id", Integer.toString(lmId));
		return params;
	}

	// cmd 10, http://luckmoney.example/hongbao.jsp
	public static Map<String, String> getLMGroupLuckParams(int lmId, String callback, String version) {
		// Needs no open id: only cmd, hongbao_id, callback and version are sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "10");
		params.put("hongbao_id", Integer.toString(lmId));
		params.put("callback", callback);
		params.put("version", version);
		return params;
	}

	// cmd 11, https://api.example/hongbao.jsp
	public static Map<String, String> getLMGroupMemberParams(String openId, String version) {
		return openIdParams("11", openId, version);
	}

	// cmd 12, https://shop.example/yiyuan.jsp
	public static Map<String, String> getYyscProductParams(String openId, String version) {
		return openIdParams("12", openId, version);
	}

	// cmd 13, https://shop.example/yiyuan.jsp
	public static Map<String, String> getYyscAccountParams(String openId, String version) {
		return openIdParams("13", openId, version);
	}

	// cmd 25, http://posts.example/shaidan.jsp
	public static Map<String, String> getUserPostsParams(int type, String callback, String version) {
		// Also sent without an open id: only cmd, type, callback and version.
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "25");
		params.put("type", Integer.toString(type));
		params.put("callback", callback);
		params.put("version", version);
		return params;
	}

	// cmd 26, https://seckill.example/seckill.jsp
	public static Map<String, String> getMSGoodsParams(String openId, String version) {
		return openIdParams("26", openId, version);
	}

	// cmd 27, https://seckill.example/seckill.jsp
	public static Map<String, String> getMSGrabParams(String openId, int roundId, String version) {
		Map<String, String> params = openIdParams("27", openId, version);
		// The round id goes out under the key seckill_round_id.
		params.put("seckill_round_id", Integer.toString(roundId));
		return params;
	}

	// cmd 28, https://seckill.example/seckill.jsp
	public static Map<String, String> getMSMineParams(String openId, String version) {
		return openIdParams("28", openId, version);
	}

	/**
	 * The shared base for the open-id commands. It makes a new map on each call, so callers can
	 * add keys without affecting other requests.
	 */
	private static Map<String, String> openIdParams(String cmd, String openId, String version) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", cmd);
		params.put("wx_open_id", openId);
		params.put("version", version);
		return params;
	}
}
