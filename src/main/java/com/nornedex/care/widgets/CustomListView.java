/*
 * A ListView that asks its OnLoadMoreListener for more rows when scrolling stops at the bottom or
 * the footer text is tapped. canLoadMore controls both the footer's visibility and whether a
 * request is made, and loading blocks repeat requests until the caller calls onLoadMoreComplete.
 * The empty header adds one row ahead of the data.
 */
package com.nornedex.care.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带加载更多的ListView：第0行是一个空的头部（所以数据的position要减1），
 * 底部是“加载更多”，滑到底或点击它时回调OnLoadMoreListener
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnLoadMoreListener loadListener;
	private TextView tv_more;
	private boolean canLoadMore;
	private boolean loading;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The header cannot be selected, and it shifts every data row's list position up by one.
		addHeaderView(new View(context), null, false);
		LinearLayout footer = new LinearLayout(context);
		tv_more = new TextView(context);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv_more.setPadding(pad, pad, pad, pad);
		tv_more.setGravity(Gravity.CENTER);
		tv_more.setVisibility(View.GONE);
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footer.addView(tv_more, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		onLoadMoreComplete();
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadListener = listener;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		tv_more.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void onLoadMoreComplete() {
		loading = false;
		tv_more.setText("点击加载更多");
	}

	private void loadMore() {
		// Without the loading check, each stop at the bottom while a request is running would fire
		// another request.
		if (!canLoadMore || loading || loadListener == null) {
			return;
		}
		loading = true;
		tv_more.setText("正在加载……");
		loadListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this is true only once the footer row is on
		// screen.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
