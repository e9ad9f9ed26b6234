/* Stand-in for PullToRefresh's PullToRefreshBase: a frame around a scrolling view that refreshes on a pull. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A downward drag that starts with the view at its top calls onPullDownToRefresh, an upward drag that
 * starts at its bottom calls onPullUpToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private float downY;
    private boolean readyForStart;
    private boolean readyForEnd;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        mRefreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows or hides the refreshing indicator. */
    protected abstract void showRefreshing(boolean show);

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        showRefreshing(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                readyForStart = isReadyForPullStart();
                readyForEnd = isReadyForPullEnd();
                break;
            // A refresh fires only when the finger lifts after at least 60 dp of travel, and
            // nothing moves during the drag, unlike the library, which pulls a loading header
            // along with the finger.
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                float min = 60 * getResources().getDisplayMetrics().density;
                if (!refreshing && onRefreshListener2 != null && Math.abs(dy) >= min) {
                    if (dy > 0 && readyForStart) {
                        refreshing = true;
                        showRefreshing(true);
                        onRefreshListener2.onPullDownToRefresh(this);
                    } else if (dy < 0 && readyForEnd) {
                        refreshing = true;
                        showRefreshing(true);
                        onRefreshListener2.onPullUpToRefresh(this);
                    }
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }
}
