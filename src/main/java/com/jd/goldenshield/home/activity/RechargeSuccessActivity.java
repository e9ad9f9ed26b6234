/*
 * Shows two buttons: "inner" opens ManagerCenterActivity, and "go" opens SqjyActivity with the
 * extra "from" set to 1.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;

public class RechargeSuccessActivity extends BaseActivity {

    private Button go;
    private Button inner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        go = (Button) findViewById(R.id.go);
        inner = (Button) findViewById(R.id.inner);
        // Passing this compiles only because BaseActivity implements View.OnClickListener; this
        // class declares no listener interface of its own.
        go.setOnClickListener(this);
        inner.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recharge_success;
    }


    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, before the id switch.
        super.onClick(v);
        switch (v.getId()){
            case R.id.inner:
                Intent intent = new Intent(this,ManagerCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.go:
                Intent intent2 = new Intent(this, SqjyActivity.class);
                intent2.putExtra("from", 1);
                startActivity(intent2);
                break;
        }
    }
}
