/*
 * Shows a horizontally scrolled header of sale rounds, a pager with one page per round and a
 * countdown to the selected round's start. onCreate starts a 10 ms Timer that drives the countdown
 * display and sends a server query. The response fills the static dataGoods list with two padding
 * entries at each end, and MSG_GOODS_UPDATE then rebuilds the header cells and pages, picks a
 * round and restarts the timers. Paging the ViewPager or releasing a drag on the header keeps
 * currentIndex, the centered header cell and the page in step. All list and view updates run
 * through mHandler.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.mobads.appoffers.OffersManager;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.MiaoShaGoodBean;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.widget.SmoothScrollLinearLayout;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MiaoshaHomeFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "[MS-Main]";
	
	/**
	 * Selects the text shown by showProgressBar: data loading or login.
	 */
	private static final int	PROGRESS_WX_LOGIN				= 0;
	private static final int	PROGRESS_LOADING_DATA			= 1;
	
	/**
	 * Padding entries before and after the real rounds in dataGoods. With header cells one fifth
	 * of the screen wide, two padding cells let the first and last rounds scroll into the center
	 * cell. Real round k sits at dataGoods index k+2, while its page and currentIndex are k.
	 */
	private static final int	DELTA_LIST_FRONT				= 2;
	private static final int	DELTA_LIST_TAIL					= 2;	
	
	/**
	 * Message codes handled by mHandler; the handler is also passed to
	 * MiaoshaMainFragment.setHandler.
	 */
	public static final int		MSG_GOODS_UPDATE				= 0x0001;
	public static final int		MSG_SELECT_GOODS				= 0x0002;
	public static final int		MSG_TIME_UP						= 0x0003;	
    /**
     * Millisecond divisors used by updateChronoscope to split the remaining time.
     */
    public static final int     MILLS_PER_SEC           		= 1000;
    public static final int     MILLS_PER_MIN           		= 60000;
    public static final int     MILLS_PER_HOUR          		= 3600000;
    
	private ViewPager vpGoods;
	private HorizontalScrollView hsvGoods;
	private MyPageAdapter adapterFragment;
	private SmoothScrollLinearLayout llHeader;
	/**
	 * Static, so the static updateGoodsList can edit it; its order is null, -2 sentinel, real
	 * rounds, -1 sentinel, null.
	 */
	private static LinkedList<MiaoShaGoodBean> dataGoods = new LinkedList<MiaoShaGoodBean>();
	/**
	 * MyPageAdapter holds this same list object, so clearing and refilling it changes the pager's
	 * pages once notifyDataSetChanged is called.
	 */
	private static List<MiaoshaMainFragment> fragmentGoods = new ArrayList<MiaoshaMainFragment>();
	private TextView tvCountDownHours, tvCountDownMins,
			tvCountDownSecs, tvCountDownMss;
	private ViewGroup vgChronoscope;	
	private DisplayMetrics dm;	
	private AlertDialog progressDialog;	
	private BindWeixinDialog bindWeixinDialog;
	private Button btnGotoPosts;
	private Button btnGotoMine;	
	private CountDownTimer cdt;
	/**
	 * Selected round among the real rounds, used as page index and header scroll step; its
	 * dataGoods index is currentIndex + DELTA_LIST_FRONT.
	 */
	private static int currentIndex = 0;
	private boolean wxAuthenticating = false;
	/**
	 * Milliseconds left on the countdown; resetTimers sets it and updateChronoscope lowers it by
	 * 10 per Timer tick.
	 */
	private long timeToElapse = 0;
	/**
	 * Pads each countdown field to at least two digits, so 5 becomes 05.
	 */
	private DecimalFormat df = new DecimalFormat("#00");
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	
	private String[] GOOD_STATUS = { "即将开始", "进行中", "进行中", "已结束" };
	private String[] GOODS_VIP_LABEL = { "普通场", "VIP1专场", "VIP2专场", "VIP3专场" };
	
	/**
	 * Codes 4098, 32769 and 32770 are not sent anywhere in this class; the remaining codes are.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4098:
				showProgressBar(PROGRESS_WX_LOGIN);
				wxAuthenticating = true;
				break;
			case 32769:
				// Opens the Baidu offers wall with the app name as user name and no points
				// listener.
				OffersManager.setUserName(getContext(), getResources().getString(R.string.app_name));
				OffersManager.setPointsUpdateListener(getContext(), null);
				OffersManager.showOffersWithPlaceId(getContext(), "BAIDU_OFFERS_PLACE_ID");			
				break;
			case 32770:
				Intent newsIntent = new Intent(getContext(), NbBonusWallActivity.class);
				startActivity(newsIntent);
				break;
			// Rebuilds the header and pages from dataGoods, selects a round and restarts the
			// countdown, then drops the loading dialog.
			case MSG_GOODS_UPDATE:				
				updateGoodList();	
				moveToNextRound();
				hideProgressBar();
				break;
			case MSG_SELECT_GOODS:				
				L.i(TAG, "ResetTimers calling .....");
				timeToElapse = dataGoods.get(currentIndex+DELTA_LIST_FRONT).getmEndTime() - System.currentTimeMillis();
				
				// resetTimers sets timeToElapse to the time until the selected round's start and
				// restarts the CountDownTimer.
				resetTimers();
				break;
			case MSG_TIME_UP:				
				// Sent when the CountDownTimer reaches the selected round's start; the current
				// page refreshes itself.
				updateCurrentFragment();
				break;				
			// Sent every 10 ms by MyTimerTask to redraw the countdown.
			case 200:				
				updateChronoscope();
				break;
			// Sent 100 ms after a touch on the header ends, to snap the header to a whole cell.
			case 100:
				scrollToItem();
				break;
			default:
				break;
			}
		}
	};
	private Timer timer;
	/**
	 * Runs on the Timer's own thread, so it only posts message 200 and leaves view work to
	 * mHandler.
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage(200);
			msg.sendToTarget();
		}
	}
	/**
	 * Asks the selected round's page to refresh; its fragmentGoods index equals currentIndex.
	 */
	private void updateCurrentFragment(){
		MiaoshaMainFragment curFrag = fragmentGoods.get(currentIndex);
		curFrag.updateAction();
	}
	/**
	 * Replaces every real entry whose round id matches roundId with newBean. Padding slots are
	 * skipped, and if no id matches, nothing changes. The header and pages are not rebuilt here.
	 */
	public static void updateGoodsList(int roundId, MiaoShaGoodBean newBean) {
		for (int i = DELTA_LIST_FRONT; i < dataGoods.size() - DELTA_LIST_TAIL; i++) {
			if (dataGoods.get(i).getmRoundId() == roundId) {
				dataGoods.set(i, newBean);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The 10 ms period matches the 10 ms that updateChronoscope subtracts per call; onDestroy
		// cancels the Timer.
		timer = new Timer();
		timer.schedule(new MyTimerTask(), 0, 10);
		// The response arrives later through Volley, and its listener posts MSG_GOODS_UPDATE,
		// which needs the views built in onCreateView.
		queryMiaoShaGoods();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_ms_main, container, false);

		ImageView imgPageTitle = (ImageView) view
				.findViewById(R.id.img_ms_page_title);
		imgPageTitle.setVisibility(View.VISIBLE);
		TextView tvPageTitle = (TextView) view
				.findViewById(R.id.tv_ms_page_title);
		tvPageTitle.setVisibility(View.GONE);
		ImageButton btnPageBack = (ImageButton) view
				.findViewById(R.id.btn_ms_page_back);
		btnPageBack.setVisibility(View.GONE);
		btnPageBack.setOnClickListener(this);
		ImageButton btnPageOption = (ImageButton) view
				.findViewById(R.id.btn_ms_page_option);
		btnPageOption.setVisibility(View.GONE);
		btnPageOption.setOnClickListener(this);
		vpGoods = (ViewPager) view.findViewById(R.id.vp_ms_main);
		hsvGoods = (HorizontalScrollView) view.findViewById(R.id.hsv_ms_main);
		dm = getResources().getDisplayMetrics();
		llHeader = (SmoothScrollLinearLayout) view
				.findViewById(R.id.ll_ms_main_head);
		vgChronoscope = (ViewGroup) view.findViewById(R.id.ll_chronoscope);
		tvCountDownHours = (TextView) view
				.findViewById(R.id.tv_ms_main_hours);
		tvCountDownMins = (TextView) view.findViewById(R.id.tv_ms_main_mins);
		tvCountDownSecs = (TextView) view.findViewById(R.id.tv_ms_main_secs);	
		tvCountDownMss = (TextView) view.findViewById(R.id.tv_ms_main_mss);
		
		ImageButton btnLmGroup = (ImageButton) view
				.findViewById(R.id.btn_ms_lmgroup);
		btnLmGroup.setOnClickListener(this);
		// When a drag ends or is cancelled, waits 100 ms and then asks mHandler to snap the header
		// to the nearest cell.
		llHeader.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage(100);
			                msg.sendToTarget();
						}
					}, 100);
				}
				return true;
			}
		});
		// Emptied before the adapter is built, so the pager has no pages until the query response
		// rebuilds them.
		fragmentGoods.clear();
		adapterFragment = new MyPageAdapter(getChildFragmentManager(), fragmentGoods);
		vpGoods.setAdapter(adapterFragment);
		vpGoods.addOnPageChangeListener(new MyPageChangeListener());						
		// hideProgressBar dismisses this dialog when the query answers or fails.
		showProgressBar(PROGRESS_LOADING_DATA);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		// Stops the 10 ms ticks, the start countdown and the outstanding goods request, so none of
		// them reach this fragment after destroy.
		timer.cancel();
		if (cdt != null) {
			cdt.cancel();
		}
		QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_26_ms_goods");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Builds one header cell per dataGoods entry, padding included, so header positions line up
	 * with dataGoods indices. Only entries other than the -2 and -1 sentinels get a page, so page
	 * i matches dataGoods index i+2 as long as the server sends no round with those statuses. Null
	 * padding entries leave a blank cell.
	 */
	private void updateGoodList() {
		llHeader.removeAllViewsInLayout();
		fragmentGoods.clear();
		for (MiaoShaGoodBean obj : dataGoods) {
			L.i(TAG, "dataGoods3 size:" + dataGoods.size());
			View msGoodItem = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_item_ms_head, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Five cells fill the screen width; scrollToItem and moveToNextRound scroll by the
			// same step.
			params.width = dm.widthPixels / 5;
			msGoodItem.setLayoutParams(params);
			if (obj != null) {
				TextView tvGoodsTime = (TextView) msGoodItem
						.findViewById(R.id.tv_ms_head_time);
				TextView tvGoodsStatus = (TextView) msGoodItem
						.findViewById(R.id.tv_ms_head_status);
				if (obj.getmStatus() == -2) {
					tvGoodsTime.setText("");
					tvGoodsStatus.setText("惊喜连连");
				} else if (obj.getmStatus() == -1) {
					tvGoodsTime.setText("");
					tvGoodsStatus.setText("即将揭晓");
				} else {
					tvGoodsTime.setText(sdf.format(new Date(obj.getmStartTime())));					
					// getmVipLevel must be 0 to 3 to index GOODS_VIP_LABEL.
					tvGoodsStatus.setText(GOODS_VIP_LABEL[obj.getmVipLevel()]);
					MiaoshaMainFragment fragment = MiaoshaMainFragment.newInstance(obj);
					// Hands mHandler to MiaoshaMainFragment through a static setter; every page
					// gets the same call.
					MiaoshaMainFragment.setHandler(mHandler);
					fragmentGoods.add(fragment);
				}
			}
			llHeader.addView(msGoodItem);
		}
		// Makes the pager reread the shared fragmentGoods list.
		adapterFragment.notifyDataSetChanged();
	}

	/**
	 * Posts the stored login open id, or an empty string if none is saved, together with the app
	 * version. The tag lets onDestroy cancel the request.
	 */
	private void queryMiaoShaGoods() {
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences()
				.getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getMSGoodsParams(strOpenId,
				Integer.toString(AndroidUtil.getVersion(getContext())));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST,
				"https://seckill.example/seckill.jsp",
				reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						hideProgressBar();
						L.i(TAG, "onResponse" + jsonObject.toString());
						int result = JSONUtil.getInt(jsonObject, "result");
						// Any other result only hides the dialog and leaves dataGoods as it was.
						if (result == 0) {
							JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
							// Refills dataGoods as null, -2 sentinel, server rounds in response
							// order, -1 sentinel, null, which gives the two entries on each side
							// that DELTA_LIST_FRONT and DELTA_LIST_TAIL expect.
							dataGoods.clear();
							L.i(TAG, "dataGoods1 size:" + dataGoods.size());
							dataGoods.addLast(null);
							dataGoods.addLast(new MiaoShaGoodBean(0, 0, 0, System.currentTimeMillis(),
									System.currentTimeMillis(), 0, -2, "", "", "", "", ""));
							L.i(TAG, "dataGoods11 size:" + dataGoods.size());
							for (JSONObject data : dataArray) {
								int id = JSONUtil.getInt(data, "seckill_id");
								int roundId = JSONUtil.getInt(data, "seckill_round_id");
								String name = JSONUtil.getString(data, "seckill_name");
								String img = JSONUtil.getString(data, "seckill_img");
								String detail = JSONUtil.getString(data, "seckill_detail");								
								long startTime = JSONUtil.getLong(data, "start_time");
								long endTime = JSONUtil.getLong(data, "end_time");							
								String priceOld = JSONUtil.getString(data, "old_price");
								String priceNew = JSONUtil.getString(data, "new_price");
								int nb = JSONUtil.getInt(data, "price");
								int vipLevel = JSONUtil.getInt(data, "authority");
								int status = JSONUtil.getInt(data, "status");
								
								String winnerName = JSONUtil.getString(data, "lucky_wx_nickname");
								String winnerHead = JSONUtil.getString(data, "lucky_wx_headimg");
								String winnerArea = JSONUtil.getString(data, "lucky_area");
								String winnerIp = JSONUtil.getString(data, "lucky_ip");

								MiaoShaGoodBean goodBean = new MiaoShaGoodBean(id, roundId, nb,
										startTime, endTime,	vipLevel, status, name, img, detail, priceOld, priceNew);
								// Area and IP are joined into one string with no separator.
								goodBean.setWinnerInfo(winnerName, winnerHead, winnerArea + winnerIp);
								dataGoods.addLast(goodBean);
							}
							L.i(TAG, "dataGoods12 size:" + dataGoods.size());
							dataGoods.addLast(new MiaoShaGoodBean(0, 0, 0, System.currentTimeMillis(),
									System.currentTimeMillis(), 0, -1, "", "", "", "", ""));
							dataGoods.addLast(null);
							
							L.i(TAG, "dataGoods2 size:" + dataGoods.size());
							// View work is left to mHandler rather than done in this callback.
							Message msg = mHandler.obtainMessage(MSG_GOODS_UPDATE);
			                msg.sendToTarget();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.w(TAG, "onErrorResponse" + volleyError.toString());
						hideProgressBar();
						// A timeout and every other Volley error show different toasts; dataGoods
						// is left untouched.
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(
									getContext(),
									getString(R.string.error_network_timeout),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getContext(),
									getString(R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
				"http_tag_26_ms_goods");
	}
	/**
	 * Snaps the header to the nearest whole cell and shows the matching page; a remainder above
	 * half a step rounds up. Example: a width of 1080 gives a 216 px step, and scrollX 500 gives
	 * tmpIndex 2 with remainder 68, not past 108. It therefore scrolls to 432 and selects page 2,
	 * whose round at dataGoods index 4 sits in the center cell. When the page changes,
	 * setCurrentItem also fires onPageSelected, which restarts the countdown.
	 */
	private void scrollToItem() {
		final int step = dm.widthPixels / 5;
		final int scrollTo = hsvGoods.getScrollX();
		final int tmpIndex = scrollTo/step;
		final int left = scrollTo%step;
		hsvGoods.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (left > step/2) {
					hsvGoods.smoothScrollTo((tmpIndex+1)*step, 0);
					vpGoods.setCurrentItem(tmpIndex+1);
					currentIndex = tmpIndex+1;
				} else {
					hsvGoods.smoothScrollTo((tmpIndex)*step, 0);
					vpGoods.setCurrentItem(tmpIndex);
					currentIndex = tmpIndex;
				}
			}
		}, 100);
	}
	/**
	 * Each call builds a new dialog and keeps only the latest one in progressDialog, which is the
	 * one hideProgressBar dismisses.
	 */
	private void showProgressBar(int action) {
		L.i(TAG, "showProgressBar called in onCreate");
		View progressView = LayoutInflater.from(getContext())
				.inflate(R.layout.layout_dialog_progressbar, null);
		TextView tvProgressInfo = (TextView) progressView
				.findViewById(R.id.tv_progress_info);
		if (action == PROGRESS_LOADING_DATA) {
			tvProgressInfo.setText("正在加载数据");
		} else {
			tvProgressInfo.setText("登录中,请稍候");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		progressDialog = builder.create();
		progressDialog.show();
		// The custom view is set after show, once the dialog's window has been set up.
		progressDialog.getWindow().setContentView(progressView);
		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		lp.gravity = Gravity.CENTER;
		// 260 dp converted to pixels by screen density, e.g. 780 px at density 3.
		lp.width = (int) (dm.density * 260);
		progressDialog.getWindow().setAttributes(lp);
	}

	private void hideProgressBar() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}		
	/**
	 * Shows the first real round with status below 2, or the last if all have ended, including its
	 * page, header cell and countdown. Does nothing unless at least one real round exists.
	 */
	private void moveToNextRound() {
		// More than four entries means at least one real round lies between the paddings.
		if (dataGoods.size() > DELTA_LIST_TAIL+DELTA_LIST_FRONT) {
			currentIndex = 0;			
			// The loop variable is the field itself, so after a break it holds the found round's
			// index. Example: statuses 3, 3, 1 stop the loop at currentIndex 2.
			for (currentIndex = 0; currentIndex < dataGoods.size()-DELTA_LIST_TAIL-DELTA_LIST_FRONT; currentIndex++) {
				if (dataGoods.get(currentIndex + DELTA_LIST_FRONT).getmStatus() < 2) {
					L.i(TAG, sdf.format(new Date(dataGoods.get(currentIndex + DELTA_LIST_FRONT).getmStartTime())));
					L.i(TAG, "goodstatus:"
							+ dataGoods.get(currentIndex + DELTA_LIST_FRONT)
									.getmStatus() + " index:" + currentIndex);
					break;
				}
			}
			// Every round has ended: the last one stays selected.
			if (currentIndex == dataGoods.size()-DELTA_LIST_TAIL-DELTA_LIST_FRONT) {
				currentIndex--;
			}
			vpGoods.setCurrentItem(currentIndex);
			// The header scroll runs 100 ms later and reads currentIndex at that time.
			hsvGoods.postDelayed(new Runnable() {				
				@Override
				public void run() {
					hsvGoods.smoothScrollTo(dm.widthPixels / 5 * currentIndex, 0);						
				}
			}, 100);
			resetTimers();
		}
	}
	/**
	 * Counts down to the selected round's start: timeToElapse becomes start minus now, any earlier
	 * CountDownTimer is cancelled, and the display redraws at once. A new CountDownTimer is made
	 * only for a start still ahead, and it sends MSG_TIME_UP when that start is reached. onTick is
	 * empty because the 10 ms Timer draws the countdown. Example: a start 90 s away shows 00 01 30
	 * 00, and MSG_TIME_UP arrives about 90 s later.
	 */
	private void resetTimers() {
		if (dataGoods.size() > DELTA_LIST_TAIL+DELTA_LIST_FRONT) {			
			timeToElapse = dataGoods.get(currentIndex + DELTA_LIST_FRONT).getmStartTime() - System.currentTimeMillis();
			if (cdt != null) {
				cdt.cancel();
			}
			updateChronoscope();
			if (timeToElapse > 0) {
				cdt = new CountDownTimer(timeToElapse, 100) {
					@Override
					public void onTick(long millisUntilFinished) {		    	
					}
					@Override
					public void onFinish() {
						Message msg = mHandler.obtainMessage(MSG_TIME_UP);
		                msg.sendToTarget();
		                this.cancel();
					}
				};
				cdt.start();
			}
			// The countdown panel is hidden for rounds with status 2 or above and shown otherwise.
			if (dataGoods.get(currentIndex + DELTA_LIST_FRONT).getmStatus() >= 2) {
				vgChronoscope.setVisibility(View.GONE);
			} else {
				vgChronoscope.setVisibility(View.VISIBLE);
			}
		}
	}	
	/**
	 * Splits timeToElapse into hours, minutes, seconds and hundredths. Example: 3723456 ms gives 1
	 * h, 2 min, 3 s and 45, shown as 01 02 03 45. Each call lowers the value by 10, matching the
	 * Timer period. Once it is zero or below, all fields show 00 and the value stops changing.
	 */
	private void updateChronoscope() {		
		long hour = 0, minute = 0, second = 0, milisecond = 0;
		if (timeToElapse > 0) {
			hour = timeToElapse / MILLS_PER_HOUR;
			minute = (timeToElapse % MILLS_PER_HOUR) / MILLS_PER_MIN;
			second = (timeToElapse % MILLS_PER_MIN) / MILLS_PER_SEC;
			milisecond = (timeToElapse % MILLS_PER_SEC) / 10;
			timeToElapse -= 10;			
		}
		tvCountDownHours.setText(df.format(hour));		
		tvCountDownMins.setText(df.format(minute));
		tvCountDownSecs.setText(df.format(second));
		tvCountDownMss.setText(df.format(milisecond));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ms_page_back) {
			
		} else if (v.getId() == R.id.btn_ms_page_option) {
			// Opens the help page in GeneralWebviewActivity with the title extra set to 2.
			Intent wvIntent = new Intent(getContext(), GeneralWebviewActivity.class);
			wvIntent.putExtra("title", 2);
			wvIntent.putExtra("url_to_load", "http://help.example/file/ms-help.html");
			startActivity(wvIntent);
		} else if (v.getId() == R.id.btn_ms_lmgroup) {
			Intent intent = new Intent(getContext(), LMGroupActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Keeps the header and countdown in step with paging: the selected page becomes currentIndex,
	 * its cell scrolls to the center and MSG_SELECT_GOODS restarts the countdown.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			currentIndex = position;			
			hsvGoods.smoothScrollTo(dm.widthPixels / 5 * currentIndex, 0);
			Message msg = mHandler.obtainMessage(MSG_SELECT_GOODS); 
            msg.sendToTarget();
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Serves pages straight from the shared fragmentGoods list. With an empty list getCount is 0,
	 * so the pager never asks getItem for a position and the null branch is not reached from it.
	 */
	private class MyPageAdapter extends FragmentPagerAdapter {
		private List<MiaoshaMainFragment> fragmentList;
		public MyPageAdapter(FragmentManager fm,
				List<MiaoshaMainFragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}
		@Override
		public Fragment getItem(int position) {
			return (fragmentList != null && fragmentList.size() != 0) ? fragmentList
					.get(position) : null;
		}
		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}
}
