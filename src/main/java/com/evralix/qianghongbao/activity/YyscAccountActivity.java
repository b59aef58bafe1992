/*
 * Lists the user's one-yuan mall entries by handing RecordListActivity a title, the endpoint and a
 * queue tag. It then supplies the cmd 13 form fields built from the open id and version it is
 * given.
 */
package com.evralix.qianghongbao.activity;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

/**
 * The user's one-yuan mall entries.
 */
public class YyscAccountActivity extends RecordListActivity {

	public YyscAccountActivity() {
		super(R.string.title_yysc_account, "https://shop.example/yiyuan.jsp", "http_tag_13_yysc_account");
	}

	@Override
	protected Map<String, String> getParams(String openId, String version) {
		return NiuniuRequestUtils.getYyscAccountParams(openId, version);
	}
}
