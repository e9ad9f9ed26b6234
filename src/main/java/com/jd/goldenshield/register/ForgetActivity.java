/*
 * Runs the password-recovery flow. It inflates a layout that has a title bar and a fragment
 * container, makes the back button close the screen, and puts the phone-entry fragment into the
 * container. Each later step swaps itself into that same container.
 */
package com.jd.goldenshield.register;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.jd.goldenshield.R;

/**
 * 找回密码activity
 */

public class ForgetActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout_include);
        initView();
        initFragment();
    }

    private void initView() {
        //设置返回监听
        ImageView ivBack = (ImageView) findViewById(R.id.btn_menu);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        // No back-stack entry is added, so the only way out of the flow is to finish this
        // activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,new ForgetPhoneFragment()).commit();
    }
}
