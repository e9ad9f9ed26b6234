/*
 * Last recovery step. It checks the new password and its confirmation, then POSTs them to the API
 * with the phone from the arguments. On success it saves the password to shared preferences, asks
 * MyActivityManager to clear its tracked activities, and opens the login screen. isPasswordRight
 * must run before isPasswordAgr, because it fills the password field that the second check
 * compares against.
 */
package com.jd.goldenshield.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.LoginActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.MyActivityManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户新密码输入并提交
 *
 */
public class ForgetPasswordFragment extends Fragment {
    private View view;
    private Button btnFinish;
    private EditText etPassword;
    private EditText etPassword2;
    /**
     * Filled by isPasswordRight with the trimmed, lowercased input. This is the value that is sent
     * and saved.
     */
    private String password;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register_password,container,false);
        initView();
        initEvent();
        return view;
    }

    private void initEvent() {
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because && short-circuits, the confirmation is checked only after the first
                // check has passed and set password. Without that order, password could still be
                // null when it is compared.
                if (isPasswordRight() && isPasswordAgr()) {
                    getDataFromNet();
                }
            }
        });
    }

    protected void getDataFromNet() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("db","jdwl");
        // The "phone" argument from ForgetCodeFragment is sent under the key "login".
        map.put("login",getArguments().getString("phone"));
        map.put("password",password);
        map.put("method","app_change_pwd");
        map.put("method_type","get");
        final HttpUtils http = new HttpUtils();
        // Unlike the code step, the parameters travel in a POST body built by GetUrl.getParams and
        // sent to GetUrl.API_URL.
        http.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, getActivity()), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                // Skips the toast if the fragment has already been detached from its activity.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"网络连接失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                progressData(json);
            }
        });
    }
    protected void progressData(String json) {
        if (getActivity() == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            // "data" is read before the branch. A response without it throws, even on 200, and is
            // only logged.
            String data = obj.getString("data");
            if(code==200){
                Toast.makeText(getActivity(),"密码修改成功", Toast.LENGTH_SHORT).show();
                SharedPreferences sp = getActivity().getSharedPreferences("shield_user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Overwrites the stored "password" entry in the "shield_user" preferences with the
                // new value.
                editor.putString("password",password);
                // commit writes synchronously, so the value is saved before the activities are
                // torn down below.
                editor.commit();
                //关闭Activity并返回登录页面
                MyActivityManager.getInstance().pushActivity(getActivity());
                MyActivityManager.getInstance().popAllActivitys();
                startActivity(new Intent(getActivity(),LoginActivity.class));
                // Finishing explicitly makes sure this screen closes, whatever popAllActivitys
                // did, after login has been started.
                getActivity().finish();
            }else if(code==400){
                Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
            }else if(code==300){
                Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void update() {
    }

    private void initView() {
        btnFinish = (Button) view.findViewById(R.id.btn_finish);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        etPassword2 = (EditText) view.findViewById(R.id.et_password2);
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.tv_title);
        tvTitle.setText("更改密码");
    }

    /**
     * 判断密码输入是否符合规定
     * @return false :不合法，true :合法
     */
    private boolean isPasswordRight() {
        boolean flag = false;
        // Input is lowercased before matching, so uppercase letters are accepted but changed. For
        // example, "Abc_123" is sent and saved as "abc_123".
        password = etPassword.getEditableText().toString().trim().toLowerCase();
        // The password must be 6 to 16 characters, using only letters, digits and underscore.
        // "abc12" (5 characters) fails and "abc_123" passes.
        Pattern pattern = Pattern.compile("^[0-9A-Za-z_]{6,16}$");
        Matcher matcher = pattern.matcher(password);

        // The empty case is tested first only to show its own message; an empty string would fail
        // the pattern anyway.
        if ("".equalsIgnoreCase(password)) {
            etPassword.setError("请输入密码");
            return false;
        }
        if (!matcher.matches()) {
            etPassword.setError("密码必须为6-16位字母、数字、下划线组成");
            return false;
        }
        flag = true;
        return flag;
    }

    /**
     * 判断密码两次是否一致
     * @return false :不一致，true :一致
     */
    private boolean isPasswordAgr() {
        // The confirmation is normalized the same way, and equalsIgnoreCase ignores case on top of
        // that. So "ABC_123" confirms "abc_123".
        String surePasswordStr = etPassword2.getEditableText().toString().trim().toLowerCase();
        if (!(password).equalsIgnoreCase(surePasswordStr)) {
            etPassword2.setError("两次输入的密码不一致！");
            return false;
        }
        return true;
    }

}
