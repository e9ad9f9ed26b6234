/*
 * Debit card variant of CreditCardActivity. It swaps in its own layout and replaces readCard so
 * that only the cardholder name is required. The phone check, upload and navigation are inherited
 * unchanged.
 */
package com.jd.goldenshield.apply.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.jd.goldenshield.R;

import java.util.HashMap;

/**
 * Description: 储蓄卡信息录入页面（持卡人姓名、银行预留手机号），提交方式与信用卡相同
 */
public class DebitCardActivity extends CreditCardActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.pager_apply_debit_card;
    }

    @Override
    protected HashMap<String, String> readCard() {
        String name = ((EditText) findViewById(R.id.et_debit_name)).getText().toString();
        // An empty name shows a toast and returns null, which makes the parent's onClick stop
        // before the phone check.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "必填内容不能为空", Toast.LENGTH_SHORT).show();
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        return map;
    }
}
