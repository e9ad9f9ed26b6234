/* Stand-in for PullToRefresh's PullToRefreshListView: the pull-to-refresh ListView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** The first row is the refresh header (so item positions start at 1); the empty view is shown in the list's place. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final TextView refreshingText;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        FrameLayout header = new FrameLayout(context);
        refreshingText = new TextView(context);
        // Only this one fixed label is shown, while the library's header switches between pull,
        // release and refreshing labels with an arrow and a spinner.
        refreshingText.setText("正在刷新...");
        refreshingText.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        refreshingText.setPadding(0, pad, 0, pad);
        refreshingText.setVisibility(View.GONE);
        header.addView(refreshingText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView.addHeaderView(header, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /** Moves the empty view into this frame, over the list, as the list's empty view. */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRefreshableView.setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = mRefreshableView;
        return lv.getChildCount() == 0
                // The header has no height while not refreshing: the first row at the top is the top too.
                || (lv.getFirstVisiblePosition() <= 1 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = mRefreshableView;
        int last = lv.getChildCount() - 1;
        return last < 0 || (lv.getLastVisiblePosition() == lv.getCount() - 1
                && lv.getChildAt(last).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }

    @Override
    protected void showRefreshing(boolean show) {
        refreshingText.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
