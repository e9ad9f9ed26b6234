/*
 * Shows an image that can be enlarged into a PhotoView and two entries. The refuel entry checks a
 * "not_login" preference, then either asks the user to log in or opens ZhbdActivity or
 * JyzxActivity, depending on whether a station account is stored. The top-up entry only shows a
 * toast. initView wires every listener.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.jd.goldenshield.LoginActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.PhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class RefuelActivity extends BaseActivity {


    private PhotoView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_refuel;
    }

    /**
     * The left button opens LoginActivity and finishes this screen; the right button only
     * dismisses the dialog.
     */
    public void NotLogin(){
        final NormalDialog dialog = new NormalDialog(RefuelActivity.this);
        dialog.content("您还未登录，是否登录？");
        dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
            @Override
            public void onBtnLeftClick() {
                Intent intent = new Intent(RefuelActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
            @Override
            public void onBtnRightClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private void initView() {
        ImageView mimageView = (ImageView) findViewById(R.id.refuel_image_view);
        mimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photo is assigned a few lines below, before any click can reach this listener.
                photo.setVisibility(View.VISIBLE);
            }
        });
        photo = (PhotoView)findViewById(R.id.refuel_photo_view);
        photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){

            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap anywhere on the enlarged photo hides it again.
                photo.setVisibility(View.GONE);
            }
        });
        LinearLayout llRefule = (LinearLayout) findViewById(R.id.ll_refuel);
        llRefule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key defaults to "true" and is treated as not logged in; any value
                // other than "true" or "false" does nothing.
                String ifLogin =  getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE).getString("not_login","true");
                if(ifLogin.equals("true")){
                    NotLogin();
                }else if(ifLogin.equals("false")){
                    // An empty or missing stationAccount opens ZhbdActivity; any stored account
                    // opens JyzxActivity.
                    Intent intent = new Intent(RefuelActivity.this, PrefUtils.getString(RefuelActivity.this, "stationAccount", "").equals("") ? ZhbdActivity.class : JyzxActivity.class);
                    startActivity(intent);
                }
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("爱车加油");
        LinearLayout llTopUp = (LinearLayout) findViewById(R.id.ll_top_up);
        llTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RefuelActivity.this, "服务尚未建立敬请期待", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
