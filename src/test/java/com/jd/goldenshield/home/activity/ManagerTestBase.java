/*
 * Holds the steps the management-centre tests share: logging in and opening the centre, opening
 * its list screens, reading list rows, and handing an activity result back. openCentre is the
 * entry point; openList builds on it, and count and row expect a screen whose list already has an
 * adapter.
 */
package com.jd.goldenshield.home.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Ways through the management centre's screens that its tests share. */
abstract class ManagerTestBase extends AppTestBase {
    /** Logs the seeded user in and opens "加油管理中心" from the mine tab; waits for the balance. */
    ManagerCenterActivity openCentre() throws Exception {
        login(PHONE, PASSWORD);
        openMineItem(2);
        ManagerCenterActivity centre = next(ManagerCenterActivity.class);
        // "--" is the placeholder the balance shows until the server's answer arrives, so waiting
        // for it to change means the centre has loaded.
        waitFor(() -> !text(centre, R.id.money).equals("--"));
        return centre;
    }

    /** Taps the item at the position in the mine tab of a new main screen. */
    static void openMineItem(int position) {
        ((ListView) mainOn(R.id.rb_mine).findViewById(R.id.lv_mine)).performItemClick(null, position, position);
    }

    /** Opens the centre's row that leads to a list screen and waits for the list. */
    <T extends Activity> T openList(int row, Class<T> type) throws Exception {
        openCentre().findViewById(row).performClick();
        T list = next(type);
        // The list's adapter is set only once its data has arrived, so count and row must be
        // called after this wait.
        waitFor(() -> ((ListView) list.findViewById(R.id.lv)).getAdapter() != null);
        return list;
    }

    static int count(Activity list) {
        return ((ListView) list.findViewById(R.id.lv)).getAdapter().getCount();
    }

    static View row(Activity list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // Asking the adapter for a view with no view to reuse builds a new row, so any position
        // can be read even if it was never drawn.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    static void handBack(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        // Robolectric does not deliver results between activities by itself, so the child's result
        // code and intent are passed to the parent here.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
