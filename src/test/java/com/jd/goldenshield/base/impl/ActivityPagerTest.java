/*
 * Drives the activities tab of MainActivity against the test backend from AppTestBase, checking
 * what the list shows after each change to the backend's data. Each test waits for rows built from
 * the seeded activities, then changes the backend (sign-ups, the seed array, a user's token) and
 * triggers a refresh with a synthetic drag. activities() reaches the inner ListView that holds the
 * rows. pull() sends the drag gesture, and tap() clicks a row found by its text. The first test
 * follows a row into DetailActivity and SignUpActivity and back to the list, so the steps must run
 * in that order.
 */
package com.jd.goldenshield.base.impl;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.base.DetailActivity;
import com.jd.goldenshield.base.SignUpActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activities tab: the list, its refreshes and empty view, and signing up through an activity's detail. */
public class ActivityPagerTest extends AppTestBase {

    /**
     * PullToRefreshListView keeps the real ListView as its first child, so row lookups and item
     * clicks go through that inner list and not the wrapper.
     */
    private static ListView activities(MainActivity main) {
        return (ListView) ((PullToRefreshListView) main.findViewById(R.id.lv_pager_index_activity)).getChildAt(0);
    }

    /** A drag over the list by dy pixels (down when positive); lets the refresh indicator close (after 1 s). */
    private static void pull(MainActivity main, float dy) {
        View view = main.findViewById(R.id.lv_pager_index_activity);
        // The start point keeps every coordinate non-negative: a downward drag starts at 20 and
        // ends at 20 + dy, while an upward one with dy = -300 starts at 320 and ends at 20.
        float y = dy > 0 ? 20 : 20 - dy;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // The move halfway gives the gesture an intermediate point before the release, with the
        // three events 50 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
        idleFor(1000);
    }

    /**
     * Only rows that are laid out as children are searched, so the title must be on screen. The
     * adapter position and id are passed so the item click listener gets the same arguments as
     * from a real tap.
     */
    private static void tap(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(title)) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached only when no visible row carries the title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void signingUpThroughTheDetailCountsInTheList() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = mainOn(R.id.rb_activity);
        ListView list = activities(main);
        // Waiting for the zero participant count as well as the title pins the starting state that
        // the later refresh must change.
        waitFor(() -> texts(list).contains("车主安全驾驶讲座") && texts(list).contains("已有0人参与"));
        tap(list, "车主安全驾驶讲座");

        DetailActivity detail = next(DetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("烟台市芝罘区交通局会议室"));
        assertEquals("车主安全驾驶讲座", text(detail, R.id.tv_title2));
        assertEquals("2026-12-28", text(detail, R.id.tv_detail_date));
        assertEquals("<p>冬季行车安全知识讲座，欢迎报名。</p>",
                shadowOf((WebView) detail.findViewById(R.id.tv_detail)).getLastLoadData().data);
        waitFor(() -> ((ImageView) detail.findViewById(R.id.iv_detail_photo)).getDrawable() != null);
        detail.findViewById(R.id.btn_next).performClick();

        SignUpActivity signUp = next(SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.et_sign_name)).setText("张师傅");
        ((EditText) signUp.findViewById(R.id.et_sign_phone)).setText(PHONE);
        signUp.findViewById(R.id.btn_next).performClick();
        // The sign-up screen finishes itself once the server accepts the form, and the success
        // toast is checked only after that.
        waitFor(signUp::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // The list does not reload by itself when the sign-up ends, so a downward pull fetches the
        // new count.
        pull(main, 300);
        waitFor(() -> !texts(list).contains("已有0人参与"));
        assertEquals(2, texts(list).stream().filter("已有1人参与"::equals).count());
    }

    @Test
    public void pullsReloadTheListAndAnEmptyListShowsTheEmptyView() throws Exception {
        MainActivity main = mainOn(R.id.rb_activity);
        ListView list = activities(main);
        View empty = main.findViewById(R.id.ll_empty);
        waitFor(() -> texts(list).contains("冬季加油满300减20"));
        assertEquals(View.GONE, empty.getVisibility());
        // The seed is the backend's live data: removing its first entry changes what the next list
        // request returns.
        JSONArray seeded = backend.area(Home.class).seed.getJSONArray("activities");
        seeded.remove(0);
        // Scrolls toward the end so that the upward drag that follows counts as a pull from the
        // bottom.
        list.setSelection(2);
        idleFor(100);
        pull(main, -300);
        waitFor(() -> !texts(list).contains("冬季加油满300减20"));
        assertTrue(texts(list).contains("车主安全驾驶讲座"));
        seeded.remove(0);
        pull(main, 300);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(texts(empty).contains("暂无活动"));
        // Three list requests were made: the first load, the upward pull and the downward pull.
        assertEquals(3, backend.calls("app_activity_list"));
    }

    @Test
    public void aRefusedRefreshEmptiesTheList() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = mainOn(R.id.rb_activity);
        ListView list = activities(main);
        waitFor(() -> texts(list).contains("冬季加油满300减20"));
        // Replacing the stored token leaves the token the app holds stale, so the refresh is
        // refused. The list must then drop its rows and show the empty view.
        backend.store.users.get("1001").put("token", "logged-in-elsewhere");
        pull(main, 300);
        waitFor(() -> main.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
                && !texts(list).contains("冬季加油满300减20"));
    }
}
