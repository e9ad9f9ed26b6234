/*
 * First step of registration. The user types a phone number and taps Get Code. That locks the
 * phone field, starts a 60-second countdown on the button, and runs two requests in a chain: one
 * for a check value, then one to send the code, whose result is stored. Next checks the phone
 * again, compares the typed code with the stored one, and moves to RegisterPasswordFragment with
 * the phone. The deal link opens DealActivity. The countdown timer runs on its own thread and
 * posts ticks to a handler, which updates the button on the main thread.
 */
package com.jd.goldenshield.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.DealActivity;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.MyActivityManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCodeFragment extends Fragment implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;
    private Button btnGetCode;
    private TextView tvResult;
    private Button btnNext;
    /**
     * isPhoneRight sets this every time it is called.
     */
    private String phoneNumStr;
    /**
     * Stays null until progressCode gets a 200 response, so Next cannot succeed before the code
     * request has finished.
     */
    private String verificationCode;
    private TextView tvDeal;
    private boolean editTextClick;
    private View view;
    //进行倒计时的定时器
    private Timer timer;
    //进行倒计时的任务
    private TimerTask timerTask;
    /**
     * A Handler built with no arguments is bound to the Looper of the thread that creates the
     * fragment. Normally that is the main thread, which is why handleMessage can touch views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what holds the seconds left. The button shows 60 down to 0, and the next tick,
            // -1, restores it.
            if(msg.what >=0){
                //提供给客户显示
                btnGetCode.setText("("+msg.what +"秒)");
            }else{
                //当时间小于0的时候，就恢复。
                btnGetCode.setClickable(true);
                btnGetCode.setText("获取验证码");
                // Cancelling both stops further ticks. The next Get Code tap creates a new timer
                // and task.
                timer.cancel();
                timerTask.cancel();
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register_code,container,false);
        initView();
        initEvent();
        return view;
    }

    private void initView() {
        //手机号输入框
        etPhone = (EditText) view.findViewById(R.id.et_phone);
        //验证码输入框
        etCode = (EditText) view.findViewById(R.id.et_code);
        //获取验证码button
        btnGetCode = (Button) view.findViewById(R.id.btn_get_code);
        tvResult = (TextView) view.findViewById(R.id.tv_result);
        //下一步button的初始化
        btnNext = (Button) view.findViewById(R.id.btn_next);
        //设置标题
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.tv_title);
        tvTitle.setText("注册-手机验证");
        tvDeal = (TextView) view.findViewById(R.id.tv_deal);
    }
    private void initEvent() {
        btnGetCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        tvDeal.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_deal:
                Intent intent = new Intent(getActivity(), DealActivity.class);
                // The "register" extra tells DealActivity which agreement to show.
                intent.putExtra(DealActivity.DEAL, "register");
                startActivity(intent);
                break;
            case R.id.btn_next://当点击了下一步时
                //判断手机输入是否合法
                if(isPhoneRight()){
                    //判断验证码输入是否合法

                    if (etCode.getEditableText().toString().equals("")){
                        DialogUtil.showShortToast(getActivity(),"验证码不能为空");
                    }
                    else {
                        // The comparison is exact and case-sensitive against the code from the
                        // last successful send.
                        if (etCode.getEditableText().toString().trim().equals(verificationCode)) {
                            RegisterPasswordFragment fragment = new RegisterPasswordFragment();
                            Bundle bundle = new Bundle();
                            // RegisterPasswordFragment receives the phone under "phone".
                            bundle.putString("phone",etPhone.getEditableText().toString().trim());
                            fragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
                            MyActivityManager.getInstance().pushActivity(getActivity());
                        } else {
                            DialogUtil.showShortToast(getActivity(), "验证码错误");
                        }
                    }
                }
                break;
            case R.id.btn_get_code://当点击了获取验证码是时
                //验证手机输入是否合法
                if(isPhoneRight()){
                    // The phone field stays disabled for the rest of this fragment's life. This
                    // keeps Next comparing codes for the number the code was requested for.
                    etPhone.setEnabled(false);
                    btnNext.setClickable(true);
                    // The countdown starts whether or not the request succeeds. The button becomes
                    // usable again only when the timer reaches -1.
                    startCountdown(phoneNumStr);//进行倒计时
                    getCheckCode();
                }
                break;
            default:
                break;
        }
    }

    private void getCheckCode() {

        // The phone is read from the field again; it was locked just before this call.
        String url = "http://platform.example:8369/jdwl/api/check?phone="+etPhone.getEditableText().toString().trim();
        final HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(getActivity(),s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int code = json.getInt("code");
                    if(code==200){
                        JSONObject jo = json.getJSONObject("data");
                        // The check value is stored under the trimmed phone string as its key. If
                        // that key is missing, getString throws and the catch only logs it.
                        String check = jo.getString(etPhone.getEditableText().toString().trim());
                        getCodeFromNet(check);
                    }else {
                        DialogUtil.showShortToast(getActivity(),json.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getCodeFromNet(String check) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("db","jdwl");
        map.put("phone",etPhone.getEditableText().toString().trim());
        // The type "register" separates this request from the recovery flow, which sends
        // "changePwd" with the same method.
        map.put("type","register");
        map.put("method","app_send_verificationCode");
        map.put("method_type","get");
        // Unlike "phone", this value is taken from getText without trimming.
        map.put("check",etPhone.getText().toString());
        map.put("check_code",check);
        String url = GetUrl.getUrl(map, getActivity());
        final HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(getActivity(),s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                progressCode(result);
            }
        });
    }

    protected void progressCode(String result) {
        if (getActivity() == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            int code = obj.getInt("code");
            if (code == 200) {
                // On success tv_result is made visible, while the code itself is kept in
                // verificationCode.
                tvResult.setVisibility(View.VISIBLE);
                JSONObject data = obj.getJSONObject("data");
                verificationCode = data.getString("verificationCode");
            } else if (code == 400) {
                Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //判断手机号是否合法
    private boolean isPhoneRight() {
        boolean flag = false;
        phoneNumStr = etPhone.getEditableText().toString().trim();
        // The number must be 11 digits: a prefix from the listed 13x, 14x, 15x, 17x or 18x groups,
        // then 8 more digits. For example, "13912345678" passes and "12012345678" fails.
        Pattern p = Pattern.compile("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|(147))\\d{8}$");
        Matcher m = p.matcher(phoneNumStr);
        // The empty case is tested first, although the pattern would reject it with the same
        // message.
        if (TextUtils.isEmpty(phoneNumStr)) {
            etPhone.setError("手机号不合法！");
            return flag;
        }
        if (!m.matches()) {
            etPhone.setError("手机号不合法！");
            return flag;
        }
        return true;
    }

    /**
     *开始获取验证码按钮的倒计时
     */
    private void startCountdown(String phoneNumStr) {

        //设置按钮为不可点击状态
        btnGetCode.setClickable(false);
        // Clicks on the button are turned off above, so a second timer cannot start while one is
        // running.
        timer=new Timer();
        timerTask = new TimerTask() {
            // Each new task starts its own counter at 60.
            int countdown = 60;//秒
            @Override
            public void run() {
                Message msg = new Message();
                // The counter is decremented after it is read. So messages carry 60, 59 … 0, and
                // the 62nd tick carries -1, which triggers the reset.
                msg.what = countdown--;//赋值之后再减。
                handler.sendMessage(msg);
            }
        };
        // The first run has no delay and then repeats every 1000 ms on the Timer's background
        // thread. That is why the UI changes go through the handler.
        timer.schedule(timerTask, 0, 1000);//立即开始，每隔一秒执行一次

    }
}
