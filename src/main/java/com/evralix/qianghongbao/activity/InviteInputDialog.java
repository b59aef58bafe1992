/*
 * Dialog where the user types a friend's invite code and submits it. The submit tap posts its
 * first message before the network call, then sends the code along with the stored open id.
 * Nothing in the reply is read here: the full JSON text, or a bare error code, goes back to the
 * same handler. This dialog never dismisses itself, so closing it is left to its owner or a back
 * press.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks for a friend's invite code. Submit posts 28673 to the handler and sends the code; the reply
 * goes back as 28674 with its JSON text, a network error as 28675.
 */
public class InviteInputDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "[LM-"+InviteInputDialog.class.getSimpleName()+"]";

	/**
	 * Receives every outcome of a submit.
	 */
	private Handler accountHandler;
	private EditText etInviteCode;

	public InviteInputDialog(Context context, Handler accountHandler) {
		super(context, R.style.style_dialog_general);
		this.accountHandler = accountHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_invite_input_dialog);

		// Kept as a field because onClick reads its text at the moment of the tap.
		etInviteCode = (EditText) findViewById(R.id.et_invite_code);
		Button btnSubmit = (Button) findViewById(R.id.btn_invite_submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		accountHandler.obtainMessage(28673).sendToTarget();
		// Spaces around the code are trimmed, and an empty code is still sent.
		sendInviteCode(etInviteCode.getText().toString().trim());
	}

	private void sendInviteCode(String code) {
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getInviteCodeParams(strOpenId, code,
				Integer.toString(AndroidUtil.getVersion(getContext())));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"https://onemall.example/user_info.jsp", reqParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());
				// The JSON is passed as a String in obj, so the handler has to parse it again.
				accountHandler.obtainMessage(28674, jsonObject.toString()).sendToTarget();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.e(TAG, "onErrorResponse" + volleyError.toString());
				accountHandler.obtainMessage(28675).sendToTarget();
			}
		});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_3_invite_code");
	}
}
