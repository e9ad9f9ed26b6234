/*
 * Drives a management account's car-fleet screens under Robolectric. The list activity opens the
 * form activity for a result; the tests fill the form, submit it, hand a finishing form's result
 * back to the list, then read the list's rows and the backend's stored cars. The shared fields
 * list and started must be set in order: a test opens the list first, and each openForm records
 * the start request that the next submit hands its result back against. The tests cover a full
 * add, edit and delete round, the form's checks in the order they fire, server refusals, a session
 * replaced elsewhere, and every request made while the backend is stopped.
 */
package com.jd.goldenshield.home.activity;

import android.view.View;
import android.widget.EditText;

import com.jd.goldenshield.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The fleet's cars: list, add (province popup, oil picker, limit), edit, delete, and their checks. */
public class AddCarsTest extends ManagerTestBase {
    /**
     * The list screen under test; every helper reads it, so each test must assign it before
     * calling them.
     */
    private AddCars2Activity list;
    /**
     * The start request of the form opened last; submit returns the form's result against it, so
     * submitting an older form after a newer one was opened would hand back against the wrong
     * request.
     */
    private ShadowActivity.IntentForResult started;

    /** Each row's plate, oil and limit. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            // Only a row's first three texts are joined, so any further texts in the row stay out
            // of the comparison.
            rows.add(String.join(" ", texts(row(list, i)).subList(0, 3)));
        }
        return rows;
    }

    private AddCarActivity openForm(View opener) throws Exception {
        opener.performClick();
        started = shadowOf(list).getNextStartedActivityForResult();
        // The click only records a start request; the form is built here from that request's
        // intent, so whether it shows an add or an edit title and fields depends on what the list
        // put into the intent.
        AddCarActivity form = Robolectric.buildActivity(AddCarActivity.class, started.intent).setup().get();
        settle();
        return form;
    }

    /** Types plate number and limit and submits; a closing form's result goes to the list. */
    private void submit(AddCarActivity form, String number, String limit) throws Exception {
        ((EditText) form.findViewById(R.id.number)).setText(number);
        ((EditText) form.findViewById(R.id.money)).setText(limit);
        form.findViewById(R.id.submit).performClick();
        settle();
        // A form that fails a check stays open and hands nothing back; only a finishing form's
        // result reaches the list, which is why the test waits for the rows to change rather than
        // asserting at once.
        if (form.isFinishing()) {
            handBack(list, started, form);
        }
    }

    /** Lets the failed request answer; then its progress is closed and the user is told (the toast is cleared). */
    static void failed() throws Exception {
        settle();
        assertFalse(dialog().isShowing());
        assertEquals("连接服务器失败", toast());
        // Clearing the toast keeps the next failed() from passing on the message this one already
        // saw.
        ShadowToast.reset();
    }

    @Test
    public void managerAddsEditsAndDeletesCars() throws Exception {
        list = openList(R.id.add_car, AddCars2Activity.class);
        assertEquals(Arrays.asList("鲁F12345 92#  汽油 ≤500元", "鲁FA6789 0#  柴油 ≤00元"), rows());
        AddCarActivity form = openForm(list.findViewById(R.id.rl_add));
        assertEquals("新增车辆", text(form, R.id.title));
        pickInPopup(form.findViewById(R.id.province), "京");
        pickInPopup(form.findViewById(R.id.city), "B");
        // Option (1, 0) is the second category with its first oil, which the next line reads back
        // as diesel 0#.
        pickOptions(form.findViewById(R.id.ll_choose_oil), 1, 0);
        assertEquals("   柴油  0#", text(form, R.id.chooseOil));
        // The lower-case plate ends up in the row as "京BC1234": province and city prefix it and
        // the letters come out upper-case.
        submit(form, "c1234", "300");
        assertEquals("添加成功", toast());
        waitFor(() -> rows().size() == 3);
        assertEquals("京BC1234 0#  柴油 ≤300元", rows().get(2));
        // Editing the new third row reopens the form with the plate split back into province, city
        // and number, and the limit filled in.
        form = openForm(row(list, 2).findViewById(R.id.ll_write));
        assertEquals("修改车辆", text(form, R.id.title));
        assertEquals(Arrays.asList("京", "B", "C1234", "300"), Arrays.asList(text(form, R.id.province),
                text(form, R.id.city), text(form, R.id.number), text(form, R.id.money)));
        // Option (0, 1) is the first category with its second oil, which the edited row shows as
        // 95# petrol.
        pickOptions(form.findViewById(R.id.ll_choose_oil), 0, 1);
        submit(form, "C1235", "250");
        assertEquals("修改成功", toast());
        waitFor(() -> rows().get(2).equals("京BC1235 95#  汽油 ≤250元"));
        row(list, 0).findViewById(R.id.ll_del).performClick();
        waitFor(() -> rows().size() == 2);
        assertEquals("删除成功", toast());
        // Checks the store as well as the screen: after deleting row 0, account gl1001 keeps two
        // cars.
        assertEquals(2, backend.area(Manager.class).cars("gl1001").size());
    }

