package com.jd.goldenshield.home.activity;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.db.DatabaseHelper;
import com.jd.goldenshield.view.BetterSpinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Car insurance: the offers, the package page, and an application for a saved vehicle. */
public class InsuranceTest extends AppTestBase {

    @Test
    public void applyForInsuranceWithASavedVehicle() throws Exception {
        login(PHONE, PASSWORD);
        DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getAutoInfoBeanDao()
                .create(new AutoInfoBean("鲁F12345", "LSVAB2180E2112233"));
        AutoInsuranceActivity offers = Robolectric.buildActivity(AutoInsuranceActivity.class).setup().get();
        assertTrue(texts(offers.findViewById(R.id.gd_insurance)).contains("太平洋保险"));
        offers.findViewById(R.id.ll_insurance).performClick();
        assertEquals("车辆优惠套餐", ((TextView) next(InsuranceActivity.class).findViewById(R.id.tv_title)).getText().toString());
        ((GridView) offers.findViewById(R.id.gd_insurance)).performItemClick(null, 1, 1);

        InsuranceDetailActivity form = next(InsuranceDetailActivity.class);
        assertEquals("小型汽车", ((BetterSpinner) form.findViewById(R.id.spinner_auto)).getText().toString());
        ListView vehicles = InspectionBookingTest.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        vehicles.performItemClick(null, 0, 0);
        assertEquals("LSVAB2180E2112233", ((EditText) form.findViewById(R.id.et_auto_identification_number)).getText().toString());
        ((EditText) form.findViewById(R.id.et_insurance_name)).setText("张师傅");
        ((EditText) form.findViewById(R.id.et_insurance_phone)).setText(PHONE);
        ((Switch) form.findViewById(R.id.switch_strong)).setChecked(true);
        InspectionBookingTest.pick((BetterSpinner) form.findViewById(R.id.spinner_insurance), 1);
        form.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
        JSONObject sent = backend.area(Services.class).insurances.get(0);
        assertEquals("鲁F12345 1 0 5万", sent.getString("plate_number") + " " + sent.getString("strong") + " "
                + sent.getString("glass") + " " + sent.getString("liability_insurance"));
    }
}
