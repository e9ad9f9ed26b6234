/*
 * Drives the truck-booking screen under Robolectric against the test backend and checks the toast,
 * the screen's finishing state and the truck bookings the backend stored. fill types a name and
 * phone and presses the apply button. The first test enters from the home page's tile while logged
 * in. The second opens the screen directly and walks through the local field checks, the log-in
 * prompt, the picture chosen by the flag extra, and the server's duplicate and stale-token
 * refusals.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Truck booking: the home page's tile opens the truck flow with its picture; a booking is kept. */
public class TruckBookingTest extends AppTestBase {

    /**
     * Returns the same screen so a call can be chained. Where the server has to answer, callers
     * then wait for the resulting toast with waitFor.
     */
    private static ApplyFlowActivity fill(ApplyFlowActivity flow, String name, String phone) {
        ((EditText) flow.findViewById(R.id.edittext_name)).setText(name);
        ((EditText) flow.findViewById(R.id.edittext_phone)).setText(phone);
        flow.findViewById(R.id.apply_flow_btn).performClick();
        return flow;
    }

    @Test
    public void bookATruckFromTheHomePage() throws Exception {
        login(PHONE, PASSWORD);
        // The main screen is only built to tap its apply_flow tile; entering this way gives the
        // truck title and the apply_flow1 picture checked below.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.apply_flow).performClick();
        ApplyFlowActivity flow = next(ApplyFlowActivity.class);
        assertEquals("大货车申请流程", text(flow, R.id.tv_title));
        assertEquals(R.drawable.apply_flow1,
                shadowOf(((ImageView) flow.findViewById(R.id.photo_view)).getDrawable()).getCreatedFromResId());
        fill(flow, "张师傅", PHONE);
        waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(flow.isFinishing());
        // The booking reached the backend's Services area as its first truck entry, carrying the
        // typed phone.
        assertEquals(PHONE, backend.area(Services.class).trucks.get(0).getString("phone"));
    }

    @Test
    public void bookingChecksItsFieldsTheLogInAndTheServersRules() throws Exception {
        // Opened with no flag extra and no log-in yet, so the screen shows the generic title.
        ApplyFlowActivity flow = Robolectric.buildActivity(ApplyFlowActivity.class).setup().get();
        assertEquals("申请流程", text(flow, R.id.tv_title));
        fill(flow, "张师傅", "");
        assertEquals("姓名或手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the local format check, while the 11-digit numbers used elsewhere pass.
        fill(flow, "张师傅", "1380000000");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        fill(flow, "张师傅", PHONE);
        // Valid fields but no session: the screen asks to log in instead of calling the server.
        assertTrue(dialogTexts().contains("您还未登录，是否登录？"));

        login(PHONE, PASSWORD);
        Intent withFlag = new Intent().putExtra("flag", 1);
        // With flag 1 the same screen shows the photo_ad picture.
        flow = Robolectric.buildActivity(ApplyFlowActivity.class, withFlag).setup().get();
        assertEquals(R.drawable.photo_ad,
                shadowOf(((ImageView) flow.findViewById(R.id.photo_view)).getDrawable()).getCreatedFromResId());
        fill(flow, "张师傅", PHONE);
        waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen booking the same phone again is refused by the server as already booked.
        fill(Robolectric.buildActivity(ApplyFlowActivity.class, withFlag).setup().get(), "张师傅", PHONE);
        waitFor(() -> "该手机号已预约，请等待工作人员联系".equals(ShadowToast.getTextOfLatestToast()));
        // User 1001 is the one logged in with PHONE; replacing its stored token leaves this
        // session's token stale, so the next booking is refused even with a new phone.
        backend.store.users.get("1001").put("token", "logged-in-elsewhere");
        fill(Robolectric.buildActivity(ApplyFlowActivity.class, withFlag).setup().get(), "张师傅", "13900000009");
        waitFor(() -> "Token 失效".equals(ShadowToast.getTextOfLatestToast()));
        // Only the first booking was stored; the duplicate and the stale-token attempt added
        // nothing.
        assertEquals(1, backend.area(Services.class).trucks.size());
    }
}
