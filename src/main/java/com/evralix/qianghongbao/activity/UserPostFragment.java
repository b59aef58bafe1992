/*
 * Shows a pull-to-refresh list of user posts, fetched from a server page by page and split into
 * two business types chosen by two tab buttons. Tapping a tab stores the type, restyles both tabs
 * and starts a refresh. The refresh listener calls queryUserPosts with 1 for a pull-down, which
 * reloads from the first page, or 2 for a pull-up, which loads the next page. queryUserPosts sends
 * the type, the paging cursor callbackReturn and the app version, and on success fills
 * dataUserPost. The inner adapter renders dataUserPost into rows, so the response callback and the
 * adapter share that list and the cursor.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserPostFragment extends Fragment implements View.OnClickListener {


	private static final int MSG_POST_SUBMIT_OK = 1;
	private static final String TAG = "[YYSC-Post]";

	/**
	 * btnOption and vgUserPostInput are read only by displayPosts.
	 */
	private ImageButton btnPageBack, btnOption;
	private TextView btnPostOnemall, btnPostSeckill;
	private ViewGroup vgUserPostInput;

	private PullToRefreshListView ptrUserPost;
	private List<UserPostBean> dataUserPost;
	private UserPostAdapter adapterUserPost;

	/**
	 * Current business type, either 0 or 1. It is sent with every query and kept across refreshes,
	 * so a pull-up pages within the tab that was last chosen.
	 */
	private int businessType = 0;
	/**
	 * Paging cursor returned by the server as "callback". A pull-down resets it to empty, and each
	 * successful response replaces it so the next pull-up continues after the last page.
	 */
	private String callbackReturn = "";
	/**
	 * First visible row seen by the previous scroll event, used only to tell scroll direction.
	 */
	private int ptrFirstVisible = 0;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd HH:mm");

	/**
	 * On a MSG_POST_SUBMIT_OK message, shows the success toast and switches the page back to the
	 * list with displayPosts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_POST_SUBMIT_OK) {
				Toast.makeText(getContext(), R.string.error_post_success, Toast.LENGTH_SHORT).show();
				displayPosts();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_yysc_user_post, container, false);

		// retrieve UI components
		btnPageBack = (ImageButton) view.findViewById(R.id.btn_post_page_back);
		btnPostOnemall = (TextView) view.findViewById(R.id.btn_post_onemall);
		btnPostSeckill = (TextView) view.findViewById(R.id.btn_post_seckill);

		btnPostOnemall.setOnClickListener(this);
		btnPostSeckill.setOnClickListener(this);
		btnPageBack.setOnClickListener(this);

		ptrUserPost = (PullToRefreshListView) view.findViewById(R.id.ptr_yysc_user_posts);
		// The adapter reads this list directly instead of holding a copy, so changing it must be
		// followed by notifyDataSetChanged.
		dataUserPost = new ArrayList<>();
		adapterUserPost = new UserPostAdapter(getContext());
		ptrUserPost.getRefreshableView().setAdapter(adapterUserPost);

		ptrUserPost.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryUserPosts(2);
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryUserPosts(1);
			}
		});

		ptrUserPost.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				L.i(TAG, "onScroll" + firstVisibleItem + "-" + visibleItemCount + "-" + totalItemCount);
				// Changes the pull label only when the first visible row moves. For example, going
				// from row 3 to row 5 shows the "load" text; going back to row 2 shows the
				// "refresh" text; staying at 3 leaves the label as it is.
				if (firstVisibleItem > ptrFirstVisible) {
					ptrUserPost.getLoadingLayoutProxy()
							.setPullLabel(getResources().getString(R.string.ptr_pullup_load));
				} else if (firstVisibleItem < ptrFirstVisible) {
					ptrUserPost.getLoadingLayoutProxy()
							.setPullLabel(getResources().getString(R.string.ptr_pullup_refresh));
				}
				ptrFirstVisible = firstVisibleItem;
			}
		});

		// This starts a refresh of the kept type as soon as the view is built, so the list loads
		// without a manual pull and the switch shows that type.
		switchUserPosts(businessType);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels queued or running requests under the same tag that queryUserPosts uses, so no
		// response callback reaches this fragment's views after it is destroyed.
		QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_25_user_posts");
	}

	/**
	 * Mode 0 or 1 stores the type and highlights the chosen tab in red on a white rounded
	 * background, while the other tab gets white text on a transparent background. Any other value
	 * leaves the type and styling unchanged but still refreshes.
	 */
	private void switchUserPosts(int businessMode) {
		if (businessMode == 0) {
			businessType = 0;
			btnPostOnemall.setTextColor(getResources().getColor(R.color.red_pressed));
			btnPostOnemall.setBackgroundResource(R.drawable.shape_round_rect_bg_white);
			btnPostSeckill.setTextColor(getResources().getColor(R.color.white));
			btnPostSeckill.setBackgroundColor(getResources().getColor(R.color.transparent));
		} else if (businessMode == 1) {
			businessType = 1;
			btnPostSeckill.setTextColor(getResources().getColor(R.color.red_pressed));
			btnPostSeckill.setBackgroundResource(R.drawable.shape_round_rect_bg_white);
			btnPostOnemall.setTextColor(getResources().getColor(R.color.white));
			btnPostOnemall.setBackgroundColor(getResources().getColor(R.color.transparent));
		}

		// The query itself is not called here; it is issued through the refresh listener that
		// setRefreshing triggers.
		ptrUserPost.setRefreshing();
	}

	private void queryUserPosts(final int direction) {
		// A pull-down must start from the first page, so the cursor is cleared before the
		// parameters are built.
		if (direction == 1) {
			callbackReturn = "";
		}

		Map<String, String> reqParams = NiuniuRequestUtils.getUserPostsParams(businessType, callbackReturn, Integer.toString(AndroidUtil.getVersion(getContext())));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://posts.example/shaidan.jsp", reqParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());
				int result = JSONUtil.getInt(jsonObject, "result");
				// Any result other than 1 leaves the list and cursor untouched, and only ends the
				// refresh indicator below.
				if (result == 1) {
					if (direction == 1) {
						// The old rows are cleared only after a successful reload arrives, so a
						// failed pull-down keeps the current list on screen.
						dataUserPost.clear();
					} else if (direction == 2) {
						// pull up to refresh in order to load more
					}

					// The cursor is stored before the data check, so even a page with no "data"
					// array moves the cursor forward.
					callbackReturn = JSONUtil.getString(jsonObject, "callback");

					JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
					// With no array, the adapter is still notified because a pull-down may already
					// have cleared the list. The early return must also end the refresh, or the
					// indicator would keep spinning.
					if (dataArray == null) {
						adapterUserPost.notifyDataSetChanged();
						ptrUserPost.onRefreshComplete();
						return ;
					}

					for (JSONObject obj : dataArray) {
						String userName = JSONUtil.getString(obj, "name");
						String postContent = JSONUtil.getString(obj, "content");
						String urlHead = JSONUtil.getString(obj, "url");
						long timestamp = JSONUtil.getLong(obj, "time");

						// The three image URLs come from a nested "imgs" object rather than from
						// the post object itself.
						JSONObject imgs = JSONUtil.getJSON(obj, "imgs");
						String urlImg1 = JSONUtil.getString(imgs, "img1");
						String urlImg2 = JSONUtil.getString(imgs, "img2");
						String urlImg3 = JSONUtil.getString(imgs, "img3");

						UserPostBean postBean = new UserPostBean(userName, postContent, timestamp, urlHead, urlImg1, urlImg2, urlImg3);
						dataUserPost.add(postBean);
					}

					adapterUserPost.notifyDataSetChanged();
				}
				// Reached for every non-error response except the early return above, so the
				// spinner stops whether or not rows were added.
				ptrUserPost.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.w(TAG, "onErrorResponse" + volleyError.toString());
				// A network or parse error only stops the spinner; the list and cursor stay as
				// they were.
				ptrUserPost.onRefreshComplete();
			}
		});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_25_user_posts");
	}

	private void displayPosts() {
		ptrUserPost.setVisibility(View.VISIBLE);
		vgUserPostInput.setVisibility(View.GONE);

		btnOption.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The button with the page-back id opens UserNewPostActivity instead of going back.
		if (v.getId() == R.id.btn_post_page_back) {
			Intent intent = new Intent(getContext(), UserNewPostActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_post_onemall) {
			switchUserPosts(0);
		} else if (v.getId() == R.id.btn_post_seckill) {
			switchUserPosts(1);
		}
	}

	private class UserPostAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public UserPostAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows the shared list, so it changes as soon as a response clears or
			// extends it.
			return dataUserPost.size();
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
		public View getView(int position, View view, ViewGroup arg2) {
			// Rows are recycled, so every field and image slot below is reset or overwritten for
			// each position.
			if (view == null) {
				view = inflater.inflate(R.layout.layout_yysc_item_user_post, null);
			}

			NetworkImageView imgHead = (NetworkImageView) view.findViewById(R.id.img_yysc_post_head);
			TextView tvName = (TextView) view.findViewById(R.id.tv_yysc_post_name);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_yysc_post_content);
			TextView tvTime = (TextView) view.findViewById(R.id.tv_yysc_post_time);
			NetworkImageView img1 = (NetworkImageView) view.findViewById(R.id.img_yysc_post_img1);
			NetworkImageView img2 = (NetworkImageView) view.findViewById(R.id.img_yysc_post_img2);
			NetworkImageView img3 = (NetworkImageView) view.findViewById(R.id.img_yysc_post_img3);

			// All three slots are hidden first because a recycled row may still show images from
			// another post. Only slots filled below become visible again.
			img1.setVisibility(View.INVISIBLE);
			img2.setVisibility(View.INVISIBLE);
			img3.setVisibility(View.INVISIBLE);

			final UserPostBean post = dataUserPost.get(position);
			imgHead.setImageUrl(post.mUrlHead, QianghongbaoApp.getInstance().getVolleyImageLoader());
			tvName.setText(post.mName);
			tvContent.setText(post.mContent);

			// The timestamp is passed to java.sql.Date as milliseconds since the epoch, then
			// formatted with the short pattern.
			String timeStr = sdf1.format(new Date(post.mTimestamp));
			tvTime.setText(timeStr);

			List<String> urlImgs = new ArrayList<>();

			// Empty URLs are skipped, so the non-empty ones fill the slots from the left. For
			// example, a post with an empty img1 and a set img2 shows img2 in the first slot and
			// leaves the other two hidden.
			if (!post.mUrlImg1.equals("")) {
				urlImgs.add(post.mUrlImg1);
			}
			if (!post.mUrlImg2.equals("")) {
				urlImgs.add(post.mUrlImg2);
			}
			if (!post.mUrlImg3.equals("")) {
				urlImgs.add(post.mUrlImg3);
			}

			List<NetworkImageView> imgViews = new ArrayList<>();
			imgViews.add(img1);
			imgViews.add(img2);
			imgViews.add(img3);

			for (int j = 0; j < urlImgs.size(); j++) {
				final NetworkImageView tmpImg = imgViews.get(j);
				final String urlImg = urlImgs.get(j);
				tmpImg.setImageUrl(urlImg, QianghongbaoApp.getInstance().getVolleyImageLoader());
				tmpImg.setVisibility(View.VISIBLE);
				// Each visible image opens ImageGeneralActivity with its own URL under
				// "url_to_load"; the final local keeps the URL that belongs to this slot.
				tmpImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent imgIntent = new Intent(context, ImageGeneralActivity.class);
						imgIntent.putExtra("url_to_load", urlImg);
						startActivity(imgIntent);
					}
				});
			}

			return view;
		}
	}

	/**
	 * Holds the fields parsed from one "data" entry; queryUserPosts creates it and getView reads
	 * it.
	 */
	private class UserPostBean {
		public UserPostBean(String name, String content, long timestamp, String head, String img1, String img2, String img3) {
			mName = name;
			mContent = content;
			mTimestamp = timestamp;
			mUrlHead = head;
			mUrlImg1 = img1;
			mUrlImg2 = img2;
			mUrlImg3 = img3;
		}

		public String mName;
		public String mContent;
		public long mTimestamp;
		public String mUrlHead;
		public String mUrlImg1;
		public String mUrlImg2;
		public String mUrlImg3;
	}

}
