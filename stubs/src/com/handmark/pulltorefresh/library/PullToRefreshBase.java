// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh), whose one served
// build (an apklib) never calls the refresh listener from setRefreshing(): a small replacement
// written from this app's callers. A vertical layout holds a header label, the list and a footer
// label. A pull down at the top or up at the end past a threshold refreshes as the mode allows;
// setRefreshing() does the same from code; onRefreshComplete() hides the label.
// The mode can be set in a layout: xmlns:app="http://schemas.android.com/apk/res-auto"
// app:ptrMode="pullFromStart|pullFromEnd|both" (stubs/res/values/attrs.xml), pullFromStart if unset.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The labels' texts the callers may change. */
	public class LoadingLayoutProxy {
		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
			if (tvHeader.getVisibility() == VISIBLE) {
				showLabel(tvHeader, labelText);
			} else if (tvFooter.getVisibility() == VISIBLE) {
				showLabel(tvFooter, labelText);
			}
		}
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_START = 1;
	private static final int PULL_END = 2;

	private final T refreshableView;
	private final TextView tvHeader;
	private final TextView tvFooter;
	private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
	private final int threshold;
	private Mode mode;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private AbsListView.OnScrollListener onScrollListener;
	private CharSequence pullLabel;
	private CharSequence lastUpdatedLabel = "";
	private CharSequence labelText = "";
	private boolean refreshing = false;
	private int pulling = PULL_NONE;
	private float pullStartY;
	/** Item count when the last item was last reported visible, 0 once it is out of sight. */
	private int lastItemCount = 0;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		int attrMode = a.getInt(R.styleable.PullToRefresh_ptrMode, 1);
		a.recycle();
		// Only the values 2 and 3 are read here; any other value gives PULL_FROM_START. The
		// library's Mode also has DISABLED and MANUAL_REFRESH_ONLY, which this stub lacks.
		mode = attrMode == 3 ? Mode.BOTH : (attrMode == 2 ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);

		tvHeader = newLabel(context);
		refreshableView = createRefreshableView(context);
		tvFooter = newLabel(context);
		addView(tvHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(tvFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (lastVisible && totalItemCount != lastItemCount && onLastItemVisibleListener != null) {
					lastItemCount = totalItemCount;
					onLastItemVisibleListener.onLastItemVisible();
				} else if (!lastVisible) {
					lastItemCount = 0;
				}
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});

		refreshableView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onListTouch(event);
				// The list still gets every event, so it scrolls as usual.
				return false;
			}
		});
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * Both listener kinds are kept here, and refresh() calls both. In the library, setting one
	 * listener clears the other, so only one is ever called.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	/** Refreshes from the end when only pulling from the end is allowed, else from the start. */
	public void setRefreshing() {
		refresh(mode != Mode.PULL_FROM_END);
	}

	/** The label shows without animation, so doScroll changes nothing. */
	public void setRefreshing(boolean doScroll) {
		setRefreshing();
	}

	public void onRefreshComplete() {
		refreshing = false;
		tvHeader.setVisibility(GONE);
		tvFooter.setVisibility(GONE);
	}

	private void refresh(boolean fromStart) {
		refreshing = true;
		showLabel(fromStart ? tvHeader : tvFooter, fromStart ? "正在刷新..." : "正在加载...");
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
		if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void onListTouch(MotionEvent event) {
		if (refreshing) {
			return;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			pulling = PULL_NONE;
			pullStartY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - pullStartY;
			if (dy > 0 && mode != Mode.PULL_FROM_END && isAtStart()) {
				pulling = PULL_START;
				showLabel(tvHeader, dy >= threshold ? "松开刷新" : (pullLabel != null ? pullLabel : "下拉刷新"));
			} else if (dy < 0 && mode != Mode.PULL_FROM_START && isAtEnd()) {
				pulling = PULL_END;
				showLabel(tvFooter, -dy >= threshold ? "松开加载" : (pullLabel != null ? pullLabel : "上拉加载更多"));
			} else {
				// Not at an edge: the pull is measured from where the list reaches one.
				hidePull();
				pullStartY = event.getY();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			float dy = event.getY() - pullStartY;
			int pulled = pulling;
			hidePull();
			if (action == MotionEvent.ACTION_UP && pulled != PULL_NONE && Math.abs(dy) >= threshold) {
				refresh(pulled == PULL_START);
			}
		}
	}

	private void hidePull() {
		pulling = PULL_NONE;
		tvHeader.setVisibility(GONE);
		tvFooter.setVisibility(GONE);
	}

	private boolean isAtStart() {
		View first = refreshableView.getChildAt(0);
		return first == null || (refreshableView.getFirstVisiblePosition() == 0
				&& first.getTop() >= refreshableView.getPaddingTop());
	}

	private boolean isAtEnd() {
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return last == null || (refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
				&& last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom());
	}

	private void showLabel(TextView label, CharSequence text) {
		labelText = text;
		(label == tvHeader ? tvFooter : tvHeader).setVisibility(GONE);
		label.setText(lastUpdatedLabel.length() == 0 ? text : text + "\n" + lastUpdatedLabel);
		label.setVisibility(VISIBLE);
	}

	private static TextView newLabel(Context context) {
		TextView label = new TextView(context);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		label.setPadding(padding, padding, padding, padding);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(GONE);
		return label;
	}
}
