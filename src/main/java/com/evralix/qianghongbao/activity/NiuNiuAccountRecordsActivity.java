/*
 * List page of the user's account records. It provides the title, the user info endpoint, a queue
 * tag and the parameter builder, while RecordListActivity loads and draws the rows.
 */
package com.evralix.qianghongbao.activity;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

/**
 * The user's cash and NB records.
 */
public class NiuNiuAccountRecordsActivity extends RecordListActivity {

	public NiuNiuAccountRecordsActivity() {
		super(R.string.title_account_records, "https://onemall.example/user_info.jsp", "http_tag_2_account_records");
	}

	@Override
	protected Map<String, String> getParams(String openId, String version) {
		return NiuniuRequestUtils.getAccountRecordsParams(openId, version);
	}
}
