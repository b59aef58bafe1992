/*
 * Fragment for one flash-sale round. newInstance builds it from a MiaoShaGoodBean, and showRound
 * redraws it whenever that bean changes. A grab tap checks, in order, that an account is bound and
 * that the NB balance covers the price; only then does it post the grab request. The first two
 * checks open dialogs that report through the static handler. On reply, the bean is rebuilt with
 * the new status and winner, stored into the home page's list by round id, and redrawn.
 */
package com.evralix.qianghongbao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.MiaoShaGoodBean;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * The page of one flash-sale round. The grab button follows the round: not started (status 0
 * before its start time), running, ended (status 2 or more, the winner shown).
 */
public class MiaoshaMainFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "[LM-"+MiaoshaMainFragment.class.getSimpleName()+"]";

	/**
	 * MiaoshaHomeFragment's handler: 4098 login progress, 32769 offer wall, 32770 news wall.
	 */
	private static Handler mHandler;

	/**
	 * The round shown; it is replaced rather than edited after a grab reply.
	 */
	private MiaoShaGoodBean goodBean;
	private NetworkImageView imgGoods;
	private TextView tvName, tvPriceOld, tvPriceNew, tvPriceNb, tvVipLabel, tvWinner;
	private Button btnGrab;

	public static MiaoshaMainFragment newInstance(MiaoShaGoodBean bean) {
		MiaoshaMainFragment fragment = new MiaoshaMainFragment();
		fragment.goodBean = bean;
		return fragment;
	}

	/**
	 * Static, so one call covers every round page. It has to run before the first grab tap, which
	 * passes the handler on to the dialogs.
	 */
	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_miaosha_main, container, false);
		imgGoods = (NetworkImageView) view.findViewById(R.id.img_ms_goods);
		tvName = (TextView) view.findViewById(R.id.tv_ms_goods_name);
		tvPriceOld = (TextView) view.findViewById(R.id.tv_ms_price_old);
		tvPriceNew = (TextView) view.findViewById(R.id.tv_ms_price_new);
		tvPriceNb = (TextView) view.findViewById(R.id.tv_ms_price_nb);
		tvVipLabel = (TextView) view.findViewById(R.id.tv_ms_vip_label);
		tvWinner = (TextView) view.findViewById(R.id.tv_ms_winner);
		btnGrab = (Button) view.findViewById(R.id.btn_ms_grab);
		btnGrab.setOnClickListener(this);
		// The views have to be found before showRound, which writes to all of them.
		showRound();
		return view;
	}

	/**
	 * Called when the countdown reaches the round's start: the button state is read again.
	 */
	public void updateAction() {
		L.i(TAG, "updateAction round:" + goodBean.getmRoundId());
		// The countdown may end for a page whose view was never made.
		if (btnGrab != null) {
			showRound();
		}
	}

	/**
	 * Rewrites every view from goodBean each time, so repeated calls simply redraw the page.
	 */
	private void showRound() {
		imgGoods.setImageUrl(goodBean.getmImg(), QianghongbaoApp.getInstance().getVolleyImageLoader());
		tvName.setText(goodBean.getmName());
		tvPriceOld.setText(getString(R.string.ms_price_old, goodBean.getmPriceOld()));
		tvPriceNew.setText(getString(R.string.ms_price_new, goodBean.getmPriceNew()));
		tvPriceNb.setText(getString(R.string.ms_price_nb, goodBean.getmNb()));
		// The VIP level indexes ms_vip_labels directly, counting from 0.
		tvVipLabel.setText(getResources().getStringArray(R.array.ms_vip_labels)[goodBean.getmVipLevel()]);
		// Order matters: status 2 or more wins even when the start time is still ahead. Example:
		// status 0 with the start one minute away shows "not started", while status 0 after the
		// start, or status 1, falls to the running branch.
		if (goodBean.getmStatus() >= 2) {
			tvWinner.setText(getString(R.string.ms_winner, goodBean.getmWinnerName(),
					goodBean.getmWinnerArea()));
			tvWinner.setVisibility(View.VISIBLE);
			btnGrab.setText(R.string.ms_grab_ended);
			btnGrab.setEnabled(false);
		} else if (goodBean.getmStatus() == 0
				&& goodBean.getmStartTime() > System.currentTimeMillis()) {
			tvWinner.setVisibility(View.GONE);
			btnGrab.setText(R.string.ms_grab_not_started);
			btnGrab.setEnabled(false);
		} else {
			tvWinner.setVisibility(View.GONE);
			btnGrab.setText(R.string.ms_grab_running);
			btnGrab.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ms_grab) {
			String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences()
					.getString("lm_login_wx_open_id", "");
			// Both the in-memory Config open id and the stored one have to be non-empty; if either
			// is missing, the user is asked to bind first.
			if (Config.getInstance().user_wx_openid.equals("") || strOpenId.equals("")) {
				new BindWeixinDialog(getContext(), mHandler).show();
			} else if (Config.getInstance().user_balance_nb < goodBean.getmNb()) {
				new CashNotEnoughDialog(getContext(), mHandler).show();
			} else {
				grabGoods(strOpenId);
			}
		}
	}

	private void grabGoods(String strOpenId) {
		// The round id, not the goods id, names what is grabbed.
		Map<String, String> reqParams = NiuniuRequestUtils.getMSGrabParams(strOpenId,
				goodBean.getmRoundId(), Integer.toString(AndroidUtil.getVersion(getContext())));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"https://seckill.example/seckill.jsp", reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// The server's info text is shown whatever the outcome, before the status
						// is applied.
						Toast.makeText(getContext(), JSONUtil.getString(jsonObject, "info"),
								Toast.LENGTH_SHORT).show();
						// The round's new status and winner replace it here and on the home page.
						MiaoShaGoodBean newBean = new MiaoShaGoodBean(goodBean.getmId(),
								goodBean.getmRoundId(), goodBean.getmNb(), goodBean.getmStartTime(),
								goodBean.getmEndTime(), goodBean.getmVipLevel(),
								JSONUtil.getInt(jsonObject, "status"), goodBean.getmName(),
								goodBean.getmImg(), goodBean.getmDetail(), goodBean.getmPriceOld(),
								goodBean.getmPriceNew());
						// Winner fields are stored whatever the status; showRound only displays
						// them for status 2 or more.
						newBean.setWinnerInfo(JSONUtil.getString(jsonObject, "lucky_wx_nickname"),
								JSONUtil.getString(jsonObject, "lucky_wx_headimg"),
								JSONUtil.getString(jsonObject, "lucky_area"));
						goodBean = newBean;
						// Keeps the home page's list holding the same state as this page.
						MiaoshaHomeFragment.updateGoodsList(newBean.getmRoundId(), newBean);
						// Calling updateAction rather than showRound keeps its null check on the
						// views.
						updateAction();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// On failure the bean is untouched, so the button stays as it was and the
						// user can try again.
						Toast.makeText(getContext(), volleyError instanceof TimeoutError ? R.string.error_network_timeout
								: R.string.error_network_server_error, Toast.LENGTH_SHORT).show();
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_27_ms_grab");
	}
}
