/*
 * Shows a recharge form that switches between a personal and a company variant, where the company
 * variant adds a section that is shown or hidden. The activity is the click listener for all four
 * controls, so every tap goes through onClick. There it either opens another screen or toggles the
 * company section. The starting variant is read once in onCreate from the launching intent's
 * "type" extra.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;

/**
 * 充值界面 [个人充值和企业充值]
 */
public class CompanyRechargeActivity extends BaseActivity {

    private Button next;
    private Button inner;
    private LinearLayout ll_person;
    private LinearLayout ll_company;
    private RadioButton rb_company;
    private RadioButton rb_person;
    private LinearLayout father;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        next = (Button) findViewById(R.id.next);
        inner = (Button) findViewById(R.id.inner);
        ll_person = (LinearLayout) findViewById(R.id.ll_person);
        ll_company = (LinearLayout) findViewById(R.id.ll_company);
        father = (LinearLayout) findViewById(R.id.father);
        rb_company = (RadioButton) findViewById(R.id.rb_company);
        rb_person = (RadioButton) findViewById(R.id.rb_person);

        next.setOnClickListener(this);
        inner.setOnClickListener(this);
        rb_company.setOnClickListener(this);
        rb_person.setOnClickListener(this);

        // A type of 1 selects the company form. A value of 0, a missing extra, or any other number
        // falls back to the personal form, with the company section removed from layout.
        int type = getIntent().getIntExtra("type",0);
        if(type==1){
            rb_company.setChecked(true);
            ll_company.setVisibility(View.VISIBLE);
        }else{
            rb_person.setChecked(true);
            ll_company.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_company_recharge;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Opens the success screen directly, without reading or checking anything on the form.
            case R.id.next:  //下一步
                Intent intent = new Intent(this,RechargeSuccessActivity.class);
                startActivity(intent);
                break;
            case R.id.inner:
                Intent intent2 = new Intent(this,ManagerCenterActivity.class);
                startActivity(intent2);
                break;
            case R.id.rb_company:
                ll_company.setVisibility(View.VISIBLE);
                // Asks the parent container for a new measure and layout pass after the section's
                // visibility changes, so the remaining rows reflow.
                father.requestLayout();
                break;
            case R.id.rb_person:
                ll_company.setVisibility(View.GONE);
                father.requestLayout();
                break;
        }

    }
}
