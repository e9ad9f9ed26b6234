/*
 * Walks a user with no bound accounts through applying for a management account. The flow goes
 * from the mine page through the binding screen to the application form, then to a success screen
 * and the management centre. On success, the test checks that both preference keys hold the
 * applied phone, that the backend recorded one application and two bindings with no query strings,
 * and that both binding types point at the phone. The second test feeds inputs that each fix the
 * previous failure, proving the client-side checks run in order and never reach the server. It
 * then shows that a server refusal leaves the form open and saves nothing.
 */
package com.jd.goldenshield.home.activity;

import android.widget.EditText;

import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Applying for a management account, the bindings that follow, and the application's checks. */
public class ApplyTest extends ManagerTestBase {
    /**
     * The second seeded user's phone, which also becomes the applied account.
     */
    private static final String PHONE2 = "13800000002";

    /** The second seeded user (nothing bound) opens the application from "加油管理中心". */
    private ApplyActivity openApply() throws Exception {
        login(PHONE2, PASSWORD);
        openMineItem(2);
        next(BindingAccountActivity.class).findViewById(R.id.sqkt).performClick();
        return next(ApplyActivity.class);
    }

    private static void submit(ApplyActivity apply, String name, String phone, String password) {
        ((EditText) apply.findViewById(R.id.name)).setText(name);
        ((EditText) apply.findViewById(R.id.et_account)).setText(phone);
        ((EditText) apply.findViewById(R.id.et_password)).setText(password);
        apply.findViewById(R.id.next).performClick();
    }

    @Test
    public void userAppliesGetsBoundAndEntersTheCentre() throws Exception {
        ApplyActivity apply = openApply();
        // The form opens prefilled with the user's name and phone.
        assertEquals(Arrays.asList("李女士", PHONE2), Arrays.asList(text(apply, R.id.name), text(apply, R.id.et_account)));
        submit(apply, "李女士", PHONE2, "lee_2024");
        // stationAccount is the key the test waits on, as it is written only after the requests
        // answer; manageAccount is then checked directly.
        waitFor(() -> PHONE2.equals(PrefUtils.getString(apply, "stationAccount", "")));
        assertEquals(PHONE2, PrefUtils.getString(apply, "manageAccount", ""));
        assertTrue(apply.isFinishing());
        // The password travels in the requests' bodies, not in their addresses.
        assertEquals(Collections.nCopies(1, null), backend.queries("app_apply_manager"));
        // Two binding requests, one for each type, matching the "1" and "0" bindings read below.
        assertEquals(Collections.nCopies(2, null), backend.queries("app_binding_account"));
        JSONObject user = backend.store.users.get("1002");
        assertEquals(PHONE2, backend.store.bound(user, "1").getString(0));
        assertEquals(PHONE2, backend.store.bound(user, "0").getString(0));
        ApplySuccessActivity success = next(ApplySuccessActivity.class);
        assertEquals(Arrays.asList("个人", "李女士", PHONE2, "lee_2024"), Arrays.asList(text(success, R.id.type),
                text(success, R.id.name), text(success, R.id.account), text(success, R.id.pwd)));
        success.findViewById(R.id.inner).performClick();
        ManagerCenterActivity centre = next(ManagerCenterActivity.class);
        waitFor(() -> text(centre, R.id.money).equals("0.00元"));
        assertEquals(PHONE2, text(centre, R.id.acc));
    }

    @Test
    public void applicationChecksInOrderAndServerRefusal() throws Exception {
        ApplyActivity apply = openApply();
        submit(apply, "", "123", "1");
        assertEquals("请填写名称", toast());
        submit(apply, "李女士", "123", "1");
        assertEquals("请输入正确的手机号", toast());
        submit(apply, "李女士", PHONE2, "1");
        assertEquals("密码必须为6-16位字母、数字、下划线组成", toast());
        // None of the three failed checks reached the server.
        assertEquals(0, backend.calls("app_apply_manager"));
        // Storing the phone as an existing account makes the server refuse the application.
        backend.store.accounts.put(PHONE2, new JSONObject().put("login", PHONE2).put("type", "1"));
        submit(apply, "李女士", PHONE2, "lee_2024");
        waitFor(() -> "该账号已存在".equals(toast()));
        assertFalse(apply.isFinishing());
        // A refused application saves no manage account.
        assertEquals("", PrefUtils.getString(RuntimeEnvironment.getApplication(), "manageAccount", ""));
    }
}
