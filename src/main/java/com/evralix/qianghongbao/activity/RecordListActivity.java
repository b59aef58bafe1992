/*
 * Base list screen for several pages. A subclass constructor fixes the title resource, endpoint
 * and queue tag, and getParams supplies the request body. onCreate builds the views and adapter
 * and then sends a single POST, and the reply's data array replaces the list contents. Subclasses
 * reach the rows through the protected lvRecords and dataRecords, and lvRecords is set only once
 * onCreate has run.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The shared list page: title bar and one list of two-line rows (title, detail) loaded once from
 * the backend. Each subclass names its title, request, URL and queue tag.
 */
public abstract class RecordListActivity extends Activity {
	private static final String TAG = "[LM-"+RecordListActivity.class.getSimpleName()+"]";

	/**
	 * Fixed by each subclass's no-argument constructor, which the system uses to create the
	 * activity.
	 */
	private final int titleRes;
	private final String url;
	private final String tag;

	protected ListView lvRecords;
	/**
	 * The adapter is built on this list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	protected List<JSONObject> dataRecords = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> adapterRecords;

	protected RecordListActivity(int titleRes, String url, String tag) {
		this.titleRes = titleRes;
		this.url = url;
		this.tag = tag;
	}

	/**
	 * The request parameters, built by NiuniuRequestUtils from the open id and app version.
	 */
	protected abstract Map<String, String> getParams(String openId, String version);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_record_list);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
		tvTitle.setText(titleRes);
		lvRecords = (ListView) findViewById(R.id.lv_records);
		// getView is overridden so each row fills two TextViews from its JSON object instead of
		// showing ArrayAdapter's default toString text.
		adapterRecords = new ArrayAdapter<JSONObject>(this, R.layout.item_record, dataRecords) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Recycled rows are reused as they are, and only their two texts are rewritten.
				if(view == null) {
					view = getLayoutInflater().inflate(R.layout.item_record, parent, false);
				}
				JSONObject data = dataRecords.get(position);
				((TextView) view.findViewById(R.id.tv_record_title)).setText(JSONUtil.getString(data, "title"));
				((TextView) view.findViewById(R.id.tv_record_detail)).setText(JSONUtil.getString(data, "detail"));
				return view;
			}
		};
		lvRecords.setAdapter(adapterRecords);
		// Called last, so the adapter is attached before any reply can notify it.
		queryRecords();
	}

	private void queryRecords() {
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
		// The open id comes from settings, and the version code goes as a decimal string.
		Map<String, String> reqParams = getParams(strOpenId, Integer.toString(AndroidUtil.getVersion(this)));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, url, reqParams,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());
				// Cleared first, so a reply without a data array leaves an empty list rather than
				// old rows.
				dataRecords.clear();
				JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
				if(dataArray != null) {
					Collections.addAll(dataRecords, dataArray);
				}
				adapterRecords.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.e(TAG, "onErrorResponse" + volleyError.toString());
				// On error the list keeps whatever it held, which is empty on the first load.
				Toast.makeText(RecordListActivity.this, volleyError instanceof TimeoutError ? R.string.error_network_timeout
						: R.string.error_network_server_error, Toast.LENGTH_SHORT).show();
			}
		});
		// The tag comes from the subclass, so each page's request can be cancelled on its own.
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, tag);
	}

	public void goBack(View v) {
		finish();
	}
}
