/*
 * Tests SqjyActivity, where a vehicle, an oil, a station and an amount are chosen to request a
 * refuelling code. It also offers static helpers that other tests reuse: open() builds the screen
 * once both its vehicle and oil requests are made, requestCode() runs a whole request, and
 * chooseStation() drives the station chooser and returns the intent it starts. The tests check the
 * order of the field checks, the balance dialog for each account kind, and that failed replies
 * close the progress dialog. Results are read from view texts, toasts, PrefUtils and the backend's
 * refuel and manager areas.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Manager;
import backend.Refuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requesting a refuelling code. */
public class SqjyActivityTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<SqjyActivity> controller;

    /** Opens SqjyActivity with its vehicles and oils loaded. */
    static ActivityController<SqjyActivity> open(Backend backend) throws Exception {
        // Both counters are read before the build, so the wait ends only once this build has made
        // a new vehicle request and a new oil request.
        final int vehicles = backend.calls("app_get_vehcile_list"), oils = backend.calls("app_oil_model");
        ActivityController<SqjyActivity> controller = Robolectric.buildActivity(SqjyActivity.class).setup();
        waitFor(() -> backend.calls("app_get_vehcile_list") > vehicles && backend.calls("app_oil_model") > oils);
        settle();
        return controller;
    }

    /** Requests a code for the first vehicle through SqjyActivity, which starts StationCodeActivity. */
    public static void requestCode(Backend backend, String amount) throws Exception {
        // Relies on open() having filled the first vehicle and its oil, so only the amount is
        // typed.
        ActivityController<SqjyActivity> sqjy = open(backend);
        ((EditText) sqjy.get().findViewById(R.id.money)).setText(amount);
        sqjy.get().findViewById(R.id.get).performClick();
        // The screen finishes once the code is granted. Its controller is then taken through
        // pause, stop and destroy before the caller moves on to the code screen.
        waitFor(sqjy.get()::isFinishing);
        sqjy.pause().stop().destroy();
    }

    /** Taps go on the chooser's first station; returns the intent that the chooser starts. */
    static Intent chooseStation(Backend backend, Intent choose) throws Exception {
        // choose is either null or the intent that the calling screen started for a result.
        ActivityController<ChooseGasStationActivity> stations = ChooseGasStationTest.open(backend, choose);
        stations.get().click(0);
        waitFor(() -> shadowOf(stations.get()).peekNextStartedActivity() != null);
        // The peek above leaves the intent queued; getNextStartedActivity takes it off the queue,
        // and it is what the caller receives.
        Intent next = shadowOf(stations.get()).getNextStartedActivity();
        stations.pause().stop().destroy();
        return next;
    }

    /**
     * Types the amount, taps get and returns the latest toast, which is how each validation
     * message is read.
     */
    private String apply(String amount) throws Exception {
        ((EditText) controller.get().findViewById(R.id.money)).setText(amount);
        controller.get().findViewById(R.id.get).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void requestCodeWithVehicleOilStationAndAmount() throws Exception {
        login(PHONE, PASSWORD);
        controller = open(backend);
        // The defaults come from the first vehicle, 鲁F12345 with gasoline 92#, along with an
        // initial amount of 500.
        assertEquals("鲁F12345 汽油  92# 500", text(controller.get(), R.id.chooseCar) + " " + text(controller.get(), R.id.chooseOil) + " " + text(controller.get(), R.id.money));
        // Picking the second vehicle also switches the oil to the one stored with it, diesel 0#.
        pickOptions(controller.get().findViewById(R.id.ll_choose_car), 1);
        assertEquals("鲁FA6789 柴油  0#", text(controller.get(), R.id.chooseCar) + " " + text(controller.get(), R.id.chooseOil));
        // pickOptions takes one index per wheel: category 0 and then model 1 give gasoline 95#.
        pickOptions(controller.get().findViewById(R.id.ll_choose_oil), 0, 1);
        assertEquals("汽油  95#", text(controller.get(), R.id.chooseOil));

        controller.get().findViewById(R.id.tv_chooseGasStation).performClick();
        // The chooser's intent is fed back through newIntent rather than as a result, and the
        // chosen name then shows on the same screen.
        controller.newIntent(chooseStation(backend, shadowOf(controller.get()).getNextStartedActivityForResult().intent));
        assertEquals("中石油莱山加油站", text(controller.get(), R.id.tv_chooseGasStation));

        apply("300");
        waitFor(controller.get()::isFinishing);
        // The granted code's id is stored as both appoint_id and no_pay_appoint_id.
        String id = PrefUtils.getString(app, "appoint_id", "");
        assertEquals(id, PrefUtils.getString(app, "no_pay_appoint_id", ""));
        started(StationCodeActivity.class);
        JSONObject code = backend.area(Refuel.class).openCode("jy1001");
        assertEquals(id + " 汽油95# 鲁FA6789 300", code.getString("id") + " " + code.getString("oid_category_name")
                + code.getString("oid_model_name") + " " + code.getString("vehcile") + " " + code.getString("amount"));
        // The 300 is held from the manager account gl1001: 2000.00 minus 300 leaves 1700.00.
        assertEquals("1700.00", backend.store.accounts.get("gl1001").getString("money"));
        assertTrue(backend.calls("app_appoint_msg") > 0);
    }

    @Test
    public void checksInTheirOrderAndAddingTheFirstVehicle() throws Exception {
        login(PHONE, PASSWORD);
        PrefUtils.putString(app, "stationAccount", "jy2001");
        // jy2001 belongs to gl2001's fleet, which has no car yet; gl2001 is bound as the manager.
        PrefUtils.putString(app, "manageAccount", "gl2001");
        backend.store.bound(backend.store.users.get("1001"), "1").put("gl2001");
        backend.area(Manager.class).cars("gl2001").clear();
        controller = open(backend);
        // With no car in the fleet the plate check fails first, even though a valid amount of 1000
        // is given.
        assertEquals("车牌号不能为空", apply("1000"));
        controller.get().findViewById(R.id.ll_choose_car).performClick();
        assertTrue(dialogTexts().contains("暂无可用车辆,去添加车辆?"));
        clickInDialog("现在就去");
        Intent add = started(AddCarActivity.class);
        AddCarActivity form = Robolectric.buildActivity(AddCarActivity.class, add).setup().get();
        settle();
        pickInPopup(form.findViewById(R.id.province), "鲁");
        pickInPopup(form.findViewById(R.id.city), "F");
        ((EditText) form.findViewById(R.id.number)).setText("99999");
        ((EditText) form.findViewById(R.id.money)).setText("0");
        form.findViewById(R.id.submit).performClick();
        waitFor(form::isFinishing);
        // The result is delivered by hand with request code 1 after the form finishes, and the
        // screen then shows the new plate.
        shadowOf(controller.get()).receiveResult(add, 1, new Intent());
        waitFor(() -> text(controller.get(), R.id.chooseCar).equals("鲁F99999"));
        // An empty amount and one with a leading zero, 050, get different messages, and neither
        // reaches app_apply_for_refueling.
        assertEquals("请输入加油金额", apply(""));
        assertEquals("请输入正确的加油金额", apply("050"));
        assertEquals(0, backend.calls("app_apply_for_refueling"));
        pickOptions(controller.get().findViewById(R.id.ll_choose_car), 0);
        apply("300");
        JSONObject code = backend.area(Refuel.class).openCode("jy2001");
        // The new car was added with only a plate and a limit, and its code carries gasoline 92#
        // with that plate.
        assertEquals("汽油92# 鲁F99999", code.getString("oid_category_name") + code.getString("oid_model_name") + " " + code.getString("vehcile"));

        // A vehicle without its oil, and no oils to choose from.
        backend.area(Manager.class).cars("gl2001").set(0, new JSONObject("{id: 9, vehcile: '鲁F99999', oil_categ: 0, oil_model: 0, limit: '0'}"));
        // Replacing app_oil_model with empty lists leaves no oil to choose for a car whose oil is
        // 0. The plate check now passes and the oil check fails.
        backend.method("app_oil_model", request -> Backend.ok(new JSONObject("{oil_categ: [], model_data: []}")));
        controller = open(backend);
        assertEquals("油品标号不能为空", apply("1000"));
    }

    @Test
    public void tooLittleBalanceByAccountKind() throws Exception {
        login(PHONE, PASSWORD);
        controller = open(backend);
        // 3000 exceeds gl1001's 2000.00, so the balance dialog appears and the balance is left
        // untouched.
        apply("3000");
        assertTrue(dialogTexts().contains("余额不足，请联系账户管理员充值后进行加油"));
        assertEquals("2000.00", backend.store.accounts.get("gl1001").getString("money"));

        // The same shortfall gives a different dialog for each account kind. A company station
        // account is offered a recharge screen, and a station account equal to manageAccount is
        // pointed to the management centre URL.
        PrefUtils.putString(app, "stationAccount", "gl1001");
        PrefUtils.putBoolean(app, "isCompany", true);
        controller = open(backend);
        apply("3000");
        assertTrue(dialogTexts().contains("余额不足，是否立即去充值？"));
        clickInDialog("确定");
        started(PersonRechargeActivity.class);

        PrefUtils.putString(app, "stationAccount", "gl2001");
        PrefUtils.putString(app, "manageAccount", "gl2001");
        PrefUtils.putBoolean(app, "isCompany", false);
        controller = open(backend);
        apply("1000");
        assertTrue(dialogTexts().contains("余额不足，请通过电脑浏览器登陆加油管理中心进行充值。\n加油管理中心：" + Constants.managerUrl));

        // A replaced token makes the next open's requests stale, which reLogin is then left to
        // check.
        backend.store.users.get("1001").put("token", "elsewhere");
        open(backend);
        reLogin();
    }

    @Test
    public void anApplyThatCannotReachTheServerEndsItsProgress() throws Exception {
        login(PHONE, PASSWORD);
        controller = open(backend);
        // The server is stopped so the apply request cannot reach it. Resetting the toasts first
        // makes the single counted toast belong to this tap, and the progress dialog must be
        // closed by then.
        backend.stop();
        ShadowToast.reset();
        controller.get().findViewById(R.id.get).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aFirstOilCategoryWithoutModelsLeavesTheOilToChoose() throws Exception {
        login(PHONE, PASSWORD);
        // There are no vehicles, and the first category, gasoline, has no models, so the oil field
        // stays empty instead of taking a model.
        backend.method("app_get_vehcile_list", request -> Backend.ok(new JSONArray()));
        backend.method("app_oil_model", request -> Backend.ok(new JSONObject(
                "{oil_categ: [{id: 1, name: '汽油'}, {id: 2, name: '柴油'}], model_data: [{id: 21, name: '0#', category_id: [2]}]}")));
        controller = open(backend);
        assertEquals("", text(controller.get(), R.id.chooseOil));
        // Diesel 0# can be picked. Picking category 0 and model 0 afterwards keeps diesel 0#,
        // because gasoline has no model to take.
        pickOptions(controller.get().findViewById(R.id.ll_choose_oil), 1, 0);
        assertEquals("柴油  0#", text(controller.get(), R.id.chooseOil));
        pickOptions(controller.get().findViewById(R.id.ll_choose_oil), 0, 0);
        assertEquals("柴油  0#", text(controller.get(), R.id.chooseOil));
    }
}
