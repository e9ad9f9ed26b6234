/*
 * Touch handling is split over two methods that share fields. onInterceptTouchEvent records the
 * down point and takes the gesture once startSwipe sees a horizontal move. onTouchEvent then
 * scrolls touchRow and, on release, snaps it open or shut. At most one row stays open, held in
 * openRow: a down on any other row closes it, and recycling a row or tapping a menu item also
 * clears it. RowAdapter wraps the caller's adapter so every row view is a SwipeRow, which means
 * the menu exists before any touch.
 */
package com.jd.goldenshield.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows carry a menu from the SwipeMenuCreator at their right side: a horizontal
 * swipe to the left on a row reveals it, a tap on a revealed item calls the
 * OnMenuItemClickListener and closes the menu. Each adapter row is wrapped in a SwipeRow holding
 * the row view and the menu views side by side; revealing the menu scrolls the SwipeRow.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * The distance in pixels a finger may travel before a move counts as a swipe rather than
     * jitter.
     */
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The row under the last down, or null when the down was not on a SwipeRow.
     */
    private SwipeRow touchRow;
    private SwipeRow openRow;
    private float downX;
    private float downY;
    /**
     * touchRow's scroll offset at the down, so dragging a row that is already open continues from
     * its open position.
     */
    private int downScroll;
    /**
     * True from the moment startSwipe takes the gesture until the next up or cancel.
     */
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter passes through unwrapped; any other adapter is wrapped so its rows come
        // back as SwipeRows.
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down always goes on to the list as well, so taps and scrolling keep working until a
        // swipe is recognised.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && (swiping || startSwipe(ev))) {
            // Returning true takes the rest of the gesture away from the row's children, so the
            // following moves reach onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || startSwipe(ev)) {
                    // Dragging left raises the scroll. With downScroll 0 and downX 500, a finger
                    // at 380 gives x = 120. The value is clamped to 0..menuWidth, so with a 160 px
                    // menu it stays 120, and the row can never overshoot in either direction.
                    int x = downScroll + (int) (downX - ev.getX());
                    touchRow.scrollTo(Math.max(0, Math.min(x, touchRow.menuWidth())), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row snaps at half the menu width. With a 160 px menu, a release at
                    // scroll 90 opens it fully to 160, while a release at 80 closes it to 0,
                    // because 80 is not greater than 80.
                    boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
                    touchRow.scrollTo(open ? touchRow.menuWidth() : 0, 0);
                    // Only an opened row is remembered, and closing a row clears openRow even when
                    // it was the open one.
                    openRow = open ? touchRow : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        // pointToPosition gives an adapter position, and subtracting the first visible position
        // turns it into a child index. A down on no row gives an out-of-range index, for which
        // getChildAt returns null, so touchRow becomes null.
        View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
        touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
        // A down on another row, or outside every row, closes the open row. A down on the open row
        // keeps it open, so it can be dragged shut.
        if (openRow != null && openRow != touchRow) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
        downScroll = touchRow == null ? 0 : touchRow.getScrollX();
    }

    /** Starts a swipe of touchRow when the move is mostly horizontal; the list drops its own gesture. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // No swipe starts when there is no row, when the row has no menu width, before the finger
        // passes the slop, or while the vertical travel is larger. For example, dx 20 with dy 30
        // stays a list scroll.
        if (touchRow == null || touchRow.menuWidth() == 0 || dx < touchSlop
                || dx < Math.abs(ev.getY() - downY)) {
            return false;
        }
        swiping = true;
        // A copy of the event, turned into a cancel, is fed to ListView's own handler so it drops
        // any press or scroll it had begun. The copy is recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /** A row: the adapter's view at the row's width, then the menu item views beyond its right edge. */
    private class SwipeRow extends ViewGroup {
        /**
         * Child 0 is this content view, and the children from index 1 on are the menu item views
         * that menuWidth adds up.
         */
        View content;
        SwipeMenu menu;
        /**
         * The adapter position of the current content. It is set on every bind and passed to the
         * click listener.
         */
        int position;

        SwipeRow(Context context) {
            super(context);
        }

        /**
         * This uses measured widths, so it is 0 until the row has been measured, and always 0 when
         * the row has no menu items.
         */
        int menuWidth() {
            int width = 0;
            for (int i = 1; i < getChildCount(); i++) {
                width += getChildAt(i).getMeasuredWidth();
            }
            return width;
        }

        void setMenu(SwipeMenu swipeMenu) {
            menu = swipeMenu;
            // Adds one ImageView per item, in order. RowAdapter calls this at most once per row,
            // because it checks row.menu first.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView view = new ImageView(getContext());
                view.setBackground(item.background);
                view.setImageResource(item.icon);
                view.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        // After reporting the tap, the row closes itself and clears openRow if
                        // openRow pointed here. The listener's boolean result is not used.
                        scrollTo(0, 0);
                        if (openRow == SwipeRow.this) {
                            openRow = null;
                        }
                    }
                });
                addView(view, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content is forced to the row's full width, so the menu lies entirely past the
            // right edge until the row scrolls. Its height follows the content's own layout
            // params.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            int height = content.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each menu view takes its width from its layout params, which hold the item's
                // width, and the content's height, so every button spans the full row height.
                child.measure(MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Children are placed side by side from x = 0: the content at 0..W, the first item at
            // W..W+w1, and so on. This is why scrolling by menuWidth shows exactly the menu.
            int x = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
    }

    /** Hands out the wrapped adapter's rows inside SwipeRows, each with its own menu. */
    private class RowAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is a SwipeRow. The content inside it, not the wrapper, is what goes
            // back to the caller's adapter as convertView.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new SwipeRow(getContext());
            }
            // The content is swapped only when the adapter returned a different view, and it is
            // kept at index 0 so that menuWidth and onLayout go on treating it as the content.
            if (row.content != content) {
                if (row.content != null) {
                    row.removeView(row.content);
                }
                row.content = content;
                row.addView(content, 0);
            }
            // With no creator set, the row gets no menu and menuWidth stays 0, so startSwipe never
            // fires for that row.
            if (row.menu == null && menuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                row.setMenu(menu);
            }
            row.position = position;
            // A recycled row may have been open for another position, so it is shut here and, if
            // it was the open row, forgotten.
            row.scrollTo(0, 0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass straight through, so the list only recycles a SwipeRow for a row
            // whose content has the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
