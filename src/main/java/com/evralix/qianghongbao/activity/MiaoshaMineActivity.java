/*
 * List page of the user's flash-sale wins. It supplies only the title, the flash-sale endpoint, a
 * queue tag and the parameter builder; RecordListActivity does the rest.
 */
package com.evralix.qianghongbao.activity;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

/**
 * The user's flash-sale wins.
 */
public class MiaoshaMineActivity extends RecordListActivity {

	public MiaoshaMineActivity() {
		super(R.string.title_miaosha_mine, "https://seckill.example/seckill.jsp", "http_tag_28_ms_mine");
	}

	@Override
	protected Map<String, String> getParams(String openId, String version) {
		return NiuniuRequestUtils.getMSMineParams(openId, version);
	}
}
