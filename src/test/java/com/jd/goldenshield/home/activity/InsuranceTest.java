/*
 * Drives the car-insurance screens against the test backend and checks what each screen shows and
 * what the backend receives. The first test goes from the offers grid to the package page, then
 * into an application form filled from a saved vehicle, and reads back the stored application. The
 * second checks the order of the form's refusals: local field checks first, then the server's rule
 * against a second application for the same plate. The third makes the backend refuse with another
 * code and checks that the form can be sent again. The helper filled builds a new form activity
 * for each submission, so no state carries over from an earlier one.
 */
package com.jd.goldenshield.home.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.view.BetterSpinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Car insurance: the offers, the package page, and an application for a saved vehicle. */
public class InsuranceTest extends AppTestBase {

    @Test
    public void applyForInsuranceWithASavedVehicle() throws Exception {
        login(PHONE, PASSWORD);
        // The saved vehicle is what the form's vehicle dialog offers later, and its plate and VIN
        // are what the final assertions compare against.
        saveVehicle("鲁F12345", "LSVAB2180E2112233");
        AutoInsuranceActivity offers = Robolectric.buildActivity(AutoInsuranceActivity.class).setup().get();
        assertTrue(texts(offers.findViewById(R.id.gd_insurance)).contains("太平洋保险"));
        // The package row starts InsuranceActivity, and the offers screen stays open for the grid
        // click that follows.
        offers.findViewById(R.id.ll_insurance).performClick();
        assertEquals("车辆优惠套餐", text(next(InsuranceActivity.class), R.id.tv_title));
        ((GridView) offers.findViewById(R.id.gd_insurance)).performItemClick(null, 1, 1);

        // Clicking grid position 1 starts the application form, whose vehicle-type spinner starts
        // on the type shown next.
        InsuranceDetailActivity form = next(InsuranceDetailActivity.class);
        assertEquals("小型汽车", text(form, R.id.spinner_auto));
        // Choosing the first dialog row copies the saved vehicle into the form, which is why the
        // VIN field holds the saved VIN right after.
        tapDialogRow(0);
        assertEquals("LSVAB2180E2112233", text(form, R.id.et_auto_identification_number));
        ((EditText) form.findViewById(R.id.et_insurance_name)).setText("张师傅");
        ((EditText) form.findViewById(R.id.et_insurance_phone)).setText(PHONE);
        ((Switch) form.findViewById(R.id.switch_strong)).setChecked(true);
        pick((BetterSpinner) form.findViewById(R.id.spinner_insurance), "5万");
        form.findViewById(R.id.btn_next).performClick();
        // Submission is asynchronous, so the test waits for the success toast before it checks
        // that the form closed itself.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
        JSONObject sent = backend.area(Services.class).insurances.get(0);
        // The switch turned on is sent as "1", the glass option left alone as "0", and the spinner
        // choice as its text; joining them with spaces compares all four fields in one assertion.
        assertEquals("鲁F12345 1 0 5万", sent.getString("plate_number") + " " + sent.getString("strong") + " "
                + sent.getString("glass") + " " + sent.getString("liability_insurance"));
    }

    @Test
    public void applicationChecksItsFieldsThenTheServerItsRules() throws Exception {
        login(PHONE, PASSWORD);
        InsuranceDetailActivity form = Robolectric.buildActivity(InsuranceDetailActivity.class).setup().get();
        View submit = form.findViewById(R.id.btn_next);
        // The expected toasts fix the order of the checks: required fields first, then the plate
        // format, then the phone format, and only then the server.
        InspectionBookingTest.toast(submit, "必填内容不能为空");
        ((EditText) form.findViewById(R.id.et_auto_number)).setText("F12345");
        ((EditText) form.findViewById(R.id.et_auto_identification_number)).setText("LSVAB2180E2112233");
        ((EditText) form.findViewById(R.id.et_insurance_name)).setText("张师傅");
        ((EditText) form.findViewById(R.id.et_insurance_phone)).setText("0535-1234");
        // No province chosen yet: the plate is the number alone.
        InspectionBookingTest.toast(submit, "车牌号格式错误");
        // With a province chosen the plate is well formed, so the next refusal moves on to the
        // phone number.
        pickInPopup(form.findViewById(R.id.tv_auto_province), "鲁");
        InspectionBookingTest.toast(submit, "手机号格式错误");
        // A refused submission leaves the button clickable, so the user can correct the field and
        // send again.
        assertTrue(submit.isClickable());
        ((EditText) form.findViewById(R.id.et_insurance_phone)).setText(PHONE);
        InspectionBookingTest.toast(submit, "上传成功");

        // The same plate typed in lower case is refused by the server as already applied for, and
        // the count of one shows that no second application was stored.
        form = filled("f12345");
        InspectionBookingTest.toast(form.findViewById(R.id.btn_next), "该车辆已提交投保申请，请等待客服联系");
        assertEquals(1, backend.area(Services.class).insurances.size());
    }

    @Test
    public void anotherRefusalEndsTheLoadingAndTheFormCanBeSentAgain() throws Exception {
        login(PHONE, PASSWORD);
        // The backend method is replaced so that every application gets a 401 reply, and the form
        // shows that reply's data text as the toast.
        backend.method("app_auto_insurance", request -> new JSONObject("{code: 401, data: '登录已过期'}"));
        InsuranceDetailActivity form = filled("F12345");
        InspectionBookingTest.toast(form.findViewById(R.id.btn_next), "登录已过期");
        // The loading dialog is closed and the button can be clicked again, so the refusal does
        // not leave the form stuck.
        assertFalse(dialog().isShowing());
        assertTrue(form.findViewById(R.id.btn_next).isClickable());
    }

    /** A new form filled for 鲁 and the number, with the driver's details. */
    private static InsuranceDetailActivity filled(String number) {
        // The province is set directly on its TextView rather than through the popup, which gives
        // the same plate as choosing it.
        InsuranceDetailActivity form = Robolectric.buildActivity(InsuranceDetailActivity.class).setup().get();
        ((TextView) form.findViewById(R.id.tv_auto_province)).setText("鲁");
        ((EditText) form.findViewById(R.id.et_auto_number)).setText(number);
        ((EditText) form.findViewById(R.id.et_auto_identification_number)).setText("LSVAB2180E2112233");
        ((EditText) form.findViewById(R.id.et_insurance_name)).setText("张师傅");
        ((EditText) form.findViewById(R.id.et_insurance_phone)).setText(PHONE);
        return form;
    }
}
