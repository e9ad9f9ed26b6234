/*
 * Covers DetailActivity and the SignUpActivity it opens. A detail is built from an activity_id
 * extra and loads its content from the backend; its sign-up button either asks a logged-out user
 * to log in or opens the form, and the form checks its fields locally before sending
 * app_activity_sign_up. Because a login between two taps on the same detail changes the result,
 * the login state is read when the button is tapped, not when the screen is built.
 */
package com.jd.goldenshield.base;

import android.content.Intent;
import android.widget.EditText;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An activity's detail and the sign-up form: the checks before and the server's answers. */
public class DetailActivityTest extends AppTestBase {

    private static DetailActivity detail(int id) {
        // The id goes in as an int extra; the sign-up screen later receives it as the string
        // activityId.
        return Robolectric.buildActivity(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DetailActivity.class).putExtra("activity_id", id)).setup().get();
    }

    @Test
    public void loggedOutUserIsAskedToLogInAndAGoneActivityIsToasted() throws Exception {
        DetailActivity detail = detail(1);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("冬季加油满300减20"));
        detail.findViewById(R.id.btn_next).performClick();
        assertEquals("您还未登录，是否登录？", dialogText(R.id.dialog_content));
        // While logged out, the button only shows the login prompt and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The backend has no activity 9, so the detail shows 活动不存在.
        detail(9);
        waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpChecksTheFieldsThenTheServerAnswers() throws Exception {
        // 13800000002 is user 1002, who is already signed up, so the server answers 您已报名 and the
        // form stays open.
        login("13800000002", PASSWORD); // already signed up for activity 1
        DetailActivity detail = detail(1);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("冬季加油满300减20"));
        detail.findViewById(R.id.btn_next).performClick();
        SignUpActivity signUp = next(SignUpActivity.class);
        EditText name = (EditText) signUp.findViewById(R.id.et_sign_name);
        EditText phone = (EditText) signUp.findViewById(R.id.et_sign_phone);
        // The empty name, then the ten-digit phone, are both refused on screen, so
        // app_activity_sign_up is never called for them.
        phone.setText("13800000002");
        signUp.findViewById(R.id.btn_next).performClick();
        assertEquals("姓名和手机号不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("李女士");
        phone.setText("1380000000");
        signUp.findViewById(R.id.btn_next).performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.calls("app_activity_sign_up"));

        phone.setText("13800000002");
        signUp.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "您已报名".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signUp.isFinishing());

        // Changing user 1002's token on the backend turns the app's stored session stale, so the
        // next submission must lead to logging in again.
        backend.store.users.get("1002").put("token", "elsewhere"); // logged in on another phone
        signUp.findViewById(R.id.btn_next).performClick();
        reLogin();
    }

    @Test
    public void aLogInAfterThePromptLetsTheSameDetailSignUp() throws Exception {
        DetailActivity detail = detail(1);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("冬季加油满300减20"));
        detail.findViewById(R.id.btn_next).performClick();
        // dialog_right accepts the prompt; after login(...) the same detail opens SignUpActivity,
        // with activityId "1".
        dialog().findViewById(R.id.dialog_right).performClick();
        login(PHONE, PASSWORD);
        detail.findViewById(R.id.btn_next).performClick();
        assertEquals("1", started(SignUpActivity.class).getStringExtra("activityId"));
    }

    @Test
    public void aDetailClosedBeforeItsReplyTakesNoImage() throws Exception {
        // Holding the backend's lock keeps its reply back until the detail has been destroyed; the
        // test then waits for the call and settles, and fails only if handling the late reply
        // throws.
        synchronized (backend) { // the backend answers only once the screen is gone
            Robolectric.buildActivity(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    DetailActivity.class).putExtra("activity_id", 1)).setup().pause().stop().destroy();
        }
        waitFor(() -> backend.calls("app_activity_msg") == 1);
        settle();
    }
}
