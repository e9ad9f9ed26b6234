/*
 * Tests the refuel account screens opened from the management account: AddAccounts2Activity lists
 * the accounts, and AddAccountActivity is the form for adding or editing one. save() opens the
 * form from a list control, fills it and saves. Only when the form finishes does handBack pass its
 * result to the list, which then reloads. The tests check the lists against the backend's account
 * store and check the toasts for the form's own checks, the server's refusals and a stopped
 * server. The list field must be set by openList before save() or accounts() is used.
 */
package com.jd.goldenshield.home.activity;

import android.view.View;
import android.widget.EditText;

import com.jd.goldenshield.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The refuel accounts under the management account: list, add, edit, delete, and their checks. */
public class AddAccountsTest extends ManagerTestBase {
    /**
     * The list screen under test, assigned at the start of each test and read by accounts() and
     * save().
     */
    private AddAccounts2Activity list;

    private List<String> accounts() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            names.add(text(row(list, i), R.id.et_account));
        }
        return names;
    }

    /** Opens the form from the list (the add row or a row's edit), fills it and saves. */
    private AddAccountActivity save(View opener, String account, String password) throws Exception {
        opener.performClick();
        // The list starts the form for a result, so the form is built from that recorded intent
        // and gets the same extras.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        AddAccountActivity form = Robolectric.buildActivity(AddAccountActivity.class, started.intent).setup().get();
        ((EditText) form.findViewById(R.id.et_acc)).setText(account);
        ((EditText) form.findViewById(R.id.et_pwd)).setText(password);
        form.findViewById(R.id.save).performClick();
        settle();
        // A form that fails its checks stays open, so a result is handed back only when the form
        // has finished.
        if (form.isFinishing()) {
            handBack(list, started, form);
        }
        return form;
    }

    @Test
    public void managerAddsEditsAndDeletesRefuelAccounts() throws Exception {
        list = openList(R.id.add_account, AddAccounts2Activity.class);
        // The first row is the management account itself, followed by its refuel accounts.
        assertEquals(Arrays.asList("gl1001", "jy1001"), accounts());
        save(list.findViewById(R.id.rl_add), "jy1002", "654321");
        assertEquals("添加成功", toast());
        waitFor(() -> accounts().equals(Arrays.asList("gl1001", "jy1001", "jy1002")));
        save(row(list, 2).findViewById(R.id.ll_write), "jy1003", "111111");
        assertEquals("修改成功", toast());
        waitFor(() -> accounts().get(2).equals("jy1003"));
        assertEquals("111111", backend.store.accounts.get("jy1003").getString("password"));
        row(list, 2).findViewById(R.id.ll_del).performClick();
        waitFor(() -> count(list) == 2);
        assertEquals("删除成功", toast());
        assertNull(backend.store.accounts.get("jy1003"));
        // The passwords travel in the requests' bodies, not in their addresses.
        assertEquals(Collections.nCopies(1, null), backend.queries("app_manager_add_account"));
        assertEquals(Collections.nCopies(1, null), backend.queries("app_manager_update_account"));
    }

    @Test
    public void formChecksDefaultRowAndServerRefusals() throws Exception {
        list = openList(R.id.add_account, AddAccounts2Activity.class);
        // The default row (the management account itself) has no delete and a fixed name.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_del).getVisibility());
        // On the default row the account field is disabled, and an empty password only toasts.
        AddAccountActivity form = save(row(list, 0).findViewById(R.id.ll_write), "gl1001", "");
        assertFalse(form.findViewById(R.id.et_acc).isEnabled());
        assertEquals("修改加油号", text(form, R.id.title));
        assertEquals("密码不能为空", toast());
        form = save(list.findViewById(R.id.rl_add), "", "654321");
        assertEquals("请输入加油卡号", ((EditText) form.findViewById(R.id.et_acc)).getError().toString());
        assertEquals("新增加油号", text(form, R.id.title));
        // A login that exists anywhere is refused; the form stays open.
        form = save(list.findViewById(R.id.rl_add), "jy2001", "654321");
        assertEquals("该加油号已存在", toast());
        assertFalse(form.isFinishing());
        // A row deleted meanwhile: the server's message is shown and the row stays.
        backend.store.accounts.remove("jy1001");
        row(list, 1).findViewById(R.id.ll_del).performClick();
        waitFor(() -> "该加油号不存在".equals(toast()));
        assertEquals(2, count(list));
    }

    @Test
    public void failuresCloseTheProgressAndSaySo() throws Exception {
        list = openList(R.id.add_account, AddAccounts2Activity.class);
        // AddAccountsActivity is a second screen listing the same two accounts, and its delete is
        // checked for failure too.
        AddAccountsActivity accounts = Robolectric.buildActivity(AddAccountsActivity.class).setup().get();
        waitFor(() -> count(accounts) == 2);
        backend.stop();
        row(list, 1).findViewById(R.id.ll_del).performClick();
        // AddCarsTest.failed() checks the state left by each failed request before the next
        // action.
        AddCarsTest.failed();
        row(accounts, 1).findViewById(R.id.ll_del).performClick();
        AddCarsTest.failed();
        save(list.findViewById(R.id.rl_add), "jy1002", "654321");
        AddCarsTest.failed();
        save(row(list, 1).findViewById(R.id.ll_write), "jy1003", "111111");
        AddCarsTest.failed();
        Robolectric.buildActivity(AddAccounts2Activity.class).setup();
        AddCarsTest.failed();
        Robolectric.buildActivity(AddAccountsActivity.class).setup();
        AddCarsTest.failed();
    }
}
