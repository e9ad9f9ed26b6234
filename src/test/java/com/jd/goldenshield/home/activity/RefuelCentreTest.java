/*
 * Exercises the account-binding screens and the refuel centre, JyzxActivity, against the test
 * backend. Results are read from toasts, PrefUtils preferences and the backend store. bind() fills
 * an account field chosen by view id, fills the password and taps next, so one helper serves both
 * ZhbdActivity and BindingAccountActivity. Each test logs in first because the screens act for the
 * logged-in user. Unbinding is confirmed through the popup window that the centre opens.
 */
package com.jd.goldenshield.home.activity;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.PrefUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Binding refuel and management accounts, and the refuel centre. */
public class RefuelCentreTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The account field is passed as a view id because the two binding screens name it
     * differently. The activity is returned before any reply arrives, so callers wait on a toast
     * or on isFinishing.
     */
    private static <T extends Activity> T bind(Class<T> type, int account, String login, String password) {
        T activity = Robolectric.buildActivity(type).setup().get();
        ((EditText) activity.findViewById(account)).setText(login);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.next).performClick();
        return activity;
    }

    @Test
    public void bindingRefuelAndManagementAccountsAfterRefusals() throws Exception {
        // The first bind uses a wrong password and is refused, and nothing is stored for it.
        login("13800000002", PASSWORD);
        bind(ZhbdActivity.class, R.id.et_account, "jy2001", "654321");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        final ZhbdActivity zhbd = bind(ZhbdActivity.class, R.id.et_account, "jy2001", "123456");
        waitFor(zhbd::isFinishing);
        assertEquals("jy2001", PrefUtils.getString(app, "stationAccount", ""));
        assertEquals("加油号： jy2001", text(next(JyzxActivity.class), R.id.tv_account));
        // After the bind, the started centre requests the unused code exactly once.
        waitFor(() -> backend.calls("app_get_not_used_appoint") == 1);

        // jy2001 is a refuel account, so the management binding screen refuses it and
        // manageAccount stays empty.
        bind(BindingAccountActivity.class, R.id.et_acc, "jy2001", "123456");
        waitFor(() -> "该账号不是管理号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PrefUtils.getString(app, "manageAccount", ""));
        final BindingAccountActivity manager = bind(BindingAccountActivity.class, R.id.et_acc, "gl2001", "123456");
        waitFor(manager::isFinishing);
        assertEquals("gl2001", PrefUtils.getString(app, "manageAccount", ""));
        started(ManagerCenterActivity.class);
        // The passwords travel in the requests' bodies, not in their addresses.
        assertEquals(Collections.nCopies(4, null), backend.queries("app_binding_account"));
    }

    @Test
    public void refuelCentreShowsFiguresOpensRowsAndUnbinds() throws Exception {
        login(PHONE, PASSWORD);
        final JyzxActivity centre = Robolectric.buildActivity(JyzxActivity.class).setup().get();
        // Waits for the gas-number field to fill before reading the other three figures, which
        // fill from the same load.
        waitFor(() -> text(centre, R.id.tv_gas_number).equals("2"));
        assertEquals("752.18元 1 2 2", text(centre, R.id.tv_total_money) + " " + text(centre, R.id.tv_no_effect) + " "
                + text(centre, R.id.tv_recent_station) + " " + text(centre, R.id.tv_record));
        int[] rows = {R.id.rl_kyjym, R.id.rl_lsjl, R.id.rl_sxjym};
        // Each row opens MyQRCodeActivity with its own index, in order: rl_kyjym gives "1",
        // rl_lsjl gives "2" and rl_sxjym gives "3".
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            assertEquals(String.valueOf(i + 1), started(MyQRCodeActivity.class).getStringExtra("index"));
        }
        centre.findViewById(R.id.rl_jyz).performClick();
        centre.findViewById(R.id.sqjy).performClick(); // the latest start comes first
        started(SqjyActivity.class);
        started(RecentStationsActivity.class);

        // Unbinding asks for confirmation in a popup. Its ok button sends the request, and success
        // finishes the centre, clears stationAccount and empties the user's bound list under "0".
        centre.findViewById(R.id.rl_zhjc).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
        waitFor(centre::isFinishing);
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefUtils.getString(app, "stationAccount", ""));
        assertEquals(0, backend.store.bound(backend.store.users.get("1001"), "0").length());
    }

    @Test
    public void unbindingAnAccountNoLongerBoundAndAStaleToken() throws Exception {
        login(PHONE, PASSWORD);
        PrefUtils.putString(app, "appoint_id", "77");
        // Emptying the user's bound list under "0" means the stored refuel account is no longer
        // bound on the server. Unbinding then answers with the expired toast but still clears both
        // stationAccount and appoint_id.
        backend.store.users.get("1001").getJSONObject("bound").put("0", new JSONArray());
        final JyzxActivity centre = Robolectric.buildActivity(JyzxActivity.class).setup().get();
        centre.findViewById(R.id.rl_zhjc).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
        waitFor(centre::isFinishing);
        assertEquals("加油号号已过期，请重新绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefUtils.getString(app, "stationAccount", "") + PrefUtils.getString(app, "appoint_id", ""));

        // With a replaced token the centre's requests are stale, and reLogin is left to check what
        // follows.
        backend.store.users.get("1001").put("token", "elsewhere");
        Robolectric.buildActivity(JyzxActivity.class).setup();
        reLogin();
    }
}
