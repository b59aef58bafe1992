/*
 * Shows a pull-to-refresh list of group red-packet rounds ("大波红包") for the stored wx open id, and
 * lets the user open a round, see who got what and jump to related screens. Pulling down calls
 * queryLuckyMoney with type 0 and the saved cursor to page in history. After wx login is
 * confirmed, DataUpdatingThread polls with type 1 every 10 s for the newest round. Both replies
 * update dataGroupLM, which GroupLMAdapter renders, and the footer text. Dialogs report back by
 * posting message codes to mHandler. onPause cancels tagged requests and stops polling, and
 * onResume or onSuccess restarts it.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.mobads.appoffers.OffersManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.interf.IWXAuthentication;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.util.PreUtils;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IWXAuthentication so NotificationCenter can deliver the login outcome to onSuccess,
 * onFailure or onCancel. The subscription runs from onCreate to onDestroy.
 */
public class LMGroupActivity extends Activity implements View.OnClickListener,
		IWXAuthentication {

	private static final String TAG = "[LM-Group]";
	/**
	 * Width in dp; showProgressing multiplies it by screen density, so at density 3.0 the dialog
	 * is 780 px wide.
	 */
	private static final int DIALOG_PROGRESS_WIDTH = 260; // 进度对话框宽度

	/**
	 * Sent as the request "type": 0 asks for a page of history from a cursor, while 1 asks for
	 * only the latest round.
	 */
	public static final int REQUEST_TYPE_LM_HISTORY = 0;
	public static final int REQUEST_TYPE_LM_NEW = 1;

	private ViewHolder vHolder;

	private ImageButton btnGroupMember;

	private PullToRefreshListView ptrListView;
	private GroupLMAdapter adapterGroupLM;

	private TextView tvNextGroupLM; // 底部大波红包发送时间

	/**
	 * Static, so it is shared across instances of this screen; onDestroy dismisses whichever
	 * dialog it holds last.
	 */
	private static AlertDialog progressDialog; // 进度显示

	private GroupLMOpenDialog lmOpenDialog; // 领取大波红包对话框
	private PrizeDescDialog prizeDescDialog; // 红包奖券兑换说明
	private NbNotEnoughDialog nbNotEnoughDialog;// 牛币不足提示对话框
	private BindWeixinDialog bindWeixinDialog; // 绑定微信对话框
	private LMResultDialog lmResultDialog; // 领取大波红包结果

	// 数据
	private LinkedList<GroupLMBean> dataGroupLM = new LinkedList<GroupLMBean>();

	/**
	 * True from message 4098 until onSuccess. While it is set, hideProgressing leaves the login
	 * progress dialog up even if list responses arrive.
	 */
	private boolean wxAuthenticating = false;
	/**
	 * Formats a row's start time and its end time as hour:minute.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	/**
	 * Amounts arrive in cents and are divided by 100 before formatting, so 1234 shows as "12.34"
	 * and 5 as "0.05".
	 */
	DecimalFormat df = new DecimalFormat("##0.00");

	// 处理器
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 8193 and 2000 both show the result dialog. A row tap sends 2000 with arg1 = 1 and
			// the claimed cents in obj, and the open dialog is closed first so the result replaces
			// it.
			case 8193: // 领取结果
			case 2000:
				if (lmOpenDialog != null) {
					lmOpenDialog.dismiss();
				}
				lmResultDialog = new LMResultDialog(LMGroupActivity.this, msg);
				lmResultDialog.show();
				break;
			case 8197:
				if (lmOpenDialog != null) {
					lmOpenDialog.dismiss();
				}
				// mHandler is passed on so this dialog can post its own codes back here.
				nbNotEnoughDialog = new NbNotEnoughDialog(LMGroupActivity.this, mHandler);
				nbNotEnoughDialog.show();
				break;
			// 兑换
			case 3000:
				MobclickAgent.onEvent(LMGroupActivity.this, "d17_25"); // 点击了自己兑换
				if (prizeDescDialog != null)
					prizeDescDialog.dismiss();
				Intent intent = new Intent(LMGroupActivity.this, VIPHomeActivity.class);
				startActivity(intent);
				break;
			case 4001:
				Intent intentVip = new Intent(LMGroupActivity.this, VIPHomeActivity.class);
				startActivity(intentVip);
				break;
			case 4002:
				ShareToDialog shareToDialog = new ShareToDialog(LMGroupActivity.this);
				shareToDialog.show();
				break;
			case 4003:
				OffersManager.showOffersWithPlaceId(LMGroupActivity.this, "2069197");
				break;
			// The wx login has started: the progress dialog shows and the flag keeps
			// hideProgressing from closing it until onSuccess.
			case 4098: // 微信登录请求
				showProgressing();
				wxAuthenticating = true;
				break;
			case 4097:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private String strUserId = "";
	/**
	 * History cursor taken from each type 0 reply and sent on the next pull; an empty value asks
	 * for the newest page.
	 */
	private String callbackNext = "";
	/**
	 * Overwritten by the "next_time" of every successful reply, including result 3, and read by
	 * updateGlobalUIWidgets.
	 */
	private String timeNextLM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lm_group);
		L.i(TAG, "enter onCreate");

		btnGroupMember = (ImageButton) findViewById(R.id.btn_lm_group_member);
		btnGroupMember.setOnClickListener(this);

		ptrListView = (PullToRefreshListView) findViewById(R.id.expandable_list);
		tvNextGroupLM = (TextView) findViewById(R.id.tv_next_group_lm);
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrListView.getRefreshableView().setDivider(null);// 不显示分隔线
		ptrListView.getRefreshableView().setSelector(android.R.color.transparent);

		SharedPreferences userpreferences = PreUtils.getPreUtils(this, "lucky_money_settings")
				.sharedPreferences();
		strUserId = userpreferences.getString("lucky_money_user_id", "");

		// Each pull sends the current cursor, so the first pull (empty cursor) loads the newest
		// page and later pulls reach further back.
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				L.i(TAG, "onRefresh ptr:callback" + callbackNext);
				queryLuckyMoney(REQUEST_TYPE_LM_HISTORY, callbackNext);
			}
		});

		ListView actualListView = ptrListView.getRefreshableView();
		adapterGroupLM = new GroupLMAdapter(this);
		actualListView.setAdapter(adapterGroupLM);

		// Must exist before onResume, which runs right after onCreate and may post it.
		autoUpdateThread = new DataUpdatingThread();
		// Shows the refresh header and fires the listener above, so the first history page loads
		// on entry.
		ptrListView.setRefreshing();

		NotificationCenter.subscribeWXAuthentication(this);
	}

	/**
	 * 其他acitvity进入此页面
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// An empty cursor makes the history reply clear and refill the list instead of adding to
		// it.
		queryLuckyMoney(REQUEST_TYPE_LM_HISTORY, "");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 检查微信登陆
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences()
				.getString("lm_login_wx_open_id", "");
		// Both the in-memory openid and the stored open id must be non-empty. Otherwise the bind
		// dialog opens and polling waits for onSuccess.
		if (Config.getInstance().user_wx_openid.equals("") || strOpenId.equals("")) {
			bindWeixinDialog = new BindWeixinDialog(this, mHandler);
			bindWeixinDialog.show();
		} else {
			// The first poll runs 10 s after resume; DataUpdatingThread then keeps reposting
			// itself.
			mHandler.postDelayed(autoUpdateThread, 10000L);
		}
	}

	@Override
	public void onSuccess() {
		L.i(TAG, "WX login success");
		// Acts only when this instance showed the bind dialog. The flag is cleared before
		// hideProgressing, otherwise the progress dialog would stay open.
		if (bindWeixinDialog != null) {
			wxAuthenticating = false;
			bindWeixinDialog.dismiss();
			hideProgressing();
			// 获取大波红包状态
			ptrListView.setRefreshing();
			mHandler.postDelayed(autoUpdateThread, 10000L);
		}
	}

	@Override
	public void onFailure() {
		L.w(TAG, "WX login failure");
		Toast.makeText(this, "微信登录失败,请重试", Toast.LENGTH_SHORT).show();
		// The list needs a logged-in user, so a failed login closes the screen; onCancel does the
		// same.
		finish();
	}

	@Override
	public void onCancel() {
		L.w(TAG, "WX login failure");
		Toast.makeText(this, "微信登录取消", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The tag matches the one used in queryLuckyMoney. Volley does not deliver cancelled
		// requests, so no reply touches the list while paused.
		QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_8_group_lm");
		// Breaks the self-reposting poll loop; without it polling would go on in the background.
		mHandler.removeCallbacks(autoUpdateThread);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		NotificationCenter.unSubscribeWXAuthentication(this);
	}

	/**
	 * 作用: 显示自定义层级进度条
	 */
	private void showProgressing() {
		L.i(TAG, "showProgressBar called in onCreate");
		// 获取XML布局
		LayoutInflater inflater = LayoutInflater.from(this);
		View progressView = inflater.inflate(R.layout.layout_dialog_progressbar, null);
		// 自定义文本内容
		TextView textRefresh = (TextView) progressView.findViewById(R.id.tv_progress_info);
		textRefresh.setText("登录中,请稍候");
		// 创建对话框
		AlertDialog.Builder dialogBd = new AlertDialog.Builder(this);
		// A new dialog is built on each call, replacing the static reference.
		progressDialog = dialogBd.create();
		progressDialog.show();
		// The custom layout is set after show(), because the dialog installs its own content when
		// first shown and would replace an earlier one.
		progressDialog.getWindow().setContentView(progressView);
		// 自定义宽度
		WindowManager.LayoutParams p = progressDialog.getWindow().getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		p.gravity = Gravity.CENTER;
		p.width = (int) (dm.density * DIALOG_PROGRESS_WIDTH);
		progressDialog.getWindow().setAttributes(p);
	}

	private void hideProgressing() {
		// No-op while wx login is in progress, so a list reply cannot close the login spinner
		// early.
		if (progressDialog != null && !wxAuthenticating) {
			progressDialog.dismiss();
		}
	}

	// 查询大波红包
	void queryLuckyMoney(final int type, final String callback) {
		// The request carries the stored open id, the type, the cursor and the app version. The
		// reply goes to the listener below on the main thread.
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences()
				.getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getGroupLMParams(strOpenId, type,
				callback, "" + AndroidUtil.getVersion(this));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Method.POST,
				"https://api.example/hongbao.jsp", reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						int result = JSONUtil.getInt(jsonObject, "result");
						// This local type from the reply shadows the parameter, so the branches
						// below follow what the server says it returned.
						int type = JSONUtil.getInt(jsonObject, "type");
						timeNextLM = JSONUtil.getString(jsonObject, "next_time");
						hideProgressing();
						// Result 3 leaves the list and the footer text untouched and only ends the
						// refresh indicator.
						if (result == 3) {
							ptrListView.onRefreshComplete();
							return;
						}
						if (result == 0) {
							JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
							// Only the first element is used. If its id equals the last row's id,
							// that row is replaced so its state and amounts update; otherwise it
							// is appended. With ids 5,6,7, a poll returning 7 replaces the last
							// row and one returning 8 adds it.
							if (type == 1) {// 只查询最近一条
								GroupLMBean lmBean = parseBean(dataArray[0]);
								if (lmBean != null) {
									if (dataGroupLM.size() > 0) {
										if (lmBean.lmId != dataGroupLM.getLast().lmId) {
											dataGroupLM.addLast(lmBean);
										} else {
											dataGroupLM.removeLast();
											dataGroupLM.addLast(lmBean);
										}
									} else {
										dataGroupLM.addLast(lmBean);
									}
								}

							} else if (type == 0) {// 查询历史红包
								callbackNext = JSONUtil.getString(jsonObject, "callback");
								// An empty cursor asked for the newest page again: it replaces the rows.
								if (callback.equals("")) {
									dataGroupLM.clear();
								}
								// Each bean is pushed to the front, so the array's order is
								// reversed. After a clear, data [9,8,7] gives the list 7,8,9, and
								// an older page's rows land above the existing ones.
								for (JSONObject obj : dataArray) {
									GroupLMBean lmBean = parseBean(obj);
									if (lmBean != null) {
										dataGroupLM.addFirst(lmBean);
									}
								}
							}
							// The footer and list refresh only on result 0.
							updateGlobalUIWidgets();
							adapterGroupLM.notifyDataSetChanged();
						}
						ptrListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// A timeout leaves the progress dialog showing; other errors hide it. Both
						// end the refresh indicator.
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(LMGroupActivity.this,
									getString(R.string.error_network_timeout), Toast.LENGTH_SHORT)
									.show();
						} else {
							hideProgressing();
							Toast.makeText(LMGroupActivity.this,
									getString(R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
						ptrListView.onRefreshComplete();
					}
				});
		QianghongbaoApp.getInstance()
				.addToRequestQueue(objRequest, "http_tag_8_group_lm");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_lm_group_member) {
			MobclickAgent.onEvent(LMGroupActivity.this, "d17_33"); // 点击了成员
			Intent intentMember = new Intent(LMGroupActivity.this, LMGroupMemberActivity.class);
			startActivity(intentMember);
		}
	}

	// 解析一条数据
	private GroupLMBean parseBean(JSONObject obj) {
		// Amounts are cents and hb_point is an epoch time in milliseconds, as getView reads them.
		int id = JSONUtil.getInt(obj, "id");
		String title = JSONUtil.getString(obj, "title");
		int state = JSONUtil.getInt(obj, "state");
		String userFast = JSONUtil.getString(obj, "first_user");
		String userBest = JSONUtil.getString(obj, "best_user");
		String userLucky = JSONUtil.getString(obj, "lucky_user");
		int moneyMine = JSONUtil.getInt(obj, "mine_money");
		int moneyFast = JSONUtil.getInt(obj, "first_money");
		int moneyBest = JSONUtil.getInt(obj, "best_money");
		int moneyLucky = JSONUtil.getInt(obj, "lucky_money");
		long timestamp = JSONUtil.getLong(obj, "hb_point");

		// A record with id 0 and an empty title counts as empty and returns null; both callers
		// skip null.
		if (id == 0 && title.equals("")) {
			return null;
		}

		return new GroupLMBean(id, title, state, timestamp, moneyMine, userLucky, userBest,
				userFast, moneyLucky, moneyBest, moneyFast);
	}

	/**
	 * 返回按钮
	 *
	 * @param view
	 */
	public void goBack(View view) {
		finish();
	}

	// 自动更新数据
	private DataUpdatingThread autoUpdateThread;

	/**
	 * Not a thread: a Runnable on mHandler that fetches the latest round on the UI thread and
	 * reposts itself every 10 s until onPause removes it.
	 */
	private class DataUpdatingThread implements Runnable {
		@Override
		public void run() {
			queryLuckyMoney(REQUEST_TYPE_LM_NEW, "");
			mHandler.postDelayed(this, 10000L);
		}
	}

	// 更新全局UI组件
	private void updateGlobalUIWidgets() {
		// Responses already arrive on the main thread, so this runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty next time shows the pull-to-load hint instead of the countdown text.
				if (!timeNextLM.equals("")) {
					String strNextTime = "下一大波红包" + timeNextLM + "开抢";
					tvNextGroupLM.setText(strNextTime);
				} else {
					tvNextGroupLM.setText("下拉加载数据");
				}
			}
		});
	}

	class ViewHolder {
		TextView tvTimeCounter;
	}

	/**
	 * State 3 means the round is fully claimed and state 2 lets the user open everyone's results,
	 * as getView reads them. All amounts are in cents.
	 */
	class GroupLMBean {
		private int lmId;
		private String lmTitle;
		private int state;
		private long timestamp;

		private String userLucky;
		private String userBest;
		private String userFast;

		private int moneyLucky;
		private int moneyBest;
		private int moneyFast;
		private int moneyMine;

		GroupLMBean(int id, String title, int state, long timestamp, int moneyMine,
				String userLucky, String userBest, String userFast, int moneyLucky, int moneyBest,
				int moneyFast) {
			lmId = id;
			lmTitle = title;
			this.state = state;
			this.timestamp = timestamp;
			this.userLucky = userLucky;
			this.userBest = userBest;
			this.userFast = userFast;
			this.moneyLucky = moneyLucky;
			this.moneyBest = moneyBest;
			this.moneyFast = moneyFast;
			this.moneyMine = moneyMine;
		}
	}

	// 适配器类
	private class GroupLMAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public GroupLMAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataGroupLM.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row gets every text, listener and visibility set again here, so nothing from
		 * its previous bean stays on it.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final GroupLMBean lmBean = dataGroupLM.get(position);
			if (view == null) {
				view = inflater.inflate(R.layout.layout_item_group_lm, null);
			}

			// 时间戳
			TextView tvTimestamp = (TextView) view.findViewById(R.id.tv_group_lm_timestamp);
			// The timestamp is milliseconds since the epoch, shown as local "HH:mm".
			tvTimestamp.setText(sdf.format(new Date(lmBean.timestamp)));

			final ViewGroup llDetailLucky = (ViewGroup) view.findViewById(R.id.ll_detail_lucky);
			final ViewGroup llDetailBest = (ViewGroup) view.findViewById(R.id.ll_detail_best);
			final ViewGroup llDetailFast = (ViewGroup) view.findViewById(R.id.ll_detail_fast);
			final ViewGroup llDetailMine = (ViewGroup) view.findViewById(R.id.ll_detail_mine);

			// 点击了幸运或者最佳手气
			View.OnClickListener clickListerToPrize = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(LMGroupActivity.this, "d17_24"); // 点击了幸运/最佳
					prizeDescDialog = new PrizeDescDialog(LMGroupActivity.this, mHandler);
					prizeDescDialog.show();
				}
			};
			llDetailLucky.setOnClickListener(clickListerToPrize);
			llDetailBest.setOnClickListener(clickListerToPrize);

			// 开红包按钮
			ImageView imgGroupLM = (ImageView) view.findViewById(R.id.img_group_lm_bg);
			imgGroupLM.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(LMGroupActivity.this, "d17_26"); // 抢大波红包

					// Checked in order: a fully claimed round only shows a toast. A round the user
					// already claimed (moneyMine non-zero) goes straight to the result dialog
					// through message 2000. Only an unclaimed round opens GroupLMOpenDialog with
					// its id and title.
					if (lmBean.state == 3) {
						Toast.makeText(context, "红包已抢完！", Toast.LENGTH_SHORT).show();
					} else if (lmBean.moneyMine != 0) {
						Message msg = mHandler.obtainMessage(2000);
						msg.arg1 = 1;
						msg.obj = lmBean.moneyMine;
						msg.sendToTarget();
					} else {
						lmOpenDialog = new GroupLMOpenDialog(LMGroupActivity.this, lmBean.lmId,
								lmBean.lmTitle, mHandler);
						lmOpenDialog.show();
					}

				}
			});

			// 结束时间
			TextView tvAllLuck = (TextView) view.findViewById(R.id.tv_query_all_luck);
			// A round ends 600000 ms (10 minutes) after it starts, so 12:00 shows "12:10结束".
			long endTime = lmBean.timestamp + 600000;
			if (lmBean.state == 2) {
				tvAllLuck.setText("查看大家的手气");
				tvAllLuck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(LMGroupActivity.this, "d17_34"); // 点击了群手气
						Intent intent = new Intent(LMGroupActivity.this, GroupLuckActivity.class);
						intent.putExtra("LM_ID", lmBean.lmId);
						intent.putExtra("LM_TITLE", lmBean.lmTitle);
						startActivity(intent);
					}
				});
			} else {
				tvAllLuck.setText(sdf.format(new Date(endTime)) + "结束");
				// The listener is cleared so a recycled row that used to be state 2 does not keep
				// the old link.
				tvAllLuck.setOnClickListener(null);
			}

			// 领取详情
			TextView tvDetailLucky = (TextView) view.findViewById(R.id.tv_detail_lucky);
			TextView tvDetailBest = (TextView) view.findViewById(R.id.tv_detail_best);
			TextView tvDetailFast = (TextView) view.findViewById(R.id.tv_detail_fast);
			TextView tvDetailMy = (TextView) view.findViewById(R.id.tv_detail_my);

			// 幸运大波红包
			if (lmBean.moneyLucky != 0 && !lmBean.userLucky.equals("")) {
				float moneyLucky = (float) (lmBean.moneyLucky) / 100;
				StringBuilder sb = new StringBuilder();
				if (lmBean.userLucky.length() > 8) {
					String s = lmBean.userLucky.substring(0, 7);
					sb.append(s);
					sb.append("...");

				} else {
					sb.append(lmBean.userLucky);
				}
				sb.append("领取了红包");
				sb.append(df.format(moneyLucky));
				sb.append("元");
				String strLucky = sb.toString();

				// 特殊显示
				int startLucky = strLucky.indexOf("领取了红包") + 5;
				L.i(TAG, "strLucky length:" + strLucky.length() + " startIndex:" + startLucky);
				Spannable span = new SpannableString(strLucky);
				span.setSpan(new ForegroundColorSpan(0xFFFC9B36), startLucky, strLucky.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvDetailLucky.setText(span);
				llDetailLucky.setVisibility(View.VISIBLE);
			} else {
				llDetailLucky.setVisibility(View.GONE);
			}

			// 最佳大波红包
			if (lmBean.moneyBest != 0 && !lmBean.userBest.equals("")) {
				float moneyBest = (float) (lmBean.moneyBest) / 100;
				StringBuilder sb = new StringBuilder();
				if (lmBean.userBest.length() > 8) {
					String s = lmBean.userBest.substring(0, 7);
					sb.append(s);
					sb.append("...");

				} else {
					sb.append(lmBean.userBest);
				}
				sb.append("领取了红包");
				sb.append(df.format(moneyBest));
				sb.append("元");
				String strBest = sb.toString();

				// 特殊显示
				int startBest = strBest.indexOf("领取了红包") + 5;
				Spannable span = new SpannableString(strBest);
				span.setSpan(new ForegroundColorSpan(0xFFFC9B36), startBest, strBest.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvDetailBest.setText(span);
				llDetailBest.setVisibility(View.VISIBLE);
			} else {
				llDetailBest.setVisibility(View.GONE);
			}

			// 最快大波红包
			if (lmBean.moneyFast != 0 && !lmBean.userFast.equals("")) {
				float moneyFast = (float) (lmBean.moneyFast) / 100;
				StringBuilder sb = new StringBuilder();
				if (lmBean.userFast.length() > 8) {
					String s = lmBean.userFast.substring(0, 7);
					sb.append(s);
					sb.append("...");

				} else {
					sb.append(lmBean.userFast);
				}
				sb.append("领取了红包");
				sb.append(df.format(moneyFast));
				sb.append("元");
				String strFast = sb.toString();

				// 特殊显示
				int startFast = strFast.indexOf("领取了红包") + 5;
				Spannable span = new SpannableString(strFast);
				span.setSpan(new ForegroundColorSpan(0xFFFC9B36), startFast, strFast.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvDetailFast.setText(span);
				llDetailFast.setVisibility(View.VISIBLE);
			} else {
				llDetailFast.setVisibility(View.GONE);
			}

			// 自己的大波红包
			if (lmBean.moneyMine != 0) {
				float moneyMine = (float) (lmBean.moneyMine) / 100;

				StringBuilder sb = new StringBuilder();
				sb.append("我领取了红包");
				sb.append(df.format(moneyMine));
				sb.append("元");
				String strMine = sb.toString();

				// 特殊显示
				int startMine = strMine.indexOf("领取了红包") + 5;
				Spannable span = new SpannableString(strMine);
				span.setSpan(new ForegroundColorSpan(0xFFFC9B36), startMine, strMine.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvDetailMy.setText(span);
				llDetailMine.setVisibility(View.VISIBLE);
			} else {
				llDetailMine.setVisibility(View.GONE);
			}

			return view;
		}
	}
}
