/*
 * Turns a vertical drag on this layout, or a stop at the bottom of its list, into refresh and
 * load-more requests to a delegate. At inflation it finds the first AbsListView among its XML
 * children, adds a hidden header line above them and a hidden footer line below, and listens for
 * that list's scroll stops. While a drag is under way, onInterceptTouchEvent decides whether to
 * take it from the list; onTouchEvent then updates the header prompt and acts on release. The
 * flags mIsRefreshing and mIsLoadingMore block repeat requests until the delegate calls
 * endRefreshing() or endLoadingMore().
 */
package com.gallarix.hxkh.View.refreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps the list declared inside it in XML. Pulling down while the list is at its top, or calling
 * beginRefreshing(), asks the delegate to refresh; scrolling (or pulling up) to the list's last
 * item asks it to load more, once until endLoadingMore(). A header line shows the refresh and a
 * footer line the loading-more text.
 */
public class BGARefreshLayout extends LinearLayout {
    private BGARefreshLayoutDelegate mDelegate;
    private BGANormalRefreshViewHolder mRefreshViewHolder;
    /**
     * Only controls whether the footer text appears; load-more is still requested when this is
     * false.
     */
    private boolean mIsShowLoadingMoreView = true;
    /**
     * Set by beginRefreshing() and cleared only by endRefreshing(); while true, pulls to refresh
     * and load-more are both refused.
     */
    private boolean mIsRefreshing;
    /**
     * Set only when the delegate accepts a load-more, so a refused request can be retried at the
     * next scroll stop.
     */
    private boolean mIsLoadingMore;
    private final TextView mHeaderView;
    private final TextView mFooterView;
    /**
     * The list if one was found, else the first XML child; isAtTop() asks it whether it can still
     * scroll up.
     */
    private View mContentView;
    private AbsListView mListView;
    private final int mTouchSlop;
    /**
     * Y of the last ACTION_DOWN; both touch methods measure the drag from it.
     */
    private float mDownY;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The system's drag threshold in pixels; it decides when a move counts as a pull and sets
        // the floor of pullDistance().
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = newTipView(context);
        mFooterView = newTipView(context);
    }

    private TextView newTipView(Context context) {
        TextView tv = new TextView(context);
        // 10dp in pixels, for example 30px at density 3.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setVisibility(GONE);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A child filling the height shares it with the header and footer lines.
            if (lp.height == LayoutParams.MATCH_PARENT) {
                lp.height = 0;
                lp.weight = 1;
            }
            // Keeps only the first list found, searching each child depth-first in order.
            if (mListView == null) {
                mListView = findListView(child);
            }
        }
        // Runs before the header is added, so getChildAt(0) is still the first XML child; with no
        // children this is null and isAtTop() is always true.
        mContentView = mListView != null ? mListView : getChildAt(0);
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (mListView != null) {
            // The screens set no scroll listener of their own on these lists; one set later would
            // replace this one.
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Acting only when scrolling stops gives one request per fling that ends at
                    // the bottom; beginLoadingMore() ignores the later ones while loading.
                    if (scrollState == SCROLL_STATE_IDLE && isListAtEnd()) {
                        beginLoadingMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    private static AbsListView findListView(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
        mIsShowLoadingMoreView = isShowLoadingMoreView;
    }

    public void setRefreshViewHolder(BGANormalRefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
    }

    /**
     * Shows the refresh line and asks the delegate to refresh at once.
     */
    public void beginRefreshing() {
        // The flag is set before calling the delegate, so a delegate that calls endRefreshing()
        // synchronously clears it instead of having it reset to true afterwards.
        mIsRefreshing = true;
        showTip(mHeaderView, "正在刷新...");
        if (mDelegate != null) {
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        mIsRefreshing = false;
        mHeaderView.setVisibility(GONE);
    }

    public void endLoadingMore() {
        mIsLoadingMore = false;
        mFooterView.setVisibility(GONE);
    }

    private void beginLoadingMore() {
        // A missing view holder counts as load-more enabled.
        if (mIsLoadingMore || mIsRefreshing || mDelegate == null
                || (mRefreshViewHolder != null && !mRefreshViewHolder.isLoadingMoreEnabled())) {
            return;
        }
        // Only a true answer marks loading, so the delegate can decline, for example when there
        // are no more pages.
        if (mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            mIsLoadingMore = true;
            if (mIsShowLoadingMoreView) {
                showTip(mFooterView, mRefreshViewHolder != null ? mRefreshViewHolder.getLoadingMoreText() : "加载中...");
            }
        }
    }

    private void showTip(TextView tipView, String text) {
        tipView.setText(text);
        tipView.setVisibility(VISIBLE);
    }

    private boolean isListAtEnd() {
        int count = mListView.getCount();
        // True only for a non-empty list whose last item is shown and which cannot scroll further
        // down, so a partly visible last row does not count.
        return count > 0 && mListView.getLastVisiblePosition() == count - 1 && !mListView.canScrollVertically(1);
    }

    private boolean isAtTop() {
        return mContentView == null || !mContentView.canScrollVertically(-1);
    }

    private float pullDistance() {
        // Example: height 1000px with the default 0.2 gives 200px; with a touch slop of 24 the
        // floor is 48, so a pull must reach 200px.
        float scale = mRefreshViewHolder != null ? mRefreshViewHolder.getSpringDistanceScale() : 0.2f;
        return Math.max(mTouchSlop * 2, getHeight() * scale);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on a move hands the rest of the gesture to onTouchEvent() and cancels it
        // for the child; mDownY is recorded here because onTouchEvent() does not see the down
        // event when a child handles it.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Takes the gesture over from the list only for a pull past its top or its end.
                if (dy > mTouchSlop && isAtTop() && !mIsRefreshing) {
                    return true;
                }
                if (dy < -mTouchSlop && mListView != null && isListAtEnd() && !mIsLoadingMore) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch; on ACTION_DOWN it is stale and is replaced by the reset
        // below.
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming the down event keeps the later moves coming when no child took the
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dy > 0 && isAtTop() && !mIsRefreshing) {
                    // The prompt changes once the pull reaches pullDistance(); an upward pull
                    // shows no header.
                    showTip(mHeaderView, dy >= pullDistance() ? "释放立即刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
                // During a refresh a release does nothing, so the header keeps showing the refresh
                // text.
                if (!mIsRefreshing) {
                    mHeaderView.setVisibility(GONE);
                    // With pullDistance() 200, a release at dy 250 at the top refreshes, and at dy
                    // -250 with the list at its end asks for more; refresh is checked first.
                    if (dy >= pullDistance() && isAtTop()) {
                        beginRefreshing();
                    } else if (-dy >= pullDistance() && mListView != null && isListAtEnd()) {
                        beginLoadingMore();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!mIsRefreshing) {
                    mHeaderView.setVisibility(GONE);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Both callbacks run synchronously inside this layout's calls, so either end method may be
     * called straight from them.
     */
    public interface BGARefreshLayoutDelegate {
        /**
         * Load the first page again; call endRefreshing() when it has arrived.
         */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /**
         * Load the next page; return true if loading started, then call endLoadingMore() when it
         * has arrived.
         */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }
}
