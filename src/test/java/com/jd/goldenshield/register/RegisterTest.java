/*
 * Tests registering from the login screen. askCode opens the register screen from the login
 * screen, asks for a code for a phone and returns the code the backend recorded for it; passwords
 * types both password fields and presses finish. The main test goes through code and password to
 * the automatic log-in and the main screen. The others check the code and password rules, an
 * already registered phone, and an answer dropped after the screen is destroyed.
 */
package com.jd.goldenshield.register;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.LoginActivity;
import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.base.DealActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Session;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Registering from the login screen: phone and code, password, the automatic log-in. */
public class RegisterTest extends AppTestBase {
    /**
     * Kept to check that the login screen also finishes once registering logs in.
     */
    private LoginActivity login;
    private RegisterActivity register;

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    private void click(int id) {
        register.findViewById(id).performClick();
        idleFor(10);
    }

    /** Opens registering from the login screen and asks for a code for the phone; answers the code sent. */
    private String askCode(String phone) throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        register = next(RegisterActivity.class);
        type(R.id.et_phone, phone);
        click(R.id.btn_get_code);
        // tv_result shows once the code request has been answered; the code is then read from the
        // backend's SMS record for that phone.
        waitFor(() -> register.findViewById(R.id.tv_result).isShown());
        return backend.area(Session.class).sms.get(phone);
    }

    private void passwords(String password, String again) {
        type(R.id.et_password, password);
        type(R.id.et_password2, again);
        click(R.id.btn_finish);
    }

    @Test
    public void registerWithCodeAndPasswordLogsInAndOpensMain() throws Exception {
        String code = askCode("13900000003");
        Button getCode = (Button) register.findViewById(R.id.btn_get_code);
        // While the countdown runs the button cannot be clicked and shows the seconds left in
        // brackets, a number followed by 秒.
        assertFalse(getCode.isClickable());
        assertTrue(getCode.getText().toString().matches("\\(\\d+秒\\)"));
        assertTrue(code.matches("\\d{6}"));
        type(R.id.et_code, code);
        click(R.id.btn_next);
        passwords("Abc_123", "Abc_123");
        waitFor(register::isFinishing);
        // Registering logs in by itself, closes the login screen too and opens the main screen.
        assertTrue(login.isFinishing());
        next(MainActivity.class);
        // The new user's id is read from the app's shield_user preferences.
        String uid = RuntimeEnvironment.getApplication().getSharedPreferences("shield_user", Context.MODE_PRIVATE)
                .getString("uid", "");
        assertEquals("13900000003", backend.store.users.get(uid).getString("phone"));
        // The server stored the password lowercased: Abc_123 became abc_123.
        assertEquals("abc_123", backend.store.users.get(uid).getString("password"));
        assertEquals(Collections.nCopies(1, null), backend.queries("app_register"));
        // Exactly one register request and one log-in request.
        assertEquals(Collections.nCopies(1, null), backend.queries("app_login"));
        // Later log-ins take the password as it was typed.
        login("13900000003", "Abc_123");
    }

    @Test
    public void codeAndPasswordRulesAndAnAlreadyRegisteredPhone() throws Exception {
        String code = askCode("13800000002");
        // The agreement link opens DealActivity; the register form is used again afterwards.
        click(R.id.tv_deal);
        next(DealActivity.class);
        click(R.id.btn_next);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that is sure to differ from the real one.
        type(R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(R.id.btn_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(R.id.et_code, code);
        click(R.id.btn_next);

        // Five characters are below the six-character minimum; the error shows on the field, not
        // as a toast.
        passwords("abc12", "abc12");
        assertEquals("密码必须为6-16位字母、数字、下划线组成", ((EditText) register.findViewById(R.id.et_password)).getError().toString());
        passwords("abc123", "abc124");
        assertEquals("两次输入的密码不一致！", ((EditText) register.findViewById(R.id.et_password2)).getError().toString());
        // Neither password mistake reached the server.
        assertEquals(0, backend.calls("app_register"));
        passwords("abc123", "abc123");
        // 13800000002 is already registered on the backend, so the server refuses it and no log-in
        // request follows.
        waitFor(() -> "用户已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertEquals(0, backend.calls("app_login"));
    }

    @Test
    public void leavingBeforeTheServerAnswersDropsTheAnswer() throws Exception {
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        register = screen.get();
        // The backend answers only once the screen is gone.
        synchronized (backend) {
            type(R.id.et_phone, "13900000003");
            click(R.id.btn_get_code);
            screen.pause().stop().destroy();
        }
        settle();
        // No calls: the code request pressed before the screen was destroyed never reached the
        // backend.
        assertEquals(0, backend.calls("app_send_verificationCode"));
    }
}
