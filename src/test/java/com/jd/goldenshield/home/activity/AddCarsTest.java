package com.jd.goldenshield.home.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jd.goldenshield.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The fleet's cars: list, add (province popup, oil picker, limit), edit, delete, and their checks. */
public class AddCarsTest extends ManagerTestBase {
    private AddCars2Activity list;
    private ListView lv;
    private ShadowActivity.IntentForResult started;

    /** The oil list belongs to another part of the backend; this answer stands in for it here. */
    @Before
    public void oils() {
        backend.method("app_oil_model", request -> Backend.ok(new JSONObject("{oil_categ: [{id: 1, name: '汽油'},"
                + " {id: 2, name: '柴油'}], model_data: [{id: 1, name: '92#', category_id: [1]},"
                + " {id: 2, name: '95#', category_id: [1]}, {id: 4, name: '0#', category_id: [2]}]}")));
    }

    private void openList() throws Exception {
        ManagerCenterActivity centre = openCentre();
        centre.findViewById(R.id.add_car).performClick();
        list = next(AddCars2Activity.class);
        lv = (ListView) list.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", texts(row(i)).subList(0, 3)));
        }
        return rows;
    }

    private View row(int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    private AddCarActivity openForm(View opener) throws Exception {
        opener.performClick();
        started = shadowOf(list).getNextStartedActivityForResult();
        AddCarActivity form = Robolectric.buildActivity(AddCarActivity.class, started.intent).setup().get();
        settle();
        return form;
    }

    /** Taps the cell with the text in the popup that the tapped field opens. */
    private static void pick(AddCarActivity form, int field, String text) {
        form.findViewById(field).performClick();
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gv_popup);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i).equals(text)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
    }

    /** Turns the picker's two columns to the positions and confirms. */
    private static void pickOil(AddCarActivity form, int category, int model) {
        form.findViewById(R.id.ll_choose_oil).performClick();
        List<NumberPicker> columns = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), columns);
        columns.get(0).setValue(category);
        columns.get(1).setValue(model);
        clickInDialog("确定");
    }

    private static void collect(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    private static void type(AddCarActivity form, String number, String limit) {
        ((EditText) form.findViewById(R.id.number)).setText(number);
        ((EditText) form.findViewById(R.id.money)).setText(limit);
    }

    /** Submits; when the form closes, hands its result to the list as the system would. */
    private void submit(AddCarActivity form) throws Exception {
        form.findViewById(R.id.submit).performClick();
        settle();
        if (form.isFinishing()) {
            shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        }
    }

    @Test
    public void managerAddsEditsAndDeletesCars() throws Exception {
        openList();
        assertEquals(Arrays.asList("鲁F12345 92#  汽油 ≤500元", "鲁FA6789 0#  柴油 ≤00元"), rows());
        AddCarActivity form = openForm(list.findViewById(R.id.rl_add));
        assertEquals("新增车辆", text(form, R.id.title));
        pick(form, R.id.province, "京");
        pick(form, R.id.city, "B");
        pickOil(form, 1, 0);
        assertEquals("   柴油  0#", text(form, R.id.chooseOil));
        type(form, "c1234", "300");
        assertEquals("C1234", text(form, R.id.number));
        submit(form);
        assertEquals("添加成功", toast());
        waitFor(() -> rows().size() == 3);
        assertEquals("京BC1234 0#  柴油 ≤300元", rows().get(2));
        form = openForm(row(2).findViewById(R.id.ll_write));
        assertEquals("修改车辆", text(form, R.id.title));
        assertEquals(Arrays.asList("京", "B", "C1234", "300"), Arrays.asList(text(form, R.id.province),
                text(form, R.id.city), text(form, R.id.number), text(form, R.id.money)));
        pickOil(form, 0, 1);
        type(form, "C1235", "250");
        submit(form);
        assertEquals("修改成功", toast());
        waitFor(() -> rows().get(2).equals("京BC1235 95#  汽油 ≤250元"));
        row(0).findViewById(R.id.ll_del).performClick();
        waitFor(() -> rows().size() == 2);
        assertEquals("删除成功", toast());
        assertEquals(2, backend.area(backend.Manager.class).cars("gl1001").size());
    }

    @Test
    public void formChecksInOrderAndServerRefusals() throws Exception {
        openList();
        AddCarActivity form = openForm(list.findViewById(R.id.rl_add));
        type(form, "", "");
        submit(form);
        assertEquals("车牌号不能为空", toast());
        type(form, "12", "");
        submit(form);
        assertEquals("请输入正确的车牌号", toast());
        type(form, "F12345", "");
        submit(form);
        assertEquals("请输入金额", toast());
        // 鲁F12345 is already in the fleet.
        pick(form, R.id.province, "鲁");
        pick(form, R.id.city, "F");
        type(form, "12345", "100");
        submit(form);
        assertEquals("该车辆已存在", toast());
        assertFalse(form.isFinishing());
        // Without the oil list nothing is preselected, and the server asks for the oil.
        backend.method("app_oil_model", request -> Backend.ok(new JSONObject("{oil_categ: [], model_data: []}")));
        form = openForm(list.findViewById(R.id.rl_add));
        type(form, "Q8888", "100");
        submit(form);
        assertEquals("请选择油品", toast());
        // Logged in elsewhere: deleting opens the token dialog and keeps the row.
        backend.store.users.get("1001").put("token", "elsewhere");
        row(0).findViewById(R.id.ll_del).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("登录已失效，请重新登录"));
        clickInDialog("重新登录");
        assertEquals(2, rows().size());
    }
}
