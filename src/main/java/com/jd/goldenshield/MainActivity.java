/*
 * Hosts four bottom tabs. It builds one pager per tab and initializes them all up front. When the
 * RadioGroup selection changes, it swaps the selected pager's root view into a FrameLayout. The
 * order of the pagers list must match the order of the buttons inside the group, because the
 * checked button's child index picks the pager. The activity also toasts a returned scan result
 * and stops each pager's location client on destroy.
 */
package com.jd.goldenshield;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.base.BasePager;
import com.jd.goldenshield.base.impl.ActivityPager;
import com.jd.goldenshield.base.impl.HomePager;
import com.jd.goldenshield.base.impl.MineCenterPager;
import com.jd.goldenshield.base.impl.OneKeyServicePager;
import com.jd.goldenshield.utils.DialogUtil;

import java.util.ArrayList;

/**
 * @类名: MainActivity
 * @包名: com.jd.goldenshield
 * @描述: 主界面：首页、活动、客服、我的四个页面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set to this instance in onCreate and never cleared in this class.
     */
    public static Activity context;
    private FrameLayout flMain;
    private ArrayList<BasePager> pagers = new ArrayList<BasePager>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // 主界面没有返回按钮
        findViewById(R.id.btn_menu).setVisibility(View.GONE);
        flMain = (FrameLayout) findViewById(R.id.fl_main);
        pagers.add(new HomePager(this));
        pagers.add(new ActivityPager(this));
        pagers.add(new OneKeyServicePager(this));
        pagers.add(new MineCenterPager(this));
        // Every pager's data is initialized when the activity is created, not lazily on first
        // selection.
        for (BasePager pager : pagers) {
            pager.initData();
        }
        RadioGroup rgTabs = (RadioGroup) findViewById(R.id.rg_tabs);
        rgTabs.setOnCheckedChangeListener(this);
        // check is called after the listener is attached, so a selection change here runs
        // onCheckedChanged and puts the home pager on screen.
        rgTabs.check(R.id.rb_home);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked id to its position among the group's children. For example, the third
        // radio button gives index 2, which selects OneKeyServicePager. Any other child views in
        // the group would shift this index.
        int index = group.indexOfChild(group.findViewById(checkedId));
        // Clearing first keeps exactly one pager's view in the frame.
        flMain.removeAllViews();
        flMain.addView(pagers.get(index).mRootView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码的结果
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            DialogUtil.showShortToast(this, data.getStringExtra("result_string"));
        }
    }

    @Override
    protected void onDestroy() {
        // Each pager's location client is stopped before the activity goes away, so location
        // updates do not continue after the screen is gone.
        for (BasePager pager : pagers) {
            pager.mLocationClient.stop();
        }
        super.onDestroy();
    }
}
