/*
 * Shows a pull-to-refresh list of shop goods fetched from a remote endpoint, and each row opens a
 * detail screen. Every resume starts a refresh, whose listener calls queryYyscGoods. That posts a
 * Volley request under the same tag onDestroy cancels, and the response rebuilds dataYyscGoods,
 * the list the inner adapter reads, before stopping the refresh indicator. Header buttons open a
 * help web page or a group screen, and a Handler message can raise a shared progress dialog while
 * setting wxAuthenticating, which keeps hideProgressing from dismissing it.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.YyscProductBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class YyscMainFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "[YYSC-Main]";
	
	private ImageButton btnPageBack;
	private ImageButton btnPageOption;
	
	private PullToRefreshListView ptrYyscGoods;
	private YyscGoodsAdapter adapterYyscGoods;
	/**
	 * Backing list for the adapter; it is cleared and refilled on each successful response and
	 * read by position in getView and in the click handlers.
	 */
	private List<YyscProductBean> dataYyscGoods = new ArrayList<YyscProductBean>();
	
	private BindWeixinDialog bindWeixinDialog;
	/**
	 * Static, so one dialog reference is shared by every instance of this fragment and is replaced
	 * on each showProgressing call.
	 */
	private static AlertDialog progressDialog;
	
	/**
	 * Set by the Handler; while it is true, hideProgressing leaves the dialog open.
	 */
	private boolean wxAuthenticating = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_yysc_main, container, false);
		
		// page title
		btnPageBack = (ImageButton) view.findViewById(R.id.btn_yysc_page_back);
		// The title image takes the place of the text header, so the back button, the title and
		// the option button start hidden, though the buttons still get this fragment as their
		// click listener.
		btnPageBack.setVisibility(View.GONE);
		btnPageBack.setOnClickListener(this);
		TextView tvPageTitle = (TextView) view.findViewById(R.id.tv_yysc_page_title);
		tvPageTitle.setText(R.string.yysc_title_home);
		tvPageTitle.setVisibility(View.GONE);
		btnPageOption = (ImageButton) view.findViewById(R.id.btn_yysc_page_option);
		btnPageOption.setVisibility(View.GONE);
		btnPageOption.setOnClickListener(this);
		ImageView imgTitle = (ImageView) view.findViewById(R.id.img_yysc_title);
		imgTitle.setVisibility(View.VISIBLE);
		ImageButton btnLmGroup = (ImageButton) view.findViewById(R.id.btn_yysc_lmgroup);
		btnLmGroup.setOnClickListener(this);
		
		// fragment content
		ptrYyscGoods = (PullToRefreshListView) view.findViewById(R.id.ptr_yysc_main_list);
		// Only pulling down from the top triggers a refresh; there is no load-more from the end of
		// the list.
		ptrYyscGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapterYyscGoods = new YyscGoodsAdapter(getContext());
		ListView actualListView = ptrYyscGoods.getRefreshableView();
		AbsListView.LayoutParams dimension = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		ptrYyscGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				queryYyscGoods();
			}
		});
		actualListView.setAdapter(adapterYyscGoods);
		adapterYyscGoods.notifyDataSetChanged();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Setting the refreshing state fires the OnRefreshListener registered in onCreateView, so
		// every resume, including the first, reloads the goods list.
		ptrYyscGoods.setRefreshing(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the same tag queryYyscGoods queues with, so goods requests still in flight are
		// dropped once the fragment is destroyed.
		QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_12_yysc_product");
	}
	
	@SuppressWarnings("deprecation")
	private void showProgressing() {
		L.i(TAG, "showProgressBar called in onCreate");
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_progressbar, null);
		TextView tvProgressInfo = (TextView)view.findViewById(R.id.tv_progress_info);
		tvProgressInfo.setText("登录中,请稍候");
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The dialog is shown before setContentView because AlertDialog builds its own content
		// while showing; setting the view afterwards keeps the custom progress layout from being
		// replaced.
		progressDialog = builder.create();
		progressDialog.show();
		progressDialog.getWindow().setContentView(view);
		WindowManager.LayoutParams p = progressDialog.getWindow().getAttributes();
		DisplayMetrics d = getResources().getDisplayMetrics();
		p.gravity = Gravity.CENTER;
		// Converts 260 dp to pixels, e.g. 520 px at density 2.0.
		p.width = (int)(d.density * 260);
		progressDialog.getWindow().setAttributes(p);
	}
	
	private void hideProgressing() {
		// The null check covers the case where showProgressing has never run.
		if(progressDialog != null && !wxAuthenticating) {
			progressDialog.dismiss();
		}
	}
	
	private void queryYyscGoods() {
		// The open id saved under this key, or the given default when none is stored, is sent with
		// AndroidUtil.getVersion as a string in the request parameters.
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getYyscProductParams(strOpenId, Integer.toString(AndroidUtil.getVersion(getContext())));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, 
				"https://shop.example/yiyuan.jsp", reqParams, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());
				// Clearing first makes each response replace the list rather than append to it; if
				// "data" is missing, the list stays empty and the empty list is still shown.
				dataYyscGoods.clear();
				JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
				if(dataArray != null) {
					for(JSONObject data : dataArray) {
						String strGoodsName = JSONUtil.getString(data, "goods_name");
						String urlGoodsDetail = JSONUtil.getString(data, "goods_detail");
						String urlGoodsImg = JSONUtil.getString(data, "goods_img");
						int goodsId = JSONUtil.getInt(data, "goods_id");
						int goodsRoundId = JSONUtil.getInt(data, "goods_round_id");
						int goodsTotal = JSONUtil.getInt(data, "total");
						int goodsSold = JSONUtil.getInt(data, "count_sold");
						int goodsRound = JSONUtil.getInt(data, "goods_round");
						int goodsStatus = JSONUtil.getInt(data, "status");
						int goodsMinimum = JSONUtil.getInt(data, "pay_min");
						int goodsDefault = JSONUtil.getInt(data, "pay_default");
						int goodsSteps = JSONUtil.getInt(data, "pay_step");
						
						// Identity and round fields go to the constructor, then the selling
						// quantities go through setSellingInfor in its own order (total, minimum,
						// default, step, sold), not the order they are read.
						YyscProductBean productBean = new YyscProductBean(goodsId, strGoodsName, urlGoodsImg, urlGoodsDetail, goodsRoundId, goodsRound, goodsStatus);
						productBean.setSellingInfor(goodsTotal, goodsMinimum, goodsDefault, goodsSteps, goodsSold);
						dataYyscGoods.add(productBean);
					}
				}
				adapterYyscGoods.notifyDataSetChanged();
				// Ends the refresh animation started in onResume or by the user's pull.
				ptrYyscGoods.onRefreshComplete();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.e(TAG, "onErrorResponse" + volleyError.toString());
				// A timeout gets its own message; every other Volley error shows the generic
				// server error text.
				if (volleyError instanceof TimeoutError) {
					Toast.makeText(getContext(), getString(R.string.error_network_timeout), 
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), getString(R.string.error_network_server_error), 
							Toast.LENGTH_SHORT).show();
				}
				// Called on failure as well, so the indicator stops whichever way the request ends
				// and the previous list stays on screen.
				ptrYyscGoods.onRefreshComplete();
			}
		});
		// The tag ties this request to the cancellation in onDestroy.
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_12_yysc_product");
	}
	
	private void prepareTestData() {
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_yysc_page_back) {
			
		} else if(v.getId() == R.id.btn_yysc_page_option) {
			// Logs an analytics event before opening the help page in GeneralWebviewActivity.
			MobclickAgent.onEvent(getContext(), "d17_36");
			Intent wvIntent = new Intent(getContext(), GeneralWebviewActivity.class);
			wvIntent.putExtra("url_to_load", "http://data.example/file/help-shop.html");
			startActivity(wvIntent);
		} else if(v.getId() == R.id.btn_yysc_lmgroup) {
			Intent intent = new Intent(getContext(), LMGroupActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Reads the enclosing fragment's dataYyscGoods directly, so notifyDataSetChanged must follow
	 * every change to that list.
	 */
	private class YyscGoodsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		
		public YyscGoodsAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return dataYyscGoods.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// Recycled rows are reused as they are; only new rows are inflated, without a parent.
			if(view == null) {
				view = inflater.inflate(R.layout.layout_yysc_item_goods, null);
			}
			// Listeners are set again on every bind, so a recycled row opens the product at its
			// current position instead of the one it first showed.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intentDetail = new Intent(context, YyscGoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("yysc_product", dataYyscGoods.get(position));
					intentDetail.putExtras(bundle);
					context.startActivity(intentDetail);
				}
			});
			
			NetworkImageView imgGoodsBig = (NetworkImageView)view.findViewById(R.id.img_yysc_goods_big);
			imgGoodsBig.setDefaultImageResId(R.drawable.yysc_img_shopping_default);
			TextView tvGoodsStatus = (TextView)view.findViewById(R.id.tv_yysc_goods_status);
			TextView tvGoodsName = (TextView)view.findViewById(R.id.tv_yysc_goods_name);
			TextView tvGoodsProgress = (TextView)view.findViewById(R.id.tv_yysc_goods_progress);
			TextView tvGoodsSold = (TextView)view.findViewById(R.id.tv_yysc_goods_sold);
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_yysc_goods);
			Button btnJoinEvent = (Button)view.findViewById(R.id.btn_yysc_join_event);
			
			YyscProductBean bean = dataYyscGoods.get(position);
			imgGoodsBig.setImageUrl(bean.getmUrlImg(), QianghongbaoApp.getInstance().getVolleyImageLoader());
			// Status 0 shows the in-progress label; any other status value shows the drawing
			// label.
			tvGoodsStatus.setText((bean.getmStatus() == 0)?"进行中":"开奖中");
			// The round is formatted with df, e.g. round 12 becomes "[12期]" followed by the goods
			// name.
			tvGoodsName.setText("[" + df.format(bean.getmRound()) + "期]" + bean.getmGoodsName());
			tvGoodsSold.setText(Integer.toString(bean.getmPortionSold()));
			// The float cast avoids integer division: 1 sold of 4 gives 0.25 * 100 = 25, where int
			// arithmetic would give 0, and the result is truncated toward zero.
			int percent = (int)((float)bean.getmPortionSold() / bean.getmPortionTotal() * 100);
			progressBar.setProgress(percent);
			tvGoodsProgress.setText(percent + "%");
			// Opens the same detail screen as the row click, passing the product as a Parcelable
			// under "yysc_product".
			btnJoinEvent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentDetail = new Intent(context, YyscGoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("yysc_product", dataYyscGoods.get(position));
					intentDetail.putExtras(bundle);
					context.startActivity(intentDetail);
				}
			});
			
			return view;
		}
		
	}
	
	/**
	 * Pattern "##0" prints whole numbers with at least one digit and no grouping separator, e.g. 0
	 * gives "0" and 1234 gives "1234".
	 */
	private DecimalFormat df = new DecimalFormat("##0");
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// weixin authentication started
			case 4098:
				// Message code 4098 shows the progress dialog first and then sets wxAuthenticating
				// so hideProgressing will not close it; any other code is ignored.
				showProgressing();
				wxAuthenticating = true;
				break;
			default:
				break;
			}
		}
	};
}
