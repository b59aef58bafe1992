/*
 * Order page for one shop item. onCreate takes the item from the intent and shows the user's cash
 * and NB as cached in Config. A submit tap posts the order with the stored open id and the item
 * index. A refused order leaves the user on the page to try again, and the balances shown are not
 * refreshed after a submit.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

/**
 * Order page of one shop item, chosen by the SHOP_ITEM_INDEX extra (7 NB, 9 transfer). Submit sends
 * the order and toasts the reply's info; an accepted order (result 1) closes the page.
 */
public class OrderingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "[LM-"+OrderingActivity.class.getSimpleName()+"]";

	/**
	 * Cash pattern: two decimals and at least one integer digit.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
	/**
	 * NB pattern: whole numbers only. Under DecimalFormat's default rounding, 12.6 shows as 13.
	 */
	private DecimalFormat decimalFormat1 = new DecimalFormat("##0");
	private int itemIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ordering);
		// With no extra the page orders item 7. Any value other than 9 shows the NB label but is
		// still sent as it is.
		itemIndex = getIntent().getIntExtra("SHOP_ITEM_INDEX", 7);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
		tvTitle.setText(R.string.title_ordering);
		TextView tvItem = (TextView) findViewById(R.id.tv_ordering_item);
		tvItem.setText(itemIndex == 9 ? R.string.ordering_item_transfer : R.string.ordering_item_nb);
		TextView tvCash = (TextView) findViewById(R.id.tv_ordering_cash);
		// The balance is held in cents: 1234 shows as 12.34.
		tvCash.setText(decimalFormat.format(Config.getInstance().user_balance / 100.0f));
		TextView tvNb = (TextView) findViewById(R.id.tv_ordering_nb);
		tvNb.setText(decimalFormat1.format(Config.getInstance().user_balance_nb));
		Button btnSubmit = (Button) findViewById(R.id.btn_ordering_submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_ordering_submit) {
			sendOrder();
		}
	}

	private void sendOrder() {
		// An empty open id is still sent; the server's reply decides the outcome.
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getOrderParams(strOpenId, itemIndex,
				Integer.toString(AndroidUtil.getVersion(this)));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"https://onemall.example/user_info.jsp", reqParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());
				Toast.makeText(OrderingActivity.this, JSONUtil.getString(jsonObject, "info"), Toast.LENGTH_SHORT).show();
				// Any other result keeps the page open after the toast.
				if(JSONUtil.getInt(jsonObject, "result") == 1) {
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.e(TAG, "onErrorResponse" + volleyError.toString());
				// A timeout and any other error get different texts; the page stays open.
				Toast.makeText(OrderingActivity.this, volleyError instanceof TimeoutError ? R.string.error_network_timeout
						: R.string.error_network_server_error, Toast.LENGTH_SHORT).show();
			}
		});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_4_order");
	}

	public void goBack(View v) {
		finish();
	}
}
