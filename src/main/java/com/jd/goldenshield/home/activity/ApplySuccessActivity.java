/*
 * Shows the type, name, account and password of a newly created manager account, taken from the
 * string extras that ApplyActivity puts on the intent. The inner button opens
 * ManagerCenterActivity and then clears the tracked activity stack, this screen included.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.utils.MyActivityManager;

/**
 * @describe 申请成功持卡界面
 */
public class ApplySuccessActivity extends BaseActivity {


    private Button inner;
    private TextView type, name, account, pwd;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_apply_success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tintManager.setStatusBarTintResource(R.color.white);
        inner = (Button) findViewById(R.id.inner);
        type = (TextView) findViewById(R.id.type);
        name = (TextView) findViewById(R.id.name);
        account = (TextView) findViewById(R.id.account);
        pwd = (TextView) findViewById(R.id.pwd);
        inner.setOnClickListener(this);
        Intent intent = getIntent();
        // A missing extra gives null from getStringExtra, and the TextView then shows empty text.
        if (intent != null) {
            type.setText(intent.getStringExtra("type"));
            name.setText(intent.getStringExtra("name"));
            account.setText(intent.getStringExtra("account"));
            pwd.setText(intent.getStringExtra("pwd"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_menu:
                finish();
                break;
            case R.id.inner:
                Intent intent = new Intent(ApplySuccessActivity.this,ManagerCenterActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                // ManagerCenterActivity in the task and brings it forward, instead of stacking
                // another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Pushed before popAllActivitys so this screen is included in the activities that
                // call clears.
                MyActivityManager.getInstance().pushActivity(this);
                MyActivityManager.getInstance().popAllActivitys();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
