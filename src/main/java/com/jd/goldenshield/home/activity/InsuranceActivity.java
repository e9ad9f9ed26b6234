/*
 * Shows the vehicle discount package page, a fixed layout whose only runtime change is setting the
 * title text.
 */
package com.jd.goldenshield.home.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;

public class InsuranceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("车辆优惠套餐");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_insurance;
    }

}
