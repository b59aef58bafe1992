/*
 * Shows a paged list of the users who received a given red packet, where the packet id comes from
 * the launching intent's "LM_ID" extra. Every refresh of the pull-to-refresh list calls
 * queryGroupLuck, which POSTs the id together with the "callback" cursor saved from the previous
 * response. A response carrying the same id appends its rows to dataGroupLuck and stores the new
 * cursor, so each refresh fetches the next page. GroupLuckAdapter reads that shared list directly
 * and draws each row's name, avatar, amount, time and badges.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class GroupLuckActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "[LM-Luck]";

	/**
	 * Sent with every request and also compared against each response's "hongbao_id", so only rows
	 * for this packet are shown.
	 */
	private int currentLMId;
	private String currentLMTitle;
	private TextView tvGroupLuckTitle;
	private ImageButton btnBack;
	private PullToRefreshListView ptrGroupLuck;
	private GroupLuckAdapter adapterGroupLuck;
	/**
	 * Rows are appended in arrival order and never cleared in this class, so the list grows page
	 * by page.
	 */
	private LinkedList<GroupLuckBean> dataGroupLuck = new LinkedList<GroupLuckBean>();

	/**
	 * Paging cursor: empty for the first request, then replaced by the "callback" value of each
	 * matching response and sent back with the next one.
	 */
	private String callbackReturn = "";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	/**
	 * Two decimals with at least one integer digit, so 5 formats as "5.00" and 0.05 as "0.05".
	 */
	DecimalFormat df = new DecimalFormat("##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_group_luck);
		// Defaults to 0 when the extra is absent.
		currentLMId = getIntent().getIntExtra("LM_ID",
				0);
		currentLMTitle = getIntent().getStringExtra(
				"LM_TITLE");
		tvGroupLuckTitle = (TextView) findViewById(R.id.tv_page_title);
		tvGroupLuckTitle.setText(getResources().getString(R.string.title_group_luck));
		ptrGroupLuck = (PullToRefreshListView) findViewById(R.id.ptr_group_luck_list);
		btnBack = (ImageButton) findViewById(R.id.btn_page_back);
		btnBack.setOnClickListener(this);
		adapterGroupLuck = new GroupLuckAdapter(GroupLuckActivity.this);
		// Pulling only from the end means a refresh loads more rows below, rather than reloading
		// from the top.
		ptrGroupLuck.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrGroupLuck.getRefreshableView().setDivider(null);
		ptrGroupLuck.getRefreshableView().setSelector(android.R.color.transparent);
		ptrGroupLuck.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新:" + sdf.format(new Date(System.currentTimeMillis())));
				queryGroupLuck(currentLMId, callbackReturn);
			}
		});
		// Scrolling to the last row starts a refresh from code, which runs the listener above and
		// so loads the next page without a manual pull.
		ptrGroupLuck.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				ptrGroupLuck.setRefreshing(true);
			}
		});
		ListView actualListView = ptrGroupLuck.getRefreshableView();
		actualListView.setAdapter(adapterGroupLuck);
		// Starts the first load through the same listener, while callbackReturn is still empty.
		ptrGroupLuck.setRefreshing(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_back:
			finish();
			break;
		}
	}

	/**
	 * POSTs the packet id, the callback value and the app version. A matching response appends its
	 * rows and ends the refresh indicator. Errors show a toast and end it too.
	 */
	private void queryGroupLuck(int lmId, String callback) {

		Map<String, String> reqParams = NiuniuRequestUtils.getLMGroupLuckParams(lmId,
				callback, Integer.toString(AndroidUtil.getVersion(GroupLuckActivity.this)));

		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"http://luckmoney.example/hongbao.jsp", reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// When the id differs, nothing is appended, the cursor is kept and
						// onRefreshComplete is not called.
						int lmIdReturn = JSONUtil.getInt(jsonObject, "hongbao_id");

						// 仅处理当前红包的返回，追加数据后更新UI
						if (lmIdReturn == currentLMId) {
							callbackReturn = JSONUtil.getString(jsonObject, "callback");
							JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject,
									"data");
							// Each element becomes one bean added at the tail, which keeps the
							// server's order across pages.
							for (JSONObject obj : dataArray) {
								String userName = JSONUtil.getString(obj, "user_name");
								String urlHead = JSONUtil.getString(obj, "url_head");
								String timestamp = JSONUtil.getString(obj, "date_time");
								double userMoney = JSONUtil.getDouble(obj, "money");
								int lmType = JSONUtil.getInt(obj, "type");
								GroupLuckBean luckBean = new GroupLuckBean(userName,
										urlHead, timestamp, userMoney, lmType);
								dataGroupLuck.addLast(luckBean);
							}
							// The adapter is notified once, after the whole page has been added,
							// and only then is the indicator stopped.
							adapterGroupLuck.notifyDataSetChanged();
							ptrGroupLuck.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// Timeouts get their own message and every other error a generic one;
						// callbackReturn is unchanged, so the next refresh asks for the same page
						// again.
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(GroupLuckActivity.this,
									getString(R.string.error_network_timeout),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(GroupLuckActivity.this,
									getString(R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
						ptrGroupLuck.onRefreshComplete();
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
				"http_tag_10_group_luck");

	}

	/**
	 * Holds one displayed row; the money field is in hundredths, as the adapter divides it by 100.
	 */
	class GroupLuckBean {
		private String strUserName;
		private String strHeadImgUrl;
		private String strTimestamp;
		private double luckMoney;
		private int luckType;

		public GroupLuckBean(String userName, String headImgUrl, String timestamp,
				double money, int luckType) {
			strUserName = userName;
			strHeadImgUrl = headImgUrl;
			strTimestamp = timestamp;
			luckMoney = money;
			this.luckType = luckType;
		}
	}

	private class GroupLuckAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public GroupLuckAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows the shared list, so it changes as soon as a page is appended and
			// the adapter is notified.
			return dataGroupLuck.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only inflated when none is supplied, so every view
			// below must be set again for each position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_item_group_luck, null);
			}

			TextView tvUserName = (TextView) convertView
					.findViewById(R.id.tv_luck_user_name);
			TextView tvLuckMoney = (TextView) convertView.findViewById(R.id.tv_luck_money);
			TextView tvTimeStamp = (TextView) convertView.findViewById(R.id.tv_luck_timestamp);
			NetworkImageView imgUserHead = (NetworkImageView) convertView
					.findViewById(R.id.img_luck_user_head);
			ImageView imgUserVIP = (ImageView) convertView
					.findViewById(R.id.img_luck_user_vip);
			ImageView imgLuckType = (ImageView) convertView
					.findViewById(R.id.img_luck_type);

			GroupLuckBean luck = dataGroupLuck.get(position);

			tvUserName.setText(luck.strUserName);
			// The default head image is shown until the image from the URL loads.
			imgUserHead.setDefaultImageResId(R.drawable.img_account_head_default);
			imgUserHead.setImageUrl(luck.strHeadImgUrl, QianghongbaoApp.getInstance()
					.getVolleyImageLoader());

			// Example: 1234 becomes 12.34, formatted as "12.34", and the shown text is "12.34元".
			String strMoney = df.format((float) luck.luckMoney / 100);
			Spannable span = new SpannableString(strMoney + "元");
			// Only the digits get the 28dip size and the colour; the trailing "元" keeps the
			// TextView's own style.
			span.setSpan(new AbsoluteSizeSpan(28, true), 0, strMoney.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(0xFFFF8400), 0, strMoney.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvLuckMoney.setText(span);
			tvTimeStamp.setText(luck.strTimestamp);
			// Both branches set visibility, because a recycled row would otherwise keep the badge
			// state of the row it last showed; INVISIBLE keeps the badge's space in the layout.
			if (luck.luckType > 1) {
				imgUserVIP.setVisibility(View.VISIBLE);
			} else {
				imgUserVIP.setVisibility(View.INVISIBLE);
			}

			// Types 1, 2 and 3 each pick their own badge image, and any other value hides it.
			switch (luck.luckType) {
			case 1:
				imgLuckType.setImageResource(R.drawable.img_luck_fast);
				imgLuckType.setVisibility(View.VISIBLE);
				break;
			case 2:
				imgLuckType.setImageResource(R.drawable.img_luck_best);
				imgLuckType.setVisibility(View.VISIBLE);
				break;
			case 3:
				imgLuckType.setImageResource(R.drawable.img_luck_lucky);
				imgLuckType.setVisibility(View.VISIBLE);
				break;
			default:
				imgLuckType.setVisibility(View.INVISIBLE);
				break;
			}

			return convertView;
		}
	}

}
