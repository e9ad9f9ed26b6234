/*
 * Final screen of the card application. It shows the order number and plate number stored in the
 * card_id preference file and closes when the finish button is tapped.
 */
package com.jd.goldenshield.apply.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;

/**
 * Description: 申请完成界面，显示订单号和车牌号
 */
public class ApplyPayFinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to empty text, so the screen still opens when nothing was stored.
        SharedPreferences sp = getSharedPreferences("card_id", Context.MODE_PRIVATE);
        TextView tvOrder = (TextView) findViewById(R.id.tv_finish_order_number);
        tvOrder.setText(sp.getString("order_number", ""));
        TextView tvAuto = (TextView) findViewById(R.id.tv_finish_auto_num);
        tvAuto.setText(sp.getString("autoNum", ""));
        Button btnFinish = (Button) findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pager_apply_pay_finish;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. The finish button then closes this screen without starting
        // another.
        super.onClick(v);
        if (v.getId() == R.id.btn_finish) {
            finish();
        }
    }
}
