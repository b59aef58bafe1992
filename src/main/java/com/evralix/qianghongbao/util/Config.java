/*
 * A process-wide singleton of public mutable fields, created eagerly. NetUtil.parseConfig writes
 * every field, and screens such as the VIP page read them directly.
 */
package com.evralix.qianghongbao.util;

/**
 * The user's state as the register reply gives it (NetUtil.parseConfig). Strings are never null.
 */
public class Config {

	private static Config instance = new Config();

	public String user_wx_openid = "";
	public String user_name = "";
	public String user_headimg = "";
	public String user_invite_code = "";
	public String notification_msg = "";
	public String notification_url = "";
	public String chaping_url_click = "";
	/**
	 * Stored in cents, so 1234 means 12.34.
	 */
	public int user_balance = 0;		// cents
	public double user_balance_nb = 0;
	public int user_vip_type = 0;		// 0..3
	public long user_vip_end_date = 0;	// ms
	public int user_state = 0;

	private Config() {
	}

	public static Config getInstance() {
		return instance;
	}
}
