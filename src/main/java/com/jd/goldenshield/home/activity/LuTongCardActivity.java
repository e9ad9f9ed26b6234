/*
 * Presents the card's information screen: an image that can be opened full size, a consumption
 * query and a card application. Both actions read the "not_login" flag from the Constants.SHILED
 * preferences on every tap. A value of "true" sends the user to the not-logged-in handling, and
 * "false" opens the target activity. Any other stored value does nothing.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.apply.activity.ApplyAutoMsgActivity;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.global.Not;
import com.jd.goldenshield.view.PhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 鲁通卡基本信息活动
 *
 */

public class LuTongCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvQuery;
    private TextView tvApply;
    private TextView tvTitle;
    private PhotoView photo;
    private String ifLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE);
        // Read again on each tap (onClick), so a login made meanwhile is seen.
        ifLogin = preferences.getString("not_login", "true");
        Log.e("login", ifLogin);
        initView();
        initData();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_card;
    }

    private void initData() {
        tvQuery.setOnClickListener(this);
        tvApply.setOnClickListener(this);
        // Tapping the small image_view reveals the PhotoView, and tapping the photo hides it again
        // in initView's listener, which together make a show/hide preview.
        findViewById(R.id.image_view).setOnClickListener(this);
        tvTitle.setText("选择鲁通卡");
    }

    private void initView() {
        tvQuery = (TextView) findViewById(R.id.tv_consume_query);
        tvApply = (TextView) findViewById(R.id.tv_apply_card);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        photo = (PhotoView) findViewById(R.id.photo_view);
        //图片单击点事件
        photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                photo.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // BaseActivity also receives every click before the id-based routing below.
        super.onClick(v);
        ifLogin = getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE).getString("not_login", "true");
        switch (v.getId()) {
            case R.id.image_view:
                photo.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_consume_query:
                // Compared against exact strings, so only "true" and "false" lead anywhere.
                if (ifLogin.equals("true")) {
                    Not.NotLogin(this);
                } else if (ifLogin.equals("false")) {
                    Intent intentLuTong = new Intent(this, QueryCustomActivity.class);
                    startActivity(intentLuTong);
                }
                break;
            case R.id.tv_apply_card:
                if (ifLogin.equals("true")) {
                    Not.NotLogin(this);
                } else if (ifLogin.equals("false")) {
                    Intent intent = new Intent(this, ApplyAutoMsgActivity.class);
                    startActivity(intent);
                }
                break;
        }

    }
}
