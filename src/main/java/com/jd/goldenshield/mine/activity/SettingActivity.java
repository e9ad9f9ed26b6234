/*
 * Settings screen with links to the help and about pages and an exit button that logs the user
 * out. All three views route their clicks to the activity's onClick, registered in initEvent.
 * Logging out calls app_logout for the inherited uid. On any reply that parses, it clears the
 * Constants.SHILED preferences and the stored account values, opens the login screen, and finishes
 * both MainActivity's activity and this one. A network failure or an unparsable reply leaves the
 * user logged in with no message.
 */
package com.jd.goldenshield.mine.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.goldenshield.LoginActivity;
import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
    private LinearLayout llHelp;
    private LinearLayout llAbout;
    private Button btnExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }


    private void initEvent() {
        llHelp.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        btnExit.setOnClickListener(this);
    }

    private void initView() {
        llHelp = (LinearLayout) findViewById(R.id.ll_setting_help);
        llAbout = (LinearLayout) findViewById(R.id.ll_setting_about);
        // The exit button reuses the btn_next id from the layout and is relabelled 退出 below.
        btnExit = (Button) findViewById(R.id.btn_next);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("设置");
        btnExit.setText("退出");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_setting_help:
                startActivity(new Intent(this, OpinionActivity.class));
                break;
            case R.id.ll_setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btn_next:
                logout();
                break;
        }
    }

    private void logout() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_logout");
        map.put("method_type", "get");
        map.put("uid", uid);
        String url = GetUrl.getUrl(map, this);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String json = info.result;
                try {
                    JSONObject obj = new JSONObject(json);
                    // code is read but never compared, so any reply with a numeric code logs out.
                    // A missing code throws and skips the logout.
                    int code = obj.getInt("code");
                    SharedPreferences sp = getSharedPreferences(Constants.SHILED, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // commit writes synchronously, so the cleared preferences are saved before the
                    // login screen starts.
                    editor.clear().commit();
                    // 退出登录
                    PrefUtils.putString(SettingActivity.this, "stationAccount", "");
                    PrefUtils.putString(SettingActivity.this,"manageAccount","");
                    PrefUtils.putString(SettingActivity.this,"appoint_id" ,"");
                    startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                    // MainActivity.context is a static activity reference. Finishing it along with
                    // this activity leaves the login screen as the visible screen.
                    MainActivity.context.finish();

                    finish();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }
        });
    }



}
