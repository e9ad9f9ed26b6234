/*
 * Implements the first-payment page. The user ticks exactly one of two payment options and the
 * agreement box, then proceeds to ApplyPayFinishActivity. The checkbox click handlers keep the two
 * options mutually exclusive, and the agreement text opens DealActivity showing the "service"
 * deal.
 */
package com.jd.goldenshield.apply.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.base.DealActivity;

/**
 * Description: 首次缴费界面
 */
public class ApplyPayActivity extends BaseActivity {


    private Button btnFinish;
    private CheckBox cb1, cb2;
    private RadioButton rb1;
    private CheckBox mBox1, mBox2;
    private CheckBox cbAgree;
    private TextView tvDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initEvent();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pager_apply_pay;
    }

    private void initView() {
        btnFinish = (Button) findViewById(R.id.btn_next);


        cb1 = (CheckBox) findViewById(R.id.checkBox1);
        cb2 = (CheckBox) findViewById(R.id.checkBox2);

        rb1 = (RadioButton) findViewById(R.id.radio_btn1);

        cbAgree = (CheckBox) findViewById(R.id.cb_agree);

        tvDeal = (TextView) findViewById(R.id.tv_deal);


    }

    private void initEvent() {
        btnFinish.setOnClickListener(this);
        cb1.setOnClickListener(this);
        cb2.setOnClickListener(this);
        tvDeal.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_deal:
                Intent intent = new Intent(ApplyPayActivity.this, DealActivity.class);
                intent.putExtra(DealActivity.DEAL, "service");
                startActivity(intent);
                break;
            case R.id.btn_next://页面跳转
                // Proceeds only when an option and the agreement are both ticked. Otherwise it
                // shows a toast and stays on this page.
                if ((cb1.isChecked() || cb2.isChecked()) && cbAgree.isChecked()) {
                    if (cb2.isChecked()) {
                        // Choosing the second option also checks rb1 just before leaving the page.
                        rb1.setChecked(true);
                    }

                    startActivity(new Intent(ApplyPayActivity.this, ApplyPayFinishActivity.class));
                } else {
                    Toast.makeText(ApplyPayActivity.this, "请选择", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.checkBox1:

                // The click listener runs after the box has toggled, so clearing the other box
                // leaves at most one option ticked. Unticking a box leaves both clear.
                cb2.setChecked(false);
                break;
            case R.id.checkBox2:

                cb1.setChecked(false);
                break;
        }
    }


}
