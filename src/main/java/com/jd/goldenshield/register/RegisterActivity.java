/*
 * Hosts the registration flow and starts it by placing RegisterCodeFragment in the container; the
 * menu button closes the page.
 */
package com.jd.goldenshield.register;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jd.goldenshield.R;

/**
 * 注册activity：验证手机号，再设置密码
 */
public class RegisterActivity extends FragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout_include);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new RegisterCodeFragment()).commit();
    }

    /**
     * Every click closes the page, because btn_menu is the only view given this listener.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
