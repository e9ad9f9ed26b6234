/*
 * Shows the installed version name under a fixed label, with a menu button whose click goes to the
 * inherited onClick.
 */
package com.jd.goldenshield.mine.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.utils.SystemUtils;

public class AboutActivity extends BaseActivity {
    private TextView mVersion;
    private ImageView btn_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();

    }


    @Override
    protected int getLayoutResId() {
        return R.layout.about_activity;
    }

    public void initView() {
        mVersion = (TextView) findViewById(R.id.tv_version);
        btn_menu= (ImageView) findViewById(R.id.btn_menu);
        // This class does not override onClick, so the click is handled entirely by BaseActivity.
        btn_menu.setOnClickListener(this);
    }

    public void initData() {
        try {
            // If SystemUtils throws NameNotFoundException, the version label keeps its text from
            // the layout.
            mVersion.setText("版本：" + SystemUtils.getVersionName(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


}
