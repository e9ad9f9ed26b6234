/*
 * Shows one of two agreement texts, chosen by the deal extra: the service agreement when the extra
 * equals service, the register agreement otherwise.
 */
package com.jd.goldenshield.base;

import android.os.Bundle;
import android.widget.TextView;

import com.jd.goldenshield.R;

/**
 * 协议：注册协议（"register"）或鲁通卡服务协议（"service"）
 */
public class DealActivity extends BaseActivity {
    /**
     * Intent extra key that callers set to pick the agreement.
     */
    public static final String DEAL = "deal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling equals on the constant handles a missing extra: null compares false and falls
        // back to the register agreement.
        boolean service = "service".equals(getIntent().getStringExtra(DEAL));
        ((TextView) findViewById(R.id.tv_title)).setText(service ? R.string.deal_service_title : R.string.deal_register_title);
        ((TextView) findViewById(R.id.tv_deal)).setText(service ? R.string.deal_service : R.string.deal_register);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_deal;
    }
}
