/*
 * Tests the Mine tab of MainActivity, logged out and logged in: profile display and edit through
 * UserInfoActivity, the eight menu rows, the update check with LoadingService, and logout.
 * openMine() must run first: it stores the main activity and the tab's root view in the fields
 * that row() and the assertions use. Profile edits and logout are checked both on screen and in
 * the backend store. Sessions are ended either by the user or by changing the stored token, and
 * preference changes steer where the rows lead.
 */
package com.jd.goldenshield.base.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.LoginActivity;
import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.home.activity.BindingAccountActivity;
import com.jd.goldenshield.home.activity.JyzxActivity;
import com.jd.goldenshield.home.activity.ManagerCenterActivity;
import com.jd.goldenshield.home.activity.ZhbdActivity;
import com.jd.goldenshield.mine.activity.AboutActivity;
import com.jd.goldenshield.mine.activity.BaseInfomationActivity;
import com.jd.goldenshield.mine.activity.MyCardActivity;
import com.jd.goldenshield.mine.activity.OpinionActivity;
import com.jd.goldenshield.mine.activity.ReservationActivity;
import com.jd.goldenshield.mine.activity.UserInfoActivity;
import com.jd.goldenshield.service.LoadingService;
import com.jd.goldenshield.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab: logged out and in, the profile, the menu rows, the update, logging out. */
public class MineCenterPagerTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openMine(): main is needed to check that it finishes, and mine scopes view lookups to
     * the tab.
     */
    private MainActivity main;
    private View mine;

    private void openMine() {
        main = mainOn(R.id.rb_mine);
        // The Mine page is the only view placed in the fl_main container, so it is found as its
        // first child.
        mine = ((FrameLayout) main.findViewById(R.id.fl_main)).getChildAt(0);
    }

    private void row(int position) {
        ((ListView) mine.findViewById(R.id.lv_mine)).performItemClick(null, position, position);
        idleFor(10);
    }

    @Test
    public void loggedInShowsProfileEditsItAndRowsOpenTheirScreens() throws Exception {
        login(PHONE, PASSWORD);
        openMine();
        assertEquals("张师傅", text(mine, R.id.tv_name));
        assertEquals(PHONE, text(mine, R.id.tv_phone));
        assertEquals("山东省烟台市芝罘区南大街", text(mine, R.id.tv_address));
        waitFor(() -> ((ImageView) mine.findViewById(R.id.iv_mine_portarit1)).getDrawable() != null);
        // The menu is as tall as its eight rows, so each can be reached.
        ListView rows = (ListView) mine.findViewById(R.id.lv_mine);
        // The list's height is set to fit every row, so it must equal eight row heights plus the
        // seven dividers between them. For example, 100 px rows with 1 px dividers give 807 px.
        assertEquals(8 * rows.getChildAt(0).getHeight() + 7 * rows.getDividerHeight(), rows.getLayoutParams().height);

        mine.findViewById(R.id.tv_edit).performClick();
        UserInfoActivity edit = next(UserInfoActivity.class);
        ((EditText) edit.findViewById(R.id.et_user_name)).setText("王师傅");
        ((EditText) edit.findViewById(R.id.et_user_address)).setText("烟台市莱山区");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "王师傅".equals(text(mine, R.id.tv_name)));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("烟台市莱山区", text(mine, R.id.tv_address));
        assertEquals("王师傅", backend.store.users.get("1001").getString("user_name"));

        // Row 6 is the update check, covered by its own test, so its slot is null and the loop
        // skips it.
        Class<?>[] screens = {BaseInfomationActivity.class, MyCardActivity.class, ManagerCenterActivity.class,
                JyzxActivity.class, ReservationActivity.class, OpinionActivity.class, null, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                row(i);
                started(screens[i]);
            }
        }
        // Without the accounts, their rows open the binding screens.
        PrefUtils.putString(app, "manageAccount", "");
        PrefUtils.putString(app, "stationAccount", "");
        row(2);
        started(BindingAccountActivity.class);
        row(3);
        started(ZhbdActivity.class);
    }

    @Test
    public void loggedOutOffersLoginAndRowsAskToLogIn() throws Exception {
        openMine();
        assertTrue(mine.findViewById(R.id.rl_notlogin).isShown());
        assertTrue(!mine.findViewById(R.id.ll_login).isShown() && !mine.findViewById(R.id.logout).isShown());
        mine.findViewById(R.id.rl_notlogin).performClick();
        started(LoginActivity.class);
        // Logged out, the first five rows only prompt for login, and the right button dismisses
        // the prompt. The opinion row at 5 opens without a login.
        for (int i = 0; i < 5; i++) {
            row(i);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals("您还未登录，是否登录？", dialogText(R.id.dialog_content));
            dialog().findViewById(R.id.dialog_right).performClick();
        }
        row(5);
        started(OpinionActivity.class);
        // The left button on the login prompt opens LoginActivity and finishes the main screen.
        row(0);
        dialog().findViewById(R.id.dialog_left).performClick();
        started(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateRowOffersNewerVersionAndDownloadsIt() throws Exception {
        openMine();
        row(6);
        // The version request is asynchronous, so the wait is for a showing dialog that holds the
        // version view.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.version) != null && dialog().isShowing());
        assertEquals("版本号：1.1", dialogText(R.id.version));
        dialog().findViewById(R.id.right).performClick();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LoadingService.class.getName(), start.getComponent().getClassName());

        // Robolectric does not run a started service by itself, so the service is built from the
        // recorded intent and given a start command with flags 0 and start id 1.
        Robolectric.buildService(LoadingService.class, start).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The service stores the downloaded file's path under apk_path, and the install intent
        // must point at that same file.
        File apk = new File(PrefUtils.getString(app, "apk_path", ""));
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("Update package"));

        // When the server reports 1.0, the same row only toasts that the app is up to date.
        backend.area(Session.class).version.put("version", "1.0");
        row(6);
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        login(PHONE, PASSWORD);
        openMine();
        mine.findViewById(R.id.logout).performClick();
        assertEquals("确定退出当前账号?", dialogText(R.id.dialog_content));
        dialog().findViewById(R.id.dialog_left).performClick();
        waitFor(() -> backend.calls("app_logout") == 1);
        started(LoginActivity.class);
        // Logout empties the shield_user preferences and resets stationAccount to an empty string.
        assertTrue(app.getSharedPreferences("shield_user", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("", PrefUtils.getString(app, "stationAccount", null));
        // The server's token is cleared by the logout request, so pending work is drained before
        // the store is read.
        settle();
        assertEquals("", backend.store.users.get("1001").getString("token"));
    }

    @Test
    public void profileEditAfterLoginElsewhereAsksToLogInAgain() throws Exception {
        login(PHONE, PASSWORD);
        openMine();
        // The user has logged in on another phone since.
        backend.store.users.get("1001").put("token", "other");
        mine.findViewById(R.id.tv_edit).performClick();
        UserInfoActivity edit = next(UserInfoActivity.class);
        edit.findViewById(R.id.btn_save).performClick();
        // The refused save leads to reLogin. The local user preferences end up empty, and the name
        // on the server stays as it was.
        reLogin();
        assertTrue(app.getSharedPreferences("shield_user", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("张师傅", backend.store.users.get("1001").getString("user_name"));
    }
}
