/*
 * Runs the last step of registration: it reads a password and its confirmation, checks them,
 * registers the phone number passed in the fragment arguments, then logs in with the same
 * credentials. A tap on the finish button runs isPasswordRight, which also stores the normalized
 * text in password, then isPasswordAgr, which compares against that field, and only then
 * getDataFromNet. A 200 register reply starts login. A 200 login reply saves the profile and token
 * in shared preferences and in the application object, broadcasts the change, closes the tracked
 * activities and opens MainActivity.
 */
package com.jd.goldenshield.register;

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

import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.bean.DbUserBean;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.db.DatabaseHelper;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.MyActivityManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPasswordFragment extends Fragment {
    private EditText etPassword;
    private EditText etPassword2;
    private Button btnFinish;
    private View view;
    /**
     * Set by isPasswordRight on each tap and read by isPasswordAgr and both requests, so the
     * format check must run before anything else uses it.
     */
    private String password;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register_password, container, false);
        initView();
        initEvent();
        return view;
    }

    private void initView() {
        etPassword = (EditText) view.findViewById(R.id.et_password);
        etPassword2 = (EditText) view.findViewById(R.id.et_password2);
        btnFinish = (Button) view.findViewById(R.id.btn_finish);
        // The title view is looked up in the hosting activity's layout, not in this fragment's
        // view, so the host must provide tv_title.
        TextView tv = (TextView) getActivity().findViewById(R.id.tv_title);
        tv.setText("注册-输入密码");

    }

    private void initEvent() {
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && short-circuit fixes the order: password must be filled before the
                // confirmation is compared, and a failed first check leaves the second field
                // without an error.
                if(isPasswordRight()&&isPasswordAgr()){
                    getDataFromNet();
                }
            }
        });
    }
    /**
     * Posts the register call with the phone from the arguments and the normalized password,
     * through GetUrl.getParams. A failed request shows nothing, and the user may tap again.
     */
    protected void getDataFromNet() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("login", getArguments().getString("phone"));
        map.put("password", password);
        map.put("method", "app_register");
        map.put("method_type", "get");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, getActivity()), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                processData(result);
            }

        });
    }

    /**
     * Returns early once the fragment is detached, because every branch needs the activity for
     * toasts or the database.
     */
    protected void processData(String result) {
        if (getActivity() == null) {
            return;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(result);
            int code = obj.getInt("code");
            // A reply without an integer uid throws here, which skips all the code checks below.
            obj.getInt("uid");
            // On 200 the asynchronous login is started and a DbUserBean row is inserted. Code 400
            // and code 300 only show a toast, and any other code does nothing.
            if (code == 200) {
                Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
                login();
                //存数据库
                final DbUserBean user = new DbUserBean();
                DatabaseHelper helper = DatabaseHelper.getHelper(getActivity());
                try {
                    helper.getUserDao().create(user);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            } else if (code == 400) {
                Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
            }else if(code==300){
                Toast.makeText(getActivity(),"用户已注册",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Trims and lower-cases the entry into password, then requires 6 to 16 letters, digits or
     * underscores. For example " Abc_123 " becomes "abc_123" (7 chars) and passes, "ab-12345"
     * fails on the hyphen, and "abc12" fails on length. Empty input gets its own message.
     */
    private boolean isPasswordRight() {
        boolean mark = false;

        password = etPassword.getEditableText().toString().trim().toLowerCase();
        String str = "^[0-9A-Za-z_]{6,16}$";

        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(password);

        if ("".equalsIgnoreCase(password)) {
            etPassword.setError("密码不符合规范");
        } else if (!m.matches()) {
            etPassword.setError("密码必须为6-16位字母、数字、下划线组成");
        } else {
            mark = true;
        }
        return mark;
    }
    /**
     * Normalizes the confirmation the same way and compares ignoring case, so "ABC_123" matches a
     * first entry of "abc_123".
     */
    private boolean isPasswordAgr() {
        String surePasswordStr=etPassword2.getEditableText().toString().trim().toLowerCase();
        boolean mark = false;
        if(!password.equalsIgnoreCase(surePasswordStr)){
            etPassword2.setError("两次输入的密码不一致！");
        }else{
            mark=true;
        }
        return mark;
    }
    /**
     * Logs in with the phone and the lower-cased password just registered. The zero cache expiry
     * keeps a stored reply from answering this request.
     */
    private void login() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("login", getArguments().getString("phone"));
        map.put("password", password);
        map.put("method", "app_login");
        map.put("method_type", "get");
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, getActivity()), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                progressData(result);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Only a 200 reply acts; a missing string field throws JSONException, and then nothing is
     * saved or opened.
     */
    private void progressData(String result) {
        if (getActivity() == null) {
            return;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(result);
            if (obj.getInt("code") == 200) {
                String uid = obj.getString("uid");
                String portrait = obj.getString("user_portrait");
                String phone = obj.getString("phone");
                String address = obj.getString("address");
                String userName = obj.getString("user_name");
                String not_login = obj.getString("not_login");
                String token = obj.getString("token");
                SharedPreferences sp = getActivity().getSharedPreferences(Constants.SHILED, getActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("address", address);
                editor.putString("userName", userName);
                editor.putString("uid", uid);
                editor.putString("portrait", portrait);
                editor.putString("phone", phone);
                editor.putString("token",token);
                // The saved password is the field text trimmed but not lower-cased, unlike the
                // value sent to the server.
                editor.putString("password", etPassword.getText().toString().trim());
                editor.putString("userName", userName);
                editor.putString("not_login", not_login);
                editor.commit();
                UserBean userBean = new UserBean(address, userName, phone, uid, etPassword.getText().toString().trim(), portrait);
                userBean.setToken(token);
                GlobalApplication.getInstance().setUserBean(userBean);
                getActivity().sendBroadcast(new Intent().setAction("android.intent.action.edit_user_info"));
                // All tracked activities are closed before MainActivity starts, so the
                // registration screens do not stay on the back stack.
                MyActivityManager.getInstance().popAllActivitys();
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
