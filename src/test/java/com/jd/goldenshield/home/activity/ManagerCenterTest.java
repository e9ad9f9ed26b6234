/*
 * Tests the management centre as the seeded user sees it after opening it from the mine tab, using
 * ManagerTestBase to get there. The first test reads the account and balance, checks that each row
 * starts its own screen, and unbinds through the confirm dialog. It then checks both the stored
 * preference and the server-side binding list. The second test changes the backend's data one step
 * at a time to produce each reply other than 200 and checks how the centre responds to each. Its
 * steps share one user and one stored account, so each step starts from the state the previous one
 * left.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;

import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.PrefUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The management centre: balance, its rows, unbinding, and its replies other than 200. */
public class ManagerCenterTest extends ManagerTestBase {

    @Test
    public void centreShowsBalanceOpensItsScreensAndUnbinds() throws Exception {
        ManagerCenterActivity centre = openCentre();
        assertEquals("gl1001", text(centre, R.id.acc));
        assertEquals("2000.00元", text(centre, R.id.money));
        // rows and screens are parallel arrays: the row at index i must start the screen at index
        // i.
        int[] rows = {R.id.add_account, R.id.add_car, R.id.charge};
        Class<?>[] screens = {AddAccounts2Activity.class, AddCars2Activity.class, PersonRechargeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            started(screens[i]);
        }
        centre.findViewById(R.id.logout).performClick();
        clickInDialog("确定");
        // The centre finishes only after the server has answered the unbinding, which is why the
        // test waits instead of asserting at once.
        waitFor(centre::isFinishing);
        assertEquals("解除绑定成功", toast());
        // The default "x" tells a removed key apart from an emptied one, so this proves the stored
        // account was overwritten with "" and not removed.
        assertEquals("", PrefUtils.getString(centre, "manageAccount", "x"));
        assertEquals(0, backend.store.bound(backend.store.users.get("1001"), "1").length());
    }

    @Test
    public void centreRepliesOtherThan200() throws Exception {
        // A personal account ("02") is sent to the browser to recharge.
        backend.store.accounts.get("gl1001").put("is_company", "02");
        ManagerCenterActivity centre = openCentre();
        centre.findViewById(R.id.charge).performClick();
        clickInDialog("去登陆");
        assertEquals(Intent.ACTION_VIEW, shadowOf(centre).getNextStartedActivity().getAction());
        // Unbound on the server already: unbinding clears the stored account and closes.
        JSONArray bound = backend.store.bound(backend.store.users.get("1001"), "1");
        // Only the server's binding list is changed here; the app still stores the account, so
        // unbinding reaches the server and gets the not-bound reply.
        bound.remove(0);
        centre.findViewById(R.id.logout).performClick();
        clickInDialog("确定");
        waitFor(centre::isFinishing);
        assertEquals("未绑定此加油号", toast());
        assertEquals("", PrefUtils.getString(centre, "manageAccount", "x"));
        // A stored account that is not the user's: cleared, and the centre closes after 800 ms.
        PrefUtils.putString(centre, "manageAccount", "gl2001");
        ManagerCenterActivity other = Robolectric.buildActivity(ManagerCenterActivity.class).setup().get();
        waitFor(() -> "该管理账号无效".equals(toast()));
        // The invalid-account toast comes first, and the screen stays open until 800 ms of idle
        // time have passed.
        assertFalse(other.isFinishing());
        idleFor(800);
        assertTrue(other.isFinishing());
        assertEquals("", PrefUtils.getString(centre, "manageAccount", "x"));
        // Logged in elsewhere: no balance, the token dialog leads to the login screen.
        PrefUtils.putString(centre, "manageAccount", "gl1001");
        // The binding is put back so that the token is the only thing wrong in the last step.
        bound.put("gl1001");
        backend.store.users.get("1001").put("token", "elsewhere");
        ManagerCenterActivity stale = Robolectric.buildActivity(ManagerCenterActivity.class).setup().get();
        reLogin();
        // After the token dialog the balance is never loaded, so the "--" placeholder stays.
        assertEquals("--", text(stale, R.id.money));
    }
}
