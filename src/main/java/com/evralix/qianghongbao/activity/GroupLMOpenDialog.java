/*
 * Dialog that claims one group red packet when its open button is tapped. The click reads the
 * stored open id, builds POST parameters for packet lmId with NiuniuRequestUtils, and queues the
 * request on the app's shared queue. The reply's result code decides which message goes to the
 * parent handler, and then the dialog closes. A network error only shows a toast and leaves the
 * dialog open, so the user can tap again.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Opens one group red packet. The claim result goes to the parent handler: 8193 with arg1 1 and
 * the money in cents (won) or arg1 0 (all gone), 8197 when the user's NB is too low.
 */
public class GroupLMOpenDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "[LM-"+GroupLMOpenDialog.class.getSimpleName()+"]";

	/**
	 * The server id of the packet to claim; set once in the constructor.
	 */
	private int lmId;
	private String lmTitle;
	private Handler parentHandler;

	public GroupLMOpenDialog(Context context, int lmId, String title, Handler parentHandler) {
		super(context, R.style.style_dialog_general);
		this.lmId = lmId;
		this.lmTitle = title;
		this.parentHandler = parentHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_group_lm_open_dialog);

		TextView tvTitle = (TextView) findViewById(R.id.tv_lm_open_title);
		tvTitle.setText(lmTitle);
		Button btnOpen = (Button) findViewById(R.id.btn_lm_open);
		btnOpen.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An empty string stands for no stored account; the request is still sent with it.
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences()
				.getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getOpenLMParams(strOpenId, lmId,
				Integer.toString(AndroidUtil.getVersion(getContext())));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"https://api.example/hongbao.jsp", reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// Result 1, 0 and 2 each map to one message. Any other value posts nothing
						// but still reaches the dismiss below.
						int result = JSONUtil.getInt(jsonObject, "result");
						if (result == 1) {
							Message msg = parentHandler.obtainMessage(8193);
							msg.arg1 = 1;
							// The amount is boxed as an Integer in obj, which is the type
							// LMResultDialog casts it back to.
							msg.obj = JSONUtil.getInt(jsonObject, "money");
							msg.sendToTarget();
						} else if (result == 0) {
							Message msg = parentHandler.obtainMessage(8193);
							msg.arg1 = 0;
							msg.sendToTarget();
						} else if (result == 2) {
							parentHandler.obtainMessage(8197).sendToTarget();
						}
						dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// No message is posted and the dialog is not dismissed. A timeout and any
						// other error get different texts.
						Toast.makeText(getContext(), volleyError instanceof TimeoutError ? R.string.error_network_timeout
								: R.string.error_network_server_error, Toast.LENGTH_SHORT).show();
					}
				});
		// Queued under this tag, which cancelPendingRequests can use to drop the claim while it is
		// still pending.
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_9_open_lm");
	}
}
