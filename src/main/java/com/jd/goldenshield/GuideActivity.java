/*
 * Shows a one-time guide screen. Its start button records that the guide was seen, then opens
 * either the main or the login screen depending on network availability, and closes the guide.
 */
package com.jd.goldenshield;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jd.goldenshield.utils.PrefUtils;

/**
 * @类名: GuideActivity
 * @包名: com.jd.goldenshield
 * @描述: 引导界面，只在第一次启动时显示
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before leaving, so a later launch can skip the guide. The
                // key string must stay identical wherever it is read.
                PrefUtils.putBoolean(GuideActivity.this, "is_guide_show", true);
                // 与欢迎界面相同：有网络进入主界面，没有网络直接登录
                startActivity(new Intent(GuideActivity.this, SplashActivity.isNetworkAvailable(GuideActivity.this)
                        ? MainActivity.class : LoginActivity.class));
                // finish removes the guide from the back stack, so pressing Back on the next
                // screen does not return here.
                finish();
            }
        });
    }
}
