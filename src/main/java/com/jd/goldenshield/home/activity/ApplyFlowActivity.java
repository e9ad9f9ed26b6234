/*
 * An appointment screen that shows an image chosen by the "flag" extra above a name-and-phone
 * form. The button checks that both fields are filled and that the phone passes
 * Validator.isMobile. It then either hands off to Not.NotLogin or sends the appointment through
 * initData, depending on the login flag read in onCreate. initData reads the fields again when
 * sending and closes the screen on a 200 reply.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.global.Not;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.Validator;
import com.jd.goldenshield.view.PhotoView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 预约
 */
public class ApplyFlowActivity extends BaseActivity{
    private EditText edtname;
    private EditText edtphone;
    private Button btnApply;
    /**
     * Holds the "not_login" preference string, which defaults to "true". The click handler acts
     * only on "true" or "false", so with any other value a valid tap does nothing.
     */
    private String ifLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences(Constants.SHILED,
                Context.MODE_PRIVATE);
        // Read only once, here in onCreate.
        ifLogin = sp.getString("not_login", "true");
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_apply_flow;
    }

    private void initView() {
        PhotoView photo = (PhotoView) findViewById(R.id.photo_view);
        edtname = (EditText) findViewById(R.id.edittext_name);
        edtphone = (EditText) findViewById(R.id.edittext_phone);
        btnApply = (Button) findViewById(R.id.apply_flow_btn);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edtname.getText().toString();
                String phone = edtphone.getText().toString();
                // An empty field stops the check before Validator runs, so a blank phone gets the
                // empty-field toast rather than the format toast.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)){
                    Toast.makeText(ApplyFlowActivity.this,"姓名或手机号不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    if (Validator.isMobile(phone)){
                        if (ifLogin.equals("true")){
                            Not.NotLogin(ApplyFlowActivity.this);
                        }else if (ifLogin.equals("false")){
                            initData();
                        }
                    }else {
                        Toast.makeText(ApplyFlowActivity.this,"手机号格式不正确",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // flag defaults to 0 when absent, which keeps the layout's own image and title. A value of
        // 1 swaps only the image; 2 swaps both the image and the title.
        int type = getIntent().getIntExtra("flag",0);
        if (type == 1)
        photo.setImageResource(R.drawable.photo_ad);
        else if (type == 2){
            TextView  title = (TextView) findViewById(R.id.tv_title);
            title.setText("大货车申请流程");
            photo.setImageResource(R.drawable.apply_flow1);
        }


    }

    private void initData() {
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_truck_appointment");
        map.put("name",edtname.getText().toString());
        map.put("phone",edtphone.getText().toString());
        map.put("method_type", "get");

        String url = GetUrl.getUrl(map, this);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ApplyFlowActivity.this,"网络连接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject obj = new JSONObject(json);
                    int code = obj.getInt("code");
                    if (code == 200){
                        Toast.makeText(ApplyFlowActivity.this,"预约成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }else if (code == 400){
                        String error = obj.getString("data");
                        Toast.makeText(ApplyFlowActivity.this,error,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
