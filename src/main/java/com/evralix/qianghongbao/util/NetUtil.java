/*
 * Copies a server reply into the Config singleton.
 */
package com.evralix.qianghongbao.util;

import org.json.JSONObject;

public class NetUtil {

	/**
	 * The register reply carries one key per Config field, named as the field.
	 */
	public static void parseConfig(JSONObject obj) {
		// Every field is overwritten: a key missing from obj, or a null obj, resets that field to
		// 0 or "". So a partial reply clears whatever it leaves out.
		Config cfg = Config.getInstance();
		cfg.user_wx_openid = JSONUtil.getString(obj, "user_wx_openid");
		cfg.user_name = JSONUtil.getString(obj, "user_name");
		cfg.user_headimg = JSONUtil.getString(obj, "user_headimg");
		cfg.user_invite_code = JSONUtil.getString(obj, "user_invite_code");
		cfg.notification_msg = JSONUtil.getString(obj, "notification_msg");
		cfg.notification_url = JSONUtil.getString(obj, "notification_url");
		cfg.chaping_url_click = JSONUtil.getString(obj, "chaping_url_click");
		cfg.user_balance = JSONUtil.getInt(obj, "user_balance");
		cfg.user_balance_nb = JSONUtil.getDouble(obj, "user_balance_nb");
		cfg.user_vip_type = JSONUtil.getInt(obj, "user_vip_type");
		// Read as a long because it is a time in ms, which is beyond int range.
		cfg.user_vip_end_date = JSONUtil.getLong(obj, "user_vip_end_date");
		cfg.user_state = JSONUtil.getInt(obj, "user_state");
	}
}