    @Test
    public void formChecksInOrderAndServerRefusals() throws Exception {
        list = openList(R.id.add_car, AddCars2Activity.class);
        AddCarActivity form = openForm(list.findViewById(R.id.rl_add));
        // Each try fixes the previous failure, so the messages reveal the check order: empty
        // plate, then a plate too short ("12"), then a missing limit once "F12345" passes.
        String[][] tries = {{"", ""}, {"12", ""}, {"F12345", ""}};
        String[] messages = {"车牌号不能为空", "请输入正确的车牌号", "请输入金额"};
        for (int i = 0; i < tries.length; i++) {
            submit(form, tries[i][0], tries[i][1]);
            assertEquals(messages[i], toast());
        }
        // Without the oil list nothing is preselected; the server asks for the oil, the form stays.
        backend.method("app_oil_model", request -> Backend.ok(new JSONObject("{oil_categ: [], model_data: []}")));
        form = openForm(list.findViewById(R.id.rl_add));
        submit(form, "Q8888", "100");
        assertEquals("请选择油品", toast());
        assertFalse(form.isFinishing());
        // Logged in elsewhere: deleting leads to the login screen and keeps the row.
        backend.store.users.get("1001").put("token", "elsewhere");
        row(list, 0).findViewById(R.id.ll_del).performClick();
        reLogin();
        assertEquals(2, count(list));
    }

    @Test
    public void refusalsAndFailuresCloseTheProgressAndAnOillessCategoryIsNotPicked() throws Exception {
        list = openList(R.id.add_car, AddCars2Activity.class);
        AddCarActivity edit = openForm(row(list, 0).findViewById(R.id.ll_write));
        // "A6789" under the same province and city matches the second seeded car, so the server
        // refuses it as a duplicate, and the progress dialog must still be closed.
        submit(edit, "A6789", "300");
        assertEquals("该车辆已存在", toast());
        assertFalse(dialog().isShowing());
        // A category without oils is not taken; the first oil stays chosen.
        backend.method("app_oil_model", request -> Backend.ok(new JSONObject(
                "{oil_categ: [{id: 1, name: 汽油}, {id: 3, name: 天然气}], model_data: [{id: 11, name: '92#', category_id: [1]}]}")));
        AddCarActivity add = openForm(list.findViewById(R.id.rl_add));
        pickOptions(add.findViewById(R.id.ll_choose_oil), 1, 0);
        assertEquals("   汽油  92#", text(add, R.id.chooseOil));
        // With the backend stopped, each of the four failed() calls covers one request path:
        // adding, editing, deleting, and a freshly opened list loading its cars.
        backend.stop();
        submit(add, "Q8888", "100");
        failed();
        submit(edit, "A6788", "300");
        failed();
        row(list, 0).findViewById(R.id.ll_del).performClick();
        failed();
        Robolectric.buildActivity(AddCars2Activity.class).setup();
        failed();
    }
}
