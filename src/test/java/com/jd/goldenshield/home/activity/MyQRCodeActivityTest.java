/*
 * Tests the code screen's three tabs, each a fragment with its own list, against the backend's
 * refuel area. Codes are made through SqjyActivityTest's request helper and then changed directly
 * in the backend, for example by moving a code's end date, to produce each state. open starts the
 * screen on the tab named by the "index" extra, and tab finds a tab's view by its fragment class.
 * The later tests cover a cancel or delete whose reply comes after the screen is destroyed,
 * recreating the screen, and a detail screen that cannot reach the server.
 */
package com.jd.goldenshield.home.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.fragment.WsyFragment;
import com.jd.goldenshield.fragment.YsxFragment;
import com.jd.goldenshield.fragment.YsyFragment;
import com.jd.goldenshield.view.CustomEnlargeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Refuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My codes: unused, used and expired. */
public class MyQRCodeActivityTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private MyQRCodeActivity open(String index) {
        // Clearing the queue means that the next started activity the test reads is one started by
        // this screen.
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(MyQRCodeActivity.class,
                new Intent(app, MyQRCodeActivity.class).putExtra("index", index)).setup().get();
    }

    private static View tab(MyQRCodeActivity codes, Class<? extends Fragment> type) {
        for (Fragment fragment : codes.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // The tab was not among the attached fragments, so the test fails and names the missing
        // fragment class.
        throw new AssertionError(type);
    }

    @Test
    public void eachTabListsItsCodes() throws Exception {
        login(PHONE, PASSWORD);
        SqjyActivityTest.requestCode(backend, "300");
        final JSONObject code = backend.area(Refuel.class).openCode("jy1001");
        MyQRCodeActivity codes = open("1");
        final View unused = tab(codes, WsyFragment.class);
        // The unused tab has loaded once it shows the code's appoint value, as held in the
        // backend.
        waitFor(() -> text(unused, R.id.tv_code).equals(code.getString("appoint")));
        assertEquals("300 鲁F12345 92#", text(unused, R.id.amount) + " " + text(unused, R.id.vehicle) + " " + text(unused, R.id.oid));
        unused.findViewById(R.id.iv_code).performClick();
        // Tapping the code image opens the enlarged view as a dialog.
        assertTrue(dialog() instanceof CustomEnlargeDialog);
        unused.findViewById(R.id.cancel).performClick();
        // The left dialog button confirms the cancel, and after the reply the unused tab switches
        // to its empty view.
        dialog().findViewById(R.id.dialog_left).performClick();
        waitFor(() -> unused.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, unused.findViewById(R.id.ll_data).getVisibility());
        // The backend's own record is checked as well as the screen, so the cancel really reached
        // the server.
        assertEquals("cancelled", code.getString("state"));

        codes.findViewById(R.id.rl_yishiyong).performClick();
        final ListView used = (ListView) tab(codes, YsyFragment.class).findViewById(R.id.lv);
        // The used tab loads its list when it is shown, so the test waits for both the adapter and
        // the two rows.
        waitFor(() -> used.getAdapter() != null && used.getAdapter().getCount() == 2);
        shadowOf(used).performItemClick(0);
        final QRCodeDetailActivity detail = next(QRCodeDetailActivity.class);
        // The detail screen loads its fields from the server, and the order number arriving marks
        // it as loaded.
        waitFor(() -> text(detail, R.id.order).equals("JY20240502501"));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(
                "已使用", "JD4710500501", "中石油莱山加油站", "300.00", "300", "jy1001", "汽油92#")));

        // The tab loaded its list when the screen opened and loads it again when shown (a new adapter):
        // the row is deleted after that reply, which would otherwise bring it back.
        final ListView expired = (ListView) tab(codes, YsxFragment.class).findViewById(R.id.lv);
        waitFor(() -> expired.getAdapter() != null);
        final ListAdapter opened = expired.getAdapter();
        codes.findViewById(R.id.rl_yishixiao).performClick();
        waitFor(() -> expired.getAdapter() != opened && expired.getChildCount() == 1);
        ((ViewGroup) expired.getChildAt(0)).getChildAt(1).performClick();
        // The row disappears only after the delete reply, so the wait comes before the toast
        // check.
        waitFor(() -> expired.getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, backend.area(Refuel.class).codes.size());
    }

    @Test
    public void aCodePastItsEndExpiresAndReturnsTheHeldAmount() throws Exception {
        login(PHONE, PASSWORD);
        SqjyActivityTest.requestCode(backend, "300");
        // Requesting a 300 code holds that amount: the balance goes from 2000.00 to 1700.00.
        assertEquals("1700.00", backend.store.accounts.get("gl1001").getString("money"));
        // An end date in the past makes the backend treat the open code as expired the next time
        // the lists load.
        backend.area(Refuel.class).openCode("jy1001").put("end_date", "2024-01-01 00:00:00");
        MyQRCodeActivity codes = open("3");
        final View unused = tab(codes, WsyFragment.class);
        waitFor(() -> unused.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        final ListView expired = (ListView) tab(codes, YsxFragment.class).findViewById(R.id.lv);
        waitFor(() -> expired.getAdapter() != null && expired.getAdapter().getCount() == 2);
        // Expiring the code returns the held 300, so the balance goes back from 1700.00 to
        // 2000.00.
        assertEquals("2000.00", backend.store.accounts.get("gl1001").getString("money"));
    }

    @Test
    public void codesLeftBeforeTheirCancelOrDeleteAnswersAreLeftQuietly() throws Exception {
        login(PHONE, PASSWORD);
        SqjyActivityTest.requestCode(backend, "300");
        ActivityController<MyQRCodeActivity> codes = Robolectric.buildActivity(MyQRCodeActivity.class,
                new Intent(app, MyQRCodeActivity.class).putExtra("index", "1")).setup();
        View unused = tab(codes.get(), WsyFragment.class);
        // The cancel button exists only once the code's data view is shown.
        waitFor(() -> unused.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE);
        unused.findViewById(R.id.cancel).performClick();
        synchronized (backend) { // the backend answers only once the screen is gone
            dialog().findViewById(R.id.dialog_left).performClick();
            codes.pause().stop().destroy();
        }
        // The call count confirms that the request was sent before the screen was destroyed.
        waitFor(() -> backend.calls("app_cancel_code") == 1);
        // settle lets the late reply reach the destroyed screen, and the test passes only if
        // handling it throws nothing.
        settle();

        codes = Robolectric.buildActivity(MyQRCodeActivity.class,
                new Intent(app, MyQRCodeActivity.class).putExtra("index", "3")).setup();
        ListView expired = (ListView) tab(codes.get(), YsxFragment.class).findViewById(R.id.lv);
        // The expired list has to be drawn before its first row's delete view can be clicked.
        waitFor(() -> expired.getChildCount() > 0);
        synchronized (backend) {
            ((ViewGroup) expired.getChildAt(0)).getChildAt(1).performClick();
            codes.pause().stop().destroy();
        }
        waitFor(() -> backend.calls("app_delete_code") == 1);
        settle();
    }

    @Test
    public void aRecreatedScreenHoldsOneSetOfTabs() throws Exception {
        login(PHONE, PASSWORD);
        ActivityController<MyQRCodeActivity> codes = Robolectric.buildActivity(MyQRCodeActivity.class,
                new Intent(app, MyQRCodeActivity.class).putExtra("index", "2")).setup();
        settle();
        // Recreation restores the fragments from saved state, and the screen must not add a second
        // set on top of them.
        codes.recreate();
        settle();
        // Three fragments means one per tab, with no duplicates after recreation.
        assertEquals(3, codes.get().getSupportFragmentManager().getFragments().size());
        // The "2" index chose the used tab, and its marker is still visible after recreation.
        assertEquals(View.VISIBLE, codes.get().findViewById(R.id.yishiyong_bottom).getVisibility());
    }

    @Test
    public void aUsedCodesDetailThatCannotReachTheServerEndsItsProgressWithAMessage() throws Exception {
        // With the backend stopped the detail request fails, which is the case where the progress
        // dialog must be closed.
        backend.stop();
        Robolectric.buildActivity(QRCodeDetailActivity.class, new Intent(app, QRCodeDetailActivity.class)
                .putExtra("status", "1").putExtra("appoint", "JD4710500501").putExtra("appoint_id", "1")).setup();
        waitFor(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
    }
}
