/*
 * Lets a signed-in user apply for a personal manager account and then binds the new account to the
 * user in two chained requests. onClick validates the name, phone and password before apply posts
 * the form. On a 200 reply, apply stores the returned account and password in acc and pwd, calls
 * binding, and opens ApplySuccessActivity with the returned details. binding posts with type 1
 * and, on success, saves acc as the manage account and calls bindStationAccount.
 * bindStationAccount posts again with mtype 0, but only when no station account is stored yet. acc
 * and pwd are shared state written by apply and read by both binding steps, so apply's reply must
 * arrive first.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.CheckUtils;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.MyActivityManager;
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
 * @describe 申请为管理员界面
 */
public class ApplyActivity extends BaseActivity {


    private RadioButton rb_person;
    private EditText etAcc, etPwd, et_referee;
    /**
     * Filled from the server's reply in apply, not from the form, and reused by binding and
     * bindStationAccount.
     */
    private String acc, pwd;
    private HttpUtils httpUtils;
    private Button next;
    private EditText name;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_apply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tintManager.setStatusBarTintResource(R.color.white);
        rb_person = (RadioButton) findViewById(R.id.rb_person);
        next = (Button) findViewById(R.id.next);
        etPwd = (EditText) findViewById(R.id.et_password);
        etAcc = (EditText) findViewById(R.id.et_account);
        et_referee = (EditText) findViewById(R.id.et_referee);
        name = (EditText) findViewById(R.id.name);
        next.setOnClickListener(this);
        rb_person.setChecked(true);
        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        SharedPreferences sp = getSharedPreferences(Constants.SHILED,
                Context.MODE_PRIVATE);
        // Prefills the name and phone from the Constants.SHILED preferences. Each falls back to
        // empty text when absent.
        String userName = sp.getString("userName", "");
        String phone = sp.getString("phone", "");
        name.setText(userName);
        etAcc.setText(phone);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_menu:
                finish();
                break;
            case R.id.next:
                // && stops at the first false result, so later checks are skipped, and apply runs
                // only when all three pass.
                if (CheckUtils.isNotNullRight(name, "请填写名称") && CheckUtils.isPhoneRight(etAcc) && CheckUtils.isPwdRight(etPwd))
                    apply();
                break;
        }
    }

    private void apply() {
        DialogUtil.showProgressDialog(this);
        GlobalApplication.getInstance().getUserBean();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("method_type", "get");
        map.put("uid", uid);
        // The type sent is always the personal value. rb_person is checked in onCreate and its
        // state is never read.
        map.put("type", "个人");
        map.put("account", etAcc.getText().toString());
        map.put("password", etPwd.getText().toString());
        map.put("referee", et_referee.getText().toString());
        map.put("method", "app_apply_manager");
        map.put("name", name.getText().toString());
        // Posted to GetUrl.API_URL with parameters built by GetUrl.getParams, not sent as a GET
        // URL.
        httpUtils.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, this), new RequestCallBack<String>() {


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        JSONObject dataObject = object.getJSONObject("data");
                        String name = dataObject.getString("name");
                        // acc and pwd come from the reply, so the binding calls use the server's
                        // values even if they differ from what was typed.
                        acc = dataObject.getString("account");
                        pwd = dataObject.getString("pwd");
                        String type = dataObject.getString("type");
                        DialogUtil.showShortToast(ApplyActivity.this, "申请成功");
                        // binding is started without waiting for it. Its toasts and preference
                        // writes can arrive after the app has moved on to ApplySuccessActivity.
                        binding();
                        Intent intent = new Intent(ApplyActivity.this, ApplySuccessActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("account", acc);
                        intent.putExtra("pwd", pwd);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        // This screen is pushed before popAllActivitys, so it is included with the
                        // rest of the tracked stack once the success screen has started.
                        MyActivityManager.getInstance().pushActivity(ApplyActivity.this);
                        MyActivityManager.getInstance().popAllActivitys();

                    } else if (object.getString("data").equals("Token 失效")) {
                        DialogUtil.noTokenDialog(ApplyActivity.this);
                    } else {
                        DialogUtil.showShortToast(ApplyActivity.this, object.getString("data"));
                    }
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The dialog is also closed on a parse failure, so a malformed reply does not
                    // leave the progress dialog showing.
                    DialogUtil.closeDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.closeDialog();
                DialogUtil.showShortToast(ApplyActivity.this, "连接服务器失败");
            }
        });

    }


    /**
     * Binds acc as a manage account with type 1. On success it writes "manageAccount" to
     * preferences, which is the value AddCarsActivity reads, updates the shared UserBean, and
     * chains to bindStationAccount. On any failure it only tells the user to bind manually.
     */
    private void binding() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("method_type", "get");
        map.put("type", "1");
        map.put("uid", uid);
        map.put("account", acc);
        map.put("password", pwd);
        map.put("method", "app_binding_account");
        httpUtils.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, this), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        DialogUtil.showShortToast(ApplyActivity.this, "绑定成功");
                        PrefUtils.putString(ApplyActivity.this, "manageAccount", acc);
                        GlobalApplication.getInstance().getUserBean().setManageAccount(acc);
                        bindStationAccount();
                    } else {
                        DialogUtil.showShortToast(ApplyActivity.this, "绑定管理号失败，请手动去绑定当前申请的管理号");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(ApplyActivity.this, "绑定管理号失败，请手动去绑定当前申请的管理号");
            }
        });
    }

    /**
     * Sends a second binding with mtype 0 only when the "stationAccount" preference is empty; if
     * one is already stored, nothing is sent. Unlike binding, it takes uid from the UserBean and
     * uses a new HttpUtils.
     */
    private void bindStationAccount() {
        String stationAcc = PrefUtils.getString(this, "stationAccount", "");
        if (stationAcc.equals("")) {
            UserBean userBean = GlobalApplication.getInstance().getUserBean();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("db", "jdwl");
            map.put("uid", userBean.getUid());
            map.put("method", "app_binding_account");
            map.put("account", acc);
            map.put("password", pwd);
            map.put("method_type", "get");
            map.put("mtype", "0");
            HttpUtils httputils = new HttpUtils();
            httputils.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, this), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    Log.e("result", result);
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 200) {
                            // On success the same acc is stored as the station account and set as
                            // the UserBean's driver account.
                            PrefUtils.putString(ApplyActivity.this, "stationAccount", acc);
                            GlobalApplication.getInstance().getUserBean().setDriverAccount(acc);
                        } else {
                            DialogUtil.showShortToast(ApplyActivity.this, "绑定加油号失败，请手动去绑定当前申请的管理号");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    DialogUtil.showShortToast(ApplyActivity.this, "连接服务器失败");
                }
            });
        }
    }
}
