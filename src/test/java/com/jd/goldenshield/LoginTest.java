/*
 * Drives start-up and login under Robolectric against the test backend from AppTestBase, then
 * checks what landed in the "shield_user" preferences, in the PrefUtils keys, in the
 * GlobalApplication user bean and in the backend's call counts. SplashActivity is built several
 * times in one test, so the state one pass leaves behind (anonymous profile, stored login, bound
 * accounts) becomes the input of the next. Replies arrive asynchronously, so each check first uses
 * waitFor on a visible effect and then settle, which lets the remaining replies land before
 * anything is asserted.
 */
package com.jd.goldenshield;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.service.MyService;
import com.jd.goldenshield.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Refuel;
import backend.Reply;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up with and without a stored login, logging in, going on without logging in. */
public class LoginTest extends AppTestBase {
    /**
     * The application context shared by the tests; both user() and PrefUtils read through it, so
     * they see what the activities wrote.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reopens the session preferences (uid, token, userName, not_login) on every call, so each
     * assertion reads the latest stored values.
     */
    private SharedPreferences user() {
        return app.getSharedPreferences("shield_user", Context.MODE_PRIVATE);
    }

    @Test
    public void startFetchesAnonymousProfileOrRebuildsStoredLoginWithItsBindings() throws Exception {
        // Marks the guide as seen, so the splash goes straight to fetching a profile instead of
        // opening GuideActivity.
        PrefUtils.putBoolean(app, "is_guide_show", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no stored login, start-up takes the anonymous profile: the name 游客, uid "0" and
        // not_login "true" together identify it.
        waitFor(() -> "游客".equals(user().getString("userName", null)));
        assertEquals("0", user().getString("uid", null));
        assertEquals("true", user().getString("not_login", null));
        assertEquals("0", GlobalApplication.getInstance().getUserBean().getUid());

        // Second pass: a real login is stored, and both bound accounts are blanked, so the checks
        // below pass only if start-up fetched the bindings again.
        login(PHONE, PASSWORD);
        PrefUtils.putString(app, "stationAccount", "");
        PrefUtils.putString(app, "manageAccount", "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The single app_get_not_used_appoint call marks the end of the rebuild; settle then lets
        // the remaining binding replies arrive.
        waitFor(() -> backend.calls("app_get_not_used_appoint") == 1);
        settle();
        assertEquals("jy1001", PrefUtils.getString(app, "stationAccount", ""));
        assertEquals("gl1001", PrefUtils.getString(app, "manageAccount", ""));
        assertEquals("jy1001", GlobalApplication.getInstance().getUserBean().getDriverAccount());
        assertTrue(PrefUtils.getBoolean(app, "isCompany", false));
        // appoint_id reads as "" even though the default is null, so start-up wrote an empty value
        // rather than leaving the key absent.
        assertEquals("", PrefUtils.getString(app, "appoint_id", null));

        // The station has fuelled with the account's code and the order is not paid yet.
        backend.area(Refuel.class).codes.add(new JSONObject().put("id", "77").put("account", "jy1001").put("state", "fueled"));
        // Clears the services started earlier, so getNextStartedService below returns the one
        // started by this third pass.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Third pass: the fuelled but unpaid code 77 of jy1001 is stored under both
        // no_pay_appoint_id and appoint_id, and MyService is started.
        waitFor(() -> "77".equals(PrefUtils.getString(app, "no_pay_appoint_id", "")));
        assertEquals("77", PrefUtils.getString(app, "appoint_id", ""));
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginStoresSessionAndBindingsAndOpensMain() throws Exception {
        final LoginActivity login = submitLogin(PHONE, PASSWORD);
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // nCopies(1, null) is a list with one null entry: exactly one app_login request was made,
        // and the query recorded for it is null.
        assertEquals(Collections.nCopies(1, null), backend.queries("app_login"));
        next(MainActivity.class);
        assertEquals("1001", user().getString("uid", null));
        assertEquals("false", user().getString("not_login", null));
        // The stored token must equal the one the backend issued to user 1001, or later requests
        // would not count as that user's.
        assertEquals(backend.store.users.get("1001").getString("token"), user().getString("token", null));
        waitFor(() -> backend.calls("app_get_unpaid_order") == 1);
        assertEquals("jy1001", PrefUtils.getString(app, "stationAccount", ""));
        assertEquals("gl1001", PrefUtils.getString(app, "manageAccount", ""));
    }

    @Test
    public void aFailedRefuelBindingKeepsTheStoredRefuelAccountAtStart() throws Exception {
        // The stored login keeps jy1001 as the refuel account; from here on, the type "0" binding
        // fails with a 500 and the other types still return the manage binding.
        login(PHONE, PASSWORD);
        backend.method("app_account_binding", request -> {
            if (request.param("type").equals("0")) {
                throw Reply.error(500, "服务器繁忙");
            }
            return Backend.ok(new JSONArray().put(new JSONObject().put("login", "gl1001").put("appoint_id", "0")
                    .put("is_company", "01").put("app", false).put("backstage", true)));
        });
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for the fourth binding call so that the failed refuel binding has been answered
        // before the account is checked.
        waitFor(() -> backend.calls("app_account_binding") == 4);
        settle();
        assertEquals("jy1001", GlobalApplication.getInstance().getUserBean().getDriverAccount());
    }

    @Test
    public void aLoginReplyWithoutItsFieldsClosesTheLoadingDialog() throws Exception {
        // A code-200 reply that carries only a uid: the app must close its loading dialog, show
        // 登录失败 and stay on the login screen.
        backend.method("app_login", request -> new JSONObject().put("code", 200).put("uid", "1001"));
        LoginActivity login = submitLogin(PHONE, PASSWORD);
        waitFor(() -> backend.calls("app_login") == 1);
        settle();
        assertFalse(dialog().isShowing());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginRefusesBadInputOnScreenAndShowsServerMessages() throws Exception {
        // Each case is {phone, password, expected toast}. The ten-digit phone and the empty
        // password are refused on screen (their toasts begin with 请); the unregistered number and
        // the wrong password reach the server and show its message.
        String[][] cases = {{"1380000000", PASSWORD, "请输入正确的手机号"}, {PHONE, "", "请输入密码"},
                {"13900000009", PASSWORD, "该手机号未注册"}, {PHONE, "abc124", "密码错误"}};
        for (String[] c : cases) {
            int before = backend.calls("app_login");
            LoginActivity login = submitLogin(c[0], c[1]);
            waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            // The 请 prefix decides the expected count: for example, the empty-password case leaves
            // app_login at `before`, while 该手机号未注册 raises it to `before + 1`.
            assertEquals(c[2].startsWith("请") ? before : before + 1, backend.calls("app_login"));
            assertFalse(login.isFinishing());
        }
        // No attempt succeeded, so the backend never gave user 1001 a token.
        assertEquals("", backend.store.users.get("1001").getString("token"));
    }

    @Test
    public void goingOnWithoutLoginTakesAnonymousProfileAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The back control on the login screen is the way on without logging in; it takes the
        // anonymous profile and opens main.
        login.findViewById(R.id.back).performClick();
        waitFor(login::isFinishing);
        next(MainActivity.class);
        assertEquals("true", user().getString("not_login", null));
        assertEquals("游客", user().getString("userName", null));
    }

    @Test
    public void typingStaysOnLoginAndTheBackKeyGoesOnWithoutLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Typing a digit into the phone field must only edit the text; app_not_login is called
        // only after the back key.
        login.findViewById(R.id.log_phone).requestFocus();
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
        settle();
        assertEquals("1", text(login, R.id.log_phone));
        assertEquals(0, backend.calls("app_not_login"));
        assertFalse(login.isFinishing());
        // Only ACTION_DOWN is sent for the back key, so going on without login already happens on
        // key down.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> backend.calls("app_not_login") == 1);
    }
}
