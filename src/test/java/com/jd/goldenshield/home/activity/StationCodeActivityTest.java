/*
 * Tests StationCodeActivity, the screen reached once SqjyActivity grants a refuelling code,
 * together with the MyService poll that watches its order. open() requests a code through
 * SqjyActivityTest and builds the code screen from the intent that was started. poll() and
 * service() turn the service starts recorded on the application into a MyService. fuel() makes the
 * backend fuel the code and waits for the finished-order dialog that a later poll shows and
 * speaks. Holds, cancellation and payment are checked against the backend's refuel rows and
 * account balances.
 */
package com.jd.goldenshield.home.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.service.MyService;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.CustomEnlargeDialog;
import com.jd.goldenshield.view.OverDialog;
import com.jd.goldenshield.view.UniversalDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Refuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The current refuelling code, and its finished order: the poll finds it, the user pays it. */
public class StationCodeActivityTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<StationCodeActivity> controller;
    private StationCodeActivity code;

    /** Requests a code through SqjyActivity and opens the code screen that it starts. */
    private void open(String amount) throws Exception {
        SqjyActivityTest.requestCode(backend, amount);
        controller = Robolectric.buildActivity(StationCodeActivity.class, started(StationCodeActivity.class)).setup();
        code = controller.get();
        // Waits until the code text begins with JD, which marks that the code reply has been
        // shown.
        waitFor(() -> text(code, R.id.tv_qrcode).startsWith("JD"));
    }

    /** Runs the order poll that the screens asked for (Robolectric only records start requests). */
    private void poll() throws Exception {
        Intent start = null;
        // Drains every recorded start and keeps the last one, so the service runs with the newest
        // intent. The null check shows that some start was recorded.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            start = next;
        }
        assertNotNull(start);
        Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);
        // Waits for exactly one state request from this start; tests that need a later poll wait
        // for it themselves.
        waitFor(() -> backend.calls("app_get_state_by_appoint_id") == 1);
    }

    /** The order service with the start that the screens asked for, created but not started yet. */
    private ServiceController<MyService> service() {
        // Unlike poll(), this takes only the next recorded start and leaves startCommand to the
        // caller, so a test can send several.
        return Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
    }

    /** The station fuels the code; the next poll brings the order dialog, which is also spoken. */
    private View fuel(double qty, double money) throws Exception {
        backend.area(Refuel.class).fuel(text(code, R.id.tv_qrcode), qty, money);
        // Advancing 3000 ms lets the next poll run and read the fuelled state.
        idleFor(3000);
        waitFor(() -> dialog() instanceof OverDialog);
        List<String> spoken = SpeechSynthesizer.getSpokenTexts();
        // The order dialog's prompt must be the latest text passed to the speech synthesizer.
        assertEquals("订单完成，请及时确认订单", spoken.get(spoken.size() - 1));
        return dialog().getWindow().getDecorView();
    }

    private void cancel() throws Exception {
        code.findViewById(R.id.quxiao).performClick();
        assertTrue(dialogTexts().contains("要取消当前加油码？"));
        // dialog_left confirms the cancel; in the first test this leaves the code's row cancelled.
        dialog().findViewById(R.id.dialog_left).performClick();
        settle();
    }

    @Test
    public void currentCodeEnlargeStationNavigateAndCancel() throws Exception {
        login(PHONE, PASSWORD);
        open("300");
        JSONObject row = backend.area(Refuel.class).openCode("jy1001");
        assertEquals(row.getString("appoint"), text(code, R.id.tv_qrcode));
        // The code image is drawn 600 pixels wide.
        assertEquals(600, ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap().getWidth());
        assertEquals("300 元|鲁F12345|汽油92#|有效期至：" + row.getString("end_date") + "|请选择加油站", text(code, R.id.tv_amount)
                + "|" + text(code, R.id.tv_car) + "|" + text(code, R.id.tv_oid) + "|" + text(code, R.id.end_date) + "|" + text(code, R.id.choose));
        // Before a station is chosen, go only shows a toast asking for one.
        code.findViewById(R.id.go).performClick();
        assertEquals("请选择加油站", ShadowToast.getTextOfLatestToast());
        code.findViewById(R.id.iv_qrcode).performClick();
        assertTrue(dialog() instanceof CustomEnlargeDialog);
        dialog().dismiss();

        code.findViewById(R.id.choose).performClick();
        controller.newIntent(SqjyActivityTest.chooseStation(backend, started(ChooseGasStationActivity.class)));
        waitFor(() -> text(code, R.id.choose).startsWith("已选择加油站："));
        assertEquals("已选择加油站：  " + row.getString("name"), text(code, R.id.choose));
        code.findViewById(R.id.go).performClick();
        // Navigation is an ACTION_VIEW intent whose destination parameter joins "latlng:" lat,long
        // and "name:" addr with "|".
        Intent map = shadowOf(code).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("latlng:" + row.getString("lat") + "," + row.getString("long") + "|name:" + row.getString("addr"),
                map.getData().getQueryParameter("destination"));

        // Cancelling releases the 300 hold: gl1001 is back at 2000.00, appoint_id is empty and the
        // live row's state is cancelled.
        cancel();
        waitFor(code::isFinishing);
        assertEquals("", PrefUtils.getString(app, "appoint_id", ""));
        assertEquals("cancelled", row.getString("state"));
        assertEquals("2000.00", backend.store.accounts.get("gl1001").getString("money"));
    }

    @Test
    public void finishedOrderIsShownSpokenAndPaid() throws Exception {
        login(PHONE, PASSWORD);
        open("500");
        poll();
        // A poll before fuelling finds the order open, so a second state request follows and no
        // order dialog appears.
        idleFor(3000);
        waitFor(() -> backend.calls("app_get_state_by_appoint_id") == 2);
        assertFalse(dialog() instanceof OverDialog);

        // Paying 452.18 for 60.13 L takes gl1001 from 2000.00 to 1547.82, so the 500 hold is
        // released and only the fuelled amount is charged.
        View over = fuel(60.13, 452.18);
        assertTrue(texts(over).get(0), texts(over).get(0).contains("加油型号：92#汽油，加油量：60.13L，合计金额：452.18 元"));
        over.findViewById(R.id.over_positive).performClick();
        waitFor(code::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefUtils.getString(app, "no_pay_appoint_id", "x"));
        assertEquals("1547.82", backend.store.accounts.get("gl1001").getString("money"));
    }

    @Test
    public void fuelledCodeCannotBeCancelledAndARefusedPaymentIsRetried() throws Exception {
        login(PHONE, PASSWORD);
        // Using gl2001 as the station account, the 200 hold leaves 600.00, so it held 800.00
        // before.
        PrefUtils.putString(app, "stationAccount", "gl2001");
        open("200");
        assertEquals("600.00", backend.store.accounts.get("gl2001").getString("money"));
        poll();
        // 900 exceeds the 800.00 that gl2001 has once the hold is counted back, so the first
        // payment is refused.
        View over = fuel(120, 900);
        assertTrue(texts(over).get(0), texts(over).get(0).contains("加油型号：95#汽油"));
        // A fuelled code can no longer be cancelled; the refusal comes as a toast, and the order
        // dialog stays usable.
        cancel();
        assertEquals("加油码已使用或已失效", ShadowToast.getTextOfLatestToast());

        over.findViewById(R.id.over_positive).performClick();
        waitFor(() -> dialog() instanceof UniversalDialog && dialog().isShowing());
        View result = dialog().getWindow().getDecorView();
        assertTrue(texts(result).containsAll(Arrays.asList("支付结果", "支付失败，账户余额不足", "重新支付")));
        assertFalse(code.isFinishing());
        // With 1000.00 set, the retry returns the 200 hold and charges 900: 1000 + 200 − 900 =
        // 300.00.
        backend.store.accounts.get("gl2001").put("money", "1000.00");
        result.findViewById(R.id.dialog_right).performClick();
        waitFor(code::isFinishing);
        assertEquals("300.00", backend.store.accounts.get("gl2001").getString("money"));
    }

    @Test
    public void anotherStartWaitsForTheRunningPoll() throws Exception {
        login(PHONE, PASSWORD);
        open("500");
        // Two starts arrive while the first poll runs. After one 3000 ms advance exactly two state
        // requests are counted, so the second start did not add a poll running alongside.
        service().startCommand(0, 1).startCommand(0, 2);
        waitFor(() -> backend.calls("app_get_state_by_appoint_id") >= 1);
        settle();
        idleFor(3000);
        settle();
        assertEquals(2, backend.calls("app_get_state_by_appoint_id"));
    }

    @Test
    public void aPollThatCannotReachTheServerPollsAgain() throws Exception {
        login(PHONE, PASSWORD);
        open("500");
        // The first poll fails against the stopped server. After the restart, fuel() still gets
        // the order dialog, so the failed poll was followed by another.
        backend.stop();
        service().startCommand(0, 1);
        settle();
        backend.start().useAsProxy();
        fuel(60.13, 452.18);
    }

    @Test
    public void aCodeReplyLackingItsFieldsEndsTheProgressWithAMessage() throws Exception {
        login(PHONE, PASSWORD);
        // An empty object as the unused-code reply lacks the code's fields, so the screen shows
        // the failure toast and closes its progress dialog.
        backend.method("app_get_not_used_appoint", request -> Backend.ok(new JSONObject()));
        Robolectric.buildActivity(StationCodeActivity.class).setup();
        waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
    }
}
