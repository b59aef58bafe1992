/*
 * List page that only supplies the members title, the red packet endpoint, a queue tag and the
 * parameter builder for the member query; RecordListActivity does the loading and display.
 */
package com.evralix.qianghongbao.activity;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

/**
 * The red packet group's members.
 */
public class LMGroupMemberActivity extends RecordListActivity {

	public LMGroupMemberActivity() {
		super(R.string.title_group_member, "https://api.example/hongbao.jsp", "http_tag_11_group_member");
	}

	@Override
	protected Map<String, String> getParams(String openId, String version) {
		return NiuniuRequestUtils.getLMGroupMemberParams(openId, version);
	}
}
