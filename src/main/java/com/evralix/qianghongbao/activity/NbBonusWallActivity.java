/*
 * List page of shareable news whose rows RecordListActivity loads. This subclass adds a row tap
 * that wraps the row's title and detail in a BonusNewsBean and opens the share dialog with it.
 */
package com.evralix.qianghongbao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.BonusNewsBean;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * News that earn NB when shared: one row per item (title, link); tapping a row offers to share it to
 * the WeChat timeline.
 */
public class NbBonusWallActivity extends RecordListActivity implements AdapterView.OnItemClickListener {

	public NbBonusWallActivity() {
		super(R.string.title_nb_bonus_wall, "https://onemall.example/user_info.jsp", "http_tag_5_bonus_news");
	}

	@Override
	protected Map<String, String> getParams(String openId, String version) {
		return NiuniuRequestUtils.getBonusNewsParams(openId, version);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to follow super.onCreate, which creates lvRecords and starts the load.
		lvRecords.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same list the adapter draws from, so the tapped row and its JSON
		// match.
		JSONObject data = dataRecords.get(position);
		ShareToTimelineDialog shareDialog = new ShareToTimelineDialog(this);
		// The detail field, shown under the title in the row, becomes the bean's second value.
		shareDialog.setNewsBean(new BonusNewsBean(JSONUtil.getString(data, "title"), JSONUtil.getString(data, "detail")));
		shareDialog.show();
	}
}
