/*
 * Extends ListView with a header above the rows and a hidden footer that drives paging. When
 * scrolling stops with the header scrolled off and the last position visible, the footer shows a
 * loading state and OnLoadMoreListener is called; the caller reports back through
 * onLoadMoreComplete. The view registers itself as its own scroll listener and forwards onScroll
 * to any listener given through setOnScrollListener. A BaseAdapter must be passed through
 * setAdapter before onLoadMoreComplete(true), because that call refreshes the stored adapter.
 */
package com.norvonix.primary.cook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.norvonix.primary.R;

public class  CookListView extends ListView implements
		AbsListView.OnScrollListener {

	private static final int SCROLLBACK_HEADER = 0;

	private ProgressBar  footerProgressBar ;
	private LinearLayout footerView;
	private TextView footerTextview;
	
	private Scroller mScroller;

	private AbsListView.OnScrollListener mScrollListener;

	private OnRefreshListener mOnRefreshListener; 
	private OnLoadMoreListener mOnLoadMoreListener; 

	private BaseAdapter mAdapter;

	private CookListViewHeader   mHeaderView;  
	
	private LinearLayout mHeaderViewContent; 
	private int mHeaderViewHeight; 
	
	private int mScrollBack; 

	public LinearLayout.LayoutParams layoutParamsWW = null;

	
	public CookListView(Context context) {
		super(context);
		mAdapter = null;
		initWithContext(context);
	}

	public CookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = null;
		initWithContext(context);
	}

	public CookListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAdapter = null;
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The super call is what actually registers this view; the overridden setOnScrollListener
		// only stores the outer listener, so without this line onScrollStateChanged and onScroll
		// would never run.
		super.setOnScrollListener(this);


		mHeaderView = new CookListViewHeader(context);
		mHeaderViewContent = (LinearLayout) mHeaderView
				.findViewById(R.id.detail_cooklistview_header);
		
		// The header is added during construction, before any adapter is set.
		addHeaderView(mHeaderView);
		// The listener removes itself after the first layout pass, so the header content height is
		// recorded once.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mHeaderViewHeight = mHeaderViewContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		
		updateHeaderHeight();

		layoutParamsWW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		footerTextview = new TextView(context);
		footerTextview.setGravity(Gravity.CENTER_VERTICAL);
		footerTextview.setTextColor(0xffe96164);
		footerTextview.setTextSize(15);
		// setHeight takes pixels, while setTextSize above uses scaled sp units.
		footerTextview.setHeight(30);
		footerProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		footerProgressBar.setVisibility(View.GONE);
		footerView.addView(footerProgressBar, layoutParamsWW);
		footerView.addView(footerTextview, layoutParamsWW);
		footerTextview.setText("更多...");
		footerView.setVisibility(View.GONE);
		// The footer is added as a non-selectable row with no data and starts hidden, but it still
		// counts as a position in the list.
		addFooterView(footerView, null, false);
	}

	public void setPullLoadEnable(boolean enable) {

	}

	public void setRefreshTime(String time) {

	}

	private void invokeOnScrolling() {
		// Only outer listeners that implement OnXScrollListener get the extra per-frame callback.
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	private void updateHeaderHeight() {
		mHeaderView.setVisibility(View.VISIBLE);
		setSelection(0);
	}

	
	public void computeScroll() {
		// While the scroller still has offset left, another frame is requested and the scrolling
		// callback fires once per frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
			} 
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	
	/**
	 * Overrides the ListView method so the caller's listener is stored for forwarding, rather than
	 * replacing this view's own registration.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		

		switch (scrollState) {
		
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// A fling hides the footer, so a loading or finished message is cleared while the list
			// moves fast.
			footerView.setVisibility(View.GONE);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// The view's count includes the header and footer. With 10 data rows the count is 12,
			// so loading starts when position 11, the footer, is the last visible position and
			// position 0, the header, is off screen.
			if (view.getFirstVisiblePosition() != 0 && view.getLastVisiblePosition() == view.getCount() - 1 && mOnLoadMoreListener != null) {
				footerProgressBar.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.VISIBLE);
	     		footerTextview.setText(" 加载中..." );
				mOnLoadMoreListener.onLoadMore() ; // 加载更多
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		default:
			break;
		}
	}

	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only onScroll is forwarded; state changes stay with this view.
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}
	
	
	public void onLoadMoreComplete(boolean have) {
		// When more data arrived, the adapter is refreshed and the footer hidden again, with the
		// spinner left visible for the next load. Otherwise the footer stays as it is, with the
		// spinner hidden and a completion message.
		if(have ){
			mAdapter.notifyDataSetChanged();
			footerProgressBar.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.GONE);
			footerTextview.setText("加载中..." );
		}else{
			footerProgressBar.setVisibility(View.GONE);
			footerTextview.setText( "全部加载完成" );
		}
		
	}

	public void setAdapter(BaseAdapter adapter) {
		// Kept so onLoadMoreComplete can refresh it; this is an overload, so a call made through a
		// ListAdapter-typed reference reaches ListView.setAdapter and leaves this field unset.
		mAdapter = adapter;
		super.setAdapter(mAdapter);
	}

	
	public interface OnRefreshListener {
		public void onRefresh();
	}

	
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}


	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling while the scroller is running.
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		/**
		 * Called once per animation frame from computeScroll while the scroller runs.
		 */
		public void onXScrolling(View view);
	}
}
