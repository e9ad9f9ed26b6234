/*
 * Tests resetting a password from the login screen. The single et_phone field first takes the
 * phone and then the code, and enter types into it and presses a button. changePassword walks
 * through the phone, the sent code and the new password typed twice. The tests then check a later
 * log-in with the new password, a refused change, an answer dropped after the screen is destroyed,
 * and an unregistered phone.
 */
package com.jd.goldenshield.register;

import android.widget.EditText;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.LoginActivity;
import com.jd.goldenshield.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Reply;
import backend.Session;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Resetting the password from the login screen: phone, code, new password. */
public class ForgetTest extends AppTestBase {
    /**
     * Set by openWithPhone, or directly by the test that builds the screen itself; enter and the
     * tests read it.
     */
    private ForgetActivity forget;

    private void enter(String text, int button) {
        ((EditText) forget.findViewById(R.id.et_phone)).setText(text);
        forget.findViewById(button).performClick();
        idleFor(10);
    }

    private void openWithPhone(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget).performClick();
        forget = next(ForgetActivity.class);
        enter(phone, R.id.btn_next);
    }

    /** Enters the code sent to the seeded phone, then the new password twice, and submits it. */
    private void changePassword(String password) throws Exception {
        openWithPhone(PHONE);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code's field has the phone field's id.
        enter(backend.area(Session.class).sms.get(PHONE), R.id.btn_next);
        ((EditText) forget.findViewById(R.id.et_password)).setText(password);
        ((EditText) forget.findViewById(R.id.et_password2)).setText(password);
        forget.findViewById(R.id.btn_finish).performClick();
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        changePassword("new_pw1");
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        next(LoginActivity.class);
        login(PHONE, "new_pw1");
        // Stored under user 1001, the seeded user with PHONE, exactly as typed.
        assertEquals("new_pw1", backend.store.users.get("1001").getString("password"));
        assertEquals(Collections.nCopies(1, null), backend.queries("app_change_pwd"));
    }

    @Test
    public void aRefusedChangeStaysOnThePasswordPage() throws Exception {
        // Every change request is answered with error 400 and the server's message, which the
        // screen shows as a toast.
        backend.method("app_change_pwd", request -> {
            throw Reply.error(400, "密码修改失败");
        });
        changePassword("new_pw1");
        waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
        // No activity was started, so the screen did not go on to the login screen.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheServerAnswersDropsTheAnswer() throws Exception {
        ActivityController<ForgetActivity> screen = Robolectric.buildActivity(ForgetActivity.class).setup();
        forget = screen.get();
        // The backend answers only once the screen is gone.
        synchronized (backend) {
            enter(PHONE, R.id.btn_next);
            screen.pause().stop().destroy();
        }
        settle();
        // No calls: the code request pressed before the screen was destroyed never reached the
        // backend.
        assertEquals(0, backend.calls("app_send_verificationCode"));
    }

    @Test
    public void unregisteredPhoneGetsTheServersMessageAndNoCode() throws Exception {
        openWithPhone("13900000009");
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // No code was sent, so any code is refused and the screen stays open.
        enter("123456", R.id.btn_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
    }
}
