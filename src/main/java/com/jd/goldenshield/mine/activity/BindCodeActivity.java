/*
 * Verifies a phone number before a card is bound. The phone and card number arrive as intent
 * extras. The send-code button asks the server for a code, and the next button compares the typed
 * code with the one the server returned before it sends the binding request. A successful code
 * request stores the returned code and starts a 60-second countdown. During it, a Timer thread
 * posts one Message per second to a main-thread Handler, which relabels the send button; once the
 * count drops below zero, the Handler re-enables the button and cancels the timer. Both requests
 * are GET calls that GetUrl builds from a parameter map holding the inherited uid.
 */
package com.jd.goldenshield.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.utils.GetUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申办卡片验证手机号码
 */
public class BindCodeActivity extends BaseActivity {

    private Button btnGetCode;
    private Button btnNext;
    private TextView tvResult;
    private EditText etCode;
    /**
     * Stays null until a code request succeeds. Until then the comparison in onClick can never
     * match, because String.equals(null) is false.
     */
    private String verificationCode;

    /**
     * Created anew for each countdown and cancelled by the handler once the count goes negative.
     */
    private Timer timer;
    private TimerTask timerTask;

    private String phone;
    private String cardNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pager_apply_send_code;
    }

    private void initEvent() {
        btnGetCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("验证手机号");

        // Read once here and reused as parameters by both the code request and the binding
        // request.
        phone = getIntent().getStringExtra("phone");
        cardNum = getIntent().getStringExtra("card");

        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setText("下一步");
        TextView tvPhone = (TextView) findViewById(R.id.tv_code_phone);
        tvPhone.setText(phone);
        btnGetCode = (Button) findViewById(R.id.btn_send_code);
        tvResult = (TextView) findViewById(R.id.tv_result);
        etCode = (EditText) findViewById(R.id.et_code);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                // The trimmed input must equal the code from the last successful request exactly.
                // Before any request this branch always shows the error toast.
                if (etCode.getEditableText().toString().trim().equals(verificationCode)) {
                    sendCodeToNet();
                } else {
                    Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_send_code:
                getVerificationCode();
                break;
        }
    }

    /**
     * Sends the binding request for cardNum. A 200 reply shows a success toast and a 400 reply
     * shows the server's data string. Other codes show nothing, and unparsable JSON only prints a
     * stack trace.
     */
    private void sendCodeToNet() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("card_number", cardNum);
        map.put("uid", uid);
        map.put("method", "app_binding_card");
        map.put("method_type", "get");
        String url = GetUrl.getUrl(map, this);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(BindCodeActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String json = info.result;
                try {
                    JSONObject obj = new JSONObject(json);
                    int code = obj.getInt("code");
                    if (code == 200) {
                        Toast.makeText(BindCodeActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();

                    } else if (code == 400) {
                        String error = obj.getString("data");
                        Toast.makeText(BindCodeActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests a code for this phone and card. The reply JSON goes to progressData from the
     * callback.
     */
    private void getVerificationCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("phone", phone);
        map.put("card_number", cardNum);
        map.put("uid", uid);
        map.put("method", "app_chek_card");
        map.put("method_type", "get");
        String url = GetUrl.getUrl(map, this);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(BindCodeActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String json = info.result;
                progressData(json);
            }
        });
    }

    /**
     * On code 200, starts the countdown, shows tvResult and keeps data.verificationCode for the
     * check in onClick. On 400, toasts the data string.
     */
    protected void progressData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            if (code == 200) {

                startCountdown(phone);
                tvResult.setVisibility(View.VISIBLE);

                verificationCode = obj.getJSONObject("data").getString("verificationCode");
            } else if (code == 400) {
                String error = obj.getString("data");
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks the send button and schedules the tick task with no delay and a 1000 ms period, so the
     * first tick fires at once carrying 60.
     */
    private void startCountdown(String phoneNumStr) {
        //设置发送短信的按钮不能点击
        btnGetCode.setClickable(false);


        timer = new Timer();
        timerTask = new TimerTask() {
            int i = 60;

            @Override
            public void run() {
                Message msg = new Message();
                // Posts the current count, then decrements it. Ticks carry 60, 59 … 0, and the -1
                // tick about 61 seconds after the start ends the countdown.
                msg.what = i--;
                // run executes on the Timer thread, so the button update is passed to the handler
                // instead of being done here.
                handler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs on the main thread where views may be changed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // A count of 0 still shows as (0秒). Only the -1 tick resets the button.
            if (msg.what >= 0) {
                btnGetCode.setText("(" + msg.what + "秒)");
            } else {
                btnGetCode.setClickable(true);
                btnGetCode.setText("获取验证码");

                // Cancelling stops any further ticks. A later countdown creates a fresh Timer and
                // task.
                timer.cancel();
                timerTask.cancel();
            }
        }
    };

}
