/*
 * Drives a login screen: after local checks on the phone and password fields it posts the
 * credentials to GetUrl.API_URL, and a 200 reply is saved both in the Constants.SHILED preferences
 * and in a UserBean held by GlobalApplication, after which MainActivity opens and an
 * edit_user_info broadcast goes out. A successful login then fires two account-binding lookups
 * through initAuth. These record the driver and manager accounts and, for the driver account,
 * either store its appointment id or ask getNoPayAppoint for an unpaid order; both paths end in
 * MyService order polling. The back view and the hardware back key call getNetInfo instead, which
 * opens MainActivity with the app_not_login user the server returns, without a password. The
 * fields uid, stationAccount and manageAccount carry state between these asynchronous callbacks,
 * so progressData must set uid before initAuth or getNoPayAppoint read it.
 */
package com.jd.goldenshield;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.register.ForgetActivity;
import com.jd.goldenshield.register.RegisterActivity;
import com.jd.goldenshield.service.MyService;
import com.jd.goldenshield.utils.CheckUtils;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetAutoType;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.MyActivityManager;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.LoadingView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private Button btnLogin;
    private Button btnRegister;
    private EditText etPhone;
    private EditText etPassword;
    private TextView tvForget;
    private TextView back;

    /**
     * Set by progressData from the login reply and read later by initAuth and getNoPayAppoint;
     * getNetInfo uses its own local uid and leaves this field unchanged.
     */
    private String uid;
    private String portrait;
    /**
     * Both start empty and stay empty unless an initAuth reply holds an entry with app or
     * backstage true; their current values are copied into the shared UserBean after each initAuth
     * reply.
     */
    private String stationAccount = "";
    private String manageAccount = "";
    UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initEvent();
    }


    private void initEvent() {
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void initView() {
        btnLogin = (Button) findViewById(R.id.login);
        btnRegister = (Button) findViewById(R.id.login_register);
        etPhone = (EditText) findViewById(R.id.log_phone);
        etPassword = (EditText) findViewById(R.id.log_password);
        tvForget = (TextView) findViewById(R.id.login_forget);
        back = (TextView) findViewById(R.id.back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Only the emptiness of the raw password text is checked here, so a password of
                // three spaces passes this test but is sent as an empty string, because login()
                // trims it.
                if (CheckUtils.loginRight(etPhone, LoginActivity.this)) {
                    // 密码没有输入
                    if (etPassword.getText().toString().equals("")) {
                        DialogUtil.showShortToast(LoginActivity.this, "请输入密码");
                    } else {
                        // Every outcome of login() dismisses this dialog: transport failure, each
                        // reply code, and a parse error.
                        LoadingView.showLoading(LoginActivity.this);
                        login();
                    }
                }
                break;

            case R.id.login_register:
                startActivity(new Intent(LoginActivity.this,
                        RegisterActivity.class));
                // This activity is registered with MyActivityManager but not finished, so it stays
                // beneath the register screen.
                MyActivityManager.getInstance().pushActivity(this);
                break;

            case R.id.back:
                getNetInfo();
                break;
            case R.id.login_forget:
                startActivity(new Intent(LoginActivity.this,
                        ForgetActivity.class));
                MyActivityManager.getInstance().pushActivity(this);
                break;
        }

    }

    private void login() {

        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("login", etPhone.getText().toString().trim());
        map.put("password", etPassword.getText().toString().trim());
        map.put("method", "app_login");
        map.put("method_type", "get");

        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 keeps a stored response from being reused, so every tap reaches the
        // server.
        http.configCurrentHttpCacheExpiry(0);

        http.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, this), new RequestCallBack<String>() {

            // 直接返回数据
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;

                // The whole preference store is wiped as soon as any HTTP reply arrives, before
                // parsing, so a 400 or unparseable reply also leaves it empty.
                getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE)
                        .edit().clear().commit();

                progressData(result);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LoadingView.dismisDialog();
                Toast.makeText(LoginActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void progressData(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // On code 200 a missing key makes getString throw before anything is written, so the
            // catch below reports failure with the stores left untouched.
            int code = obj.getInt("code");
            if (code == 200) {
                uid = obj.getString("uid");
                portrait = obj.getString("user_portrait");
                String phone = obj.getString("phone");
                String address = obj.getString("address");
                String userName = obj.getString("user_name");
                String not_login = obj.getString("not_login");
                String token = obj.getString("token");
                Toast.makeText(LoginActivity.this, "登录成功",
                        Toast.LENGTH_SHORT).show();
                SharedPreferences sp = getSharedPreferences(Constants.SHILED,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("address", address);
                editor.putString("userName", userName);
                editor.putString("uid", uid);
                editor.putString("portrait", portrait);
                editor.putString("phone", phone);
                editor.putString("token", token);
                // The password is read again from the field when the reply arrives, not when the
                // request was sent, and the same trimmed text goes into the UserBean below.
                editor.putString("password", etPassword.getText().toString()
                        .trim());
                editor.putString("userName", userName);
                editor.putString("not_login", not_login);
                editor.commit();

                userBean = new UserBean(address, userName, phone, uid,
                        etPassword.getText().toString().trim(), portrait);
                userBean.setToken(token);
                GlobalApplication.getInstance().setUserBean(userBean);

                GetAutoType.getAutoTypeUrl(LoginActivity.this, uid);

                // The two lookups run in parallel and may finish in either order; each one writes
                // only its own account field.
                initAuth(0);
                initAuth(1);

                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                sendBroadcast(new Intent().setAction("android.intent.action.edit_user_info"));
                LoadingView.dismisDialog();
                finish();
            } else if (code == 400) {
                // For code 400 the server's own message in data is shown, and any other code falls
                // to the generic network message.
                Toast.makeText(LoginActivity.this, obj.getString("data"),
                        Toast.LENGTH_SHORT).show();
                LoadingView.dismisDialog();
            } else {
                Toast.makeText(LoginActivity.this, "网络不通",
                        Toast.LENGTH_SHORT).show();
                LoadingView.dismisDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(LoginActivity.this, "登录失败",
                    Toast.LENGTH_SHORT).show();
            LoadingView.dismisDialog();
        }


    }

    /**
     * 入驻认证
     *
     * @param type 入驻司机type=0   管家type=1
     */
    private void initAuth(final int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("method_type", "get");
        map.put("uid", uid);
        map.put("method", "app_account_binding");
        map.put("type", type + "");
        String url = GetUrl.getUrl(map, this);

        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // The numeric code is turned into a string before comparison, so 200 becomes
                    // "200"; a missing code or data key throws and is only logged.
                    String code = object.getInt("code") + "";
                    if (code.equals("200")) {
                        JSONArray array = object.getJSONArray("data");
                        // The loop stops at the first entry that matches its type, with app for
                        // type 0 and backstage for type 1; if no entry matches, preferences and
                        // fields are left as they were.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            String login = jo.getString("login");

                            String appoint = jo.getString("appoint_id");

                            boolean app = jo.getBoolean("app");
                            boolean backstage = jo.getBoolean("backstage");
                            String isCompany = jo.getString("is_company");
                            if (type == 0) {
                                if (app) {
                                    // This must be written before getNoPayAppoint runs, because
                                    // that request reads the account back from preferences rather
                                    // than from a parameter.
                                    PrefUtils.putString(LoginActivity.this, "stationAccount", login);
                                    // An appoint_id of "0" means no appointment is stored here, so
                                    // the server is asked for an unpaid order instead; any other
                                    // id is saved under both keys and polling starts at once.
                                    if (appoint.equals("0")) {
                                        getNoPayAppoint();
                                    } else {
                                        PrefUtils.putString(LoginActivity.this, "appoint_id", appoint.equals("0") ? "" : appoint);
                                        PrefUtils.putString(LoginActivity.this, "no_pay_appoint_id", appoint.equals("0") ? "" : appoint);
                                        MyService.startOrderPolling(LoginActivity.this);
                                    }
                                    stationAccount = login;
                                    break;
                                }
                            } else {
                                if (backstage) {
                                    PrefUtils.putString(LoginActivity.this, "manageAccount", login);
                                    // The flag is true only for exactly "01"; for example, "1" or
                                    // "00" store false.
                                    PrefUtils.putBoolean(LoginActivity.this, "isCompany", isCompany.equals("01"));
                                    manageAccount = login;
                                    break;
                                }
                            }
                        }

                        // Both fields are copied on every reply, so when the type 0 reply lands
                        // first manageAccount is still "" here, and the full pair is in place only
                        // after the second reply.
                        UserBean userBean = GlobalApplication.getInstance().getUserBean();
                        if (userBean != null) {
                            userBean.setDriverAccount(stationAccount);
                            userBean.setManageAccount(manageAccount);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });

    }

    // 获取用户未支付的订单
    private void getNoPayAppoint() {

        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_get_unpaid_order");
        map.put("method_type", "get");
        map.put("account", PrefUtils.getString(this, "stationAccount", ""));
        // 用户id
        map.put("uid", uid == null ? "0" : uid);

        String url = GetUrl.getUrl(map, this);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject object = new JSONObject(response.result.toString());
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONObject jo = object.getJSONObject("data");

                        // data 不是空对象 {} 时才有订单
                        if (jo.toString().length() != 2) {
                            PrefUtils.putString(LoginActivity.this, "no_pay_appoint_id", jo.getString("appoint_id"));
                            MyService.startOrderPolling(LoginActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(LoginActivity.this, "连接服务器失败");
            }
        });
    }


    private void getNetInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_not_login");
        map.put("method_type", "get");

        String url = GetUrl.getUrl(map, this);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            // 直接返回数据
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String result = responseInfo.result;
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 200) {
                        // Here uid is read as an integer and not_login as a boolean, then both are
                        // turned into strings such as "42" and "true", while the login path stores
                        // not_login exactly as the server sent it.
                        String uid = obj.getInt("uid") + "";
                        String portrait = obj.getString("user_portrait");
                        String phone = obj.getString("phone");
                        String address = obj.getString("address");
                        String not_login = obj.getBoolean("not_login") + "";
                        String userName = obj.getString("user_name");
                        // Unlike login(), the store is not cleared first, so keys this path does
                        // not write, such as token and password, keep their earlier values.
                        SharedPreferences sp = getSharedPreferences(
                                Constants.SHILED, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("uid", uid);
                        editor.putString("portrait", portrait);
                        editor.putString("phone", phone);
                        editor.putString("address", address);
                        editor.putString("userName", userName);
                        editor.putString("not_login", not_login);
                        editor.commit();

                        // The password is stored as an empty string, and no token is set on this
                        // UserBean.
                        UserBean userBean = new UserBean(address, userName, phone, uid,
                                "", portrait);
                        GlobalApplication.getInstance().setUserBean(userBean);

                        startActivity(new Intent(LoginActivity.this,
                                MainActivity.class));
                        // 发送广播，通知用户信息已更改
                        sendBroadcast(new Intent().setAction("android.intent.action.edit_user_info"));
                        finish();
                    } else if (code == 400) {
                        // A 400 reply only closes the dialog and shows no message, and the screen
                        // stays open.
                        LoadingView.dismisDialog();
                    } else {
                        Toast.makeText(LoginActivity.this, "网络不通",
                                Toast.LENGTH_SHORT).show();
                        LoadingView.dismisDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
                        .show();
            }

        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of the back key calls getNetInfo, so one press sends one request;
        // the event still goes on to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                getNetInfo();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
