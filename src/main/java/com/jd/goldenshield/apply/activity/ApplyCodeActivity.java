/*
 * Verifies the user's phone with an SMS code before the pay step. The phone comes from the
 * launching Intent and the card id from SharedPreferences. Pressing the send button starts a
 * 60-second countdown and requests a code from the server, which is stored in verificationCode.
 * Next compares the typed code with that stored value. The countdown runs on a Timer thread and
 * hands each tick to a Handler, which updates the button text.
 */
package com.jd.goldenshield.apply.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Description: 发送验证码界面
 */
public class ApplyCodeActivity extends BaseActivity {


    private TextView tvResult;

    private Button btnNext;
    private String phone;
    private Button btnGetCode;


    private Timer timer;
    private TimerTask timerTask;
    private EditText etCode;
    private ImageView btn_menu;
    private String cardId;
    /**
     * Null until a 200 response arrives. Until then equals never matches, so Next always shows the
     * error toast.
     */
    private String verificationCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        cardId = getSharedPreferences("card_id", Context.MODE_PRIVATE).getString("id", null);

        initView();
        initEvent();
        initData();


    }


    @Override
    protected int getLayoutResId() {
        return R.layout.pager_apply_send_code;
    }


    private void initData() {


    }

    private void initEvent() {


        btnNext.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
    }

    private void initView() {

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
                // The input is trimmed before the comparison, so surrounding spaces do not cause a
                // mismatch. The comparison is case-sensitive.
                if (etCode.getEditableText().toString().trim().equals(verificationCode)) {
                    startActivity(new Intent(ApplyCodeActivity.this, ApplyPayActivity.class));
                } else {
                    Toast.makeText(ApplyCodeActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_send_code:
                // The countdown starts before the request, so the button is locked even if the
                // request later fails.
                startCountdown(phone);
                tvResult.setVisibility(View.VISIBLE);
                getCodeFromNet();
                break;
            default:


        }
    }

    /**
     * 获取验证码返回信息
     */
    private void getCodeFromNet() {

        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("phone", phone);
        // The card_number parameter carries the card id from SharedPreferences, not a number the
        // user typed. It is null if none was saved.
        map.put("card_number", cardId);
        map.put("uid", uid);
        map.put("method", "app_chek_card");
        map.put("method_type", "get");

        String url = GetUrl.getUrl(map, this);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ApplyCodeActivity.this, "连接网络失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String json = arg0.result;
                try {
                    JSONObject obj = new JSONObject(json);
                    int code = obj.getInt("code");
                    if (code == 200) {
                        JSONObject data = obj.getJSONObject("data");

                        // A later successful reply overwrites this value, so only the most recent
                        // code is accepted.
                        verificationCode = data.getString("verificationCode");
                    } else if (code == 400) {
                        String error = obj.getString("data");
                        Toast.makeText(ApplyCodeActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 禁用获取按钮，并开始60秒倒计时
     */
    private void startCountdown(String phoneNumStr) {
        // A button that cannot be clicked prevents a second Timer from starting while one is still
        // running.
        btnGetCode.setClickable(false);

        timer = new Timer();
        timerTask = new TimerTask() {
            // The tick sequence is 60, 59, …, 0, -1, one per second, with the first sent at once.
            // The Handler shows 60 down to 0, and the -1 tick, about 61 seconds after the press,
            // unlocks the button.
            int i = 60;

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = i--;
                // run executes on the Timer's own thread, so the button is never touched here. The
                // value is passed through the Handler instead.
                handler.sendMessage(msg);
            }
        };

        timer.schedule(timerTask, 0, 1000);


    }

    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the main thread and may change views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what >= 0) {
                btnGetCode.setText("(" + msg.what + "秒)");
            } else {
                btnGetCode.setClickable(true);
                btnGetCode.setText("获取验证码");
                // Cancelling both stops further ticks. The next press builds a fresh Timer and
                // TimerTask.
                timer.cancel();
                timerTask.cancel();
            }
        }
    };


}
