// Stand-in for the Android-PullToRefresh library's list (com.handmark.pulltorefresh): the
// PullToRefreshBase replacement around a plain ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// The layout's attributes are not passed to the list, unlike the library.
		return new ListView(context);
	}
}
