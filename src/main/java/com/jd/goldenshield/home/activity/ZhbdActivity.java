/*
 * Binds an account number and password to the current user, then checks whether that account has a
 * pending appointment. A click on the next button checks that both fields are non-empty and then
 * POSTs a binding request. On code 200 the account is saved to preferences and to the
 * application's user bean, JyzxActivity is opened, a GET for an unused appointment is fired, and
 * this screen finishes. The follow-up GET reads the account back from preferences, so the
 * preference write must happen before it. A non-empty appointment id is stored and order polling
 * is started.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.service.MyService;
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

public class ZhbdActivity extends BaseActivity {
    /**
     * Value of the "from" intent extra, or 0 when the extra is absent.
     */
    private int from;
    private Button next;
    private ImageView back;
    private EditText et_account, et_pwd;
    private HttpUtils httpUtils;
    /**
     * Taken from the application singleton once in onCreate; the success path updates the bean
     * through getUserBean() again rather than through this field.
     */
    UserBean userBean;
    private SpeechSynthesizer mSpeechSynthesizer;
    private Button btn_sqkt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            from = getIntent().getIntExtra("from", 0);
        }
        httpUtils = new HttpUtils();
        // An expiry of 0 keeps xUtils from serving cached responses, so each binding POST reaches
        // the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        next = (Button) findViewById(R.id.next);
        back = (ImageView) findViewById(R.id.btn_menu);
        et_account = (EditText) findViewById(R.id.et_account);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_sqkt= (Button) findViewById(R.id.sqkt);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        btn_sqkt.setOnClickListener(this);
        userBean=GlobalApplication.getInstance().getUserBean();
    }

    private void initTts() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setAppId(Constants.AppId);// 必须设置
        mSpeechSynthesizer.setApiKey(Constants.AppKey, Constants.AppSecret);
        mSpeechSynthesizer.setContext(this); // 必须设置
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");// 发音人
        mSpeechSynthesizer.initTts(TtsMode.MIX); // 必须调用初始化方法，启动合成引擎

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_zhbd;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                // Only exact emptiness is rejected, so input made only of spaces still reaches
                // binding().
                if (et_account.getText().toString().equals("")) {
                    DialogUtil.showShortToast(this, "请输入加油卡号");
                } else if (et_pwd.getText().toString().equals("")) {
                    DialogUtil.showShortToast(this, "请输入加油卡号密码");
                } else {
                    binding();
                }
                break;
            case R.id.sqkt:
                Intent intent=new Intent(this,ApplyActivity.class);
                startActivity(intent);
                // This screen is not finished here; it is pushed onto MyActivityManager and stays
                // behind ApplyActivity.
                MyActivityManager.getInstance().pushActivity(ZhbdActivity.this);
                break;

        }
    }

    private void binding() {
        // The uid field is not declared in this class and comes from BaseActivity; here it is sent
        // as is, even when null.
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_binding_account");
        map.put("account", et_account.getText().toString());
        map.put("password", et_pwd.getText().toString());
        map.put("method_type", "get");
        map.put("mtype", "0");
        // Sent as a POST body built by GetUrl.getParams, whereas getNotUsedCode builds a query URL
        // with GetUrl.getUrl for a GET.
        httpUtils.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, this), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("result", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 200) {
                        Intent intent = new Intent(ZhbdActivity.this, JyzxActivity.class);
                        // Must run before getNotUsedCode(), which reads "stationAccount" to fill
                        // its account parameter.
                        PrefUtils.putString(ZhbdActivity.this,"stationAccount",et_account.getText().toString());
                        GlobalApplication.getInstance().getUserBean().setDriverAccount(et_account.getText().toString());
                        startActivity(intent);
                        getNotUsedCode();
                        // finish() runs while the appointment GET is still pending, so its
                        // callback later writes preferences through a finished activity used as
                        // context.
                        finish();
                    } else if (object.getString("data").equals("Token 失效")) {
                        DialogUtil.noTokenDialog(ZhbdActivity.this);
                    } else {
                        DialogUtil.showShortToast(ZhbdActivity.this, object.getString("data"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network or transport failures only show a toast; the input fields keep their
                // values so the user can retry.
                DialogUtil.showShortToast(ZhbdActivity.this, "连接服务器失败");
            }
        });
    }
    /**
     * Asks the server for an unused appointment on the bound account. The server's answer either
     * clears or sets the stored appointment ids.
     */
    private void getNotUsedCode(){
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_get_not_used_appoint");
        map.put("method_type", "get");
        // A null uid is sent as "0" so the parameter is never missing.
        map.put("uid", uid==null?"0":uid);
        map.put("account", PrefUtils.getString(this,"stationAccount",""));
        String url = GetUrl.getUrl(map, this);
        // A fresh HttpUtils with default cache settings, unlike the zero-expiry instance used for
        // binding.
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result.toString());
                    if (jo.getInt("code") == 200) {
                        JSONObject dataObject = jo.getJSONObject("data");
                        // An empty id means no pending appointment, so both appointment keys are
                        // reset to empty strings.
                        if(dataObject.getString("id").equals("")){
                            PrefUtils.putString(ZhbdActivity.this,"appoint_id","");
                            PrefUtils.putString(ZhbdActivity.this,"no_pay_appoint_id","");
                        }else{
                            // Only appoint_id is overwritten here; no_pay_appoint_id keeps
                            // whatever value it had before.
                            PrefUtils.putString(ZhbdActivity.this,"appoint_id",dataObject.getString("id"));
                            MyService.startOrderPolling(ZhbdActivity.this);

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the stored appointment keys keep their previous values.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
