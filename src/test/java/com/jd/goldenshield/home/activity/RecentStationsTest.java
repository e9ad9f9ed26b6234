/*
 * Drives RecentStationsActivity under Robolectric against the test backend. open() builds the
 * screen and waits for a new list request, and row() builds adapter rows on demand. The tests
 * click rows and their go buttons and check which screen starts next. The first test adds a code
 * before login so that going to a station reaches StationCodeActivity; the second switches logins
 * and replaces a user's token to check the replies that are not a list.
 */
package com.jd.goldenshield.home.activity;

import android.view.View;
import android.widget.ListView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The account's recent stations: the list, a row's details, and refuelling there. */
public class RecentStationsTest extends AppTestBase {
    private RecentStationsActivity recent;
    private ListView lv;

    /**
     * Reads the list-request count before building the screen, so the wait ends only on a request
     * made by this build and not by an earlier open() in the same test.
     */
    private void open() throws Exception {
        int calls = backend.calls("app_get_recent_station_list");
        recent = Robolectric.buildActivity(RecentStationsActivity.class).setup().get();
        lv = (ListView) recent.findViewById(R.id.lv);
        waitFor(() -> backend.calls("app_get_recent_station_list") > calls);
        settle();
    }

    /**
     * Asks the adapter for a fresh row view each time, with no view to recycle, so texts read
     * after a reopen come from the current list.
     */
    private View row(int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void recentStationsOpenTheirDetailsAndRefuelThere() throws Exception {
        ChooseGasStationTest.addCode(backend);
        login(PHONE, PASSWORD);
        open();
        assertEquals("[中石油莱山加油站, 汽油92#, ￥7.48/L, 0.00m, 去这里]", texts(row(0)).toString());
        assertEquals("中石油福山加油站", texts(row(1)).get(0));
        lv.performItemClick(row(1), 1, 1);
        assertEquals("105", next(StationDetailsActivity.class).getIntent().getStringExtra("stationID"));
        row(1).findViewById(R.id.ll_go).performClick();
        waitFor(() -> shadowOf(recent).peekNextStartedActivity() != null);
        started(StationCodeActivity.class);
        // After going to station 105 the list is reopened, and its first row is now that station
        // rather than the one that led before.
        open();
        assertEquals("中石油福山加油站", texts(row(0)).get(0));
        // With appoint_id empty, the same go button starts SqjyActivity carrying the station id
        // 105 instead of the code screen.
        PrefUtils.putString(recent, "appoint_id", "");
        row(0).findViewById(R.id.ll_go).performClick();
        assertEquals("105", next(SqjyActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void repliesOtherThanTheList() throws Exception {
        // This login's list reply is the toast asking to bind a refuel account rather than a list.
        login("13800000002", PASSWORD);
        open();
        assertEquals("请先绑定加油账号", ShadowToast.getTextOfLatestToast());
        // The added code is marked fueled, so tapping go on a row starts nothing and the first row
        // stays as it was.
        ChooseGasStationTest.addCode(backend).put("state", "fueled");
        login(PHONE, PASSWORD);
        open();
        row(1).findViewById(R.id.ll_go).performClick();
        settle();
        assertNull(shadowOf(recent).peekNextStartedActivity());
        assertEquals("中石油莱山加油站", texts(row(0)).get(0));
        // Replacing the stored token leaves the app's token stale, so the next list request is
        // answered with the token-invalid toast.
        backend.store.users.get("1001").put("token", "elsewhere");
        open();
        assertEquals("Token 失效", ShadowToast.getTextOfLatestToast());
    }
}
