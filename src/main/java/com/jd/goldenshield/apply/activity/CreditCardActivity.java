/*
 * Collects card details and uploads them together with the card identity passed in the starting
 * Intent, then opens phone verification. onClick calls readCard, which validates the input and
 * returns a field map, or null after showing a toast. DebitCardActivity overrides readCard and the
 * layout but reuses the phone check and upload path here. uploadCard adds card_id, bank_id,
 * card_type and card_num from the Intent, sends one GET request, and on code 200 passes the phone
 * to ApplyCodeActivity.
 */
package com.jd.goldenshield.apply.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.Validator;
import com.jd.goldenshield.view.LoadingView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 信用卡信息录入页面（有效期、安全码、银行预留手机号）
 */
public class CreditCardActivity extends BaseActivity {

    /**
     * Looked up in onCreate by et_card_phone, so every layout a subclass returns must contain this
     * id and btn_next.
     */
    private EditText etPhone;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etPhone = (EditText) findViewById(R.id.et_card_phone);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pager_apply_credit_card;
    }

    /**
     * 读取卡片信息（储蓄卡页面覆盖），有误时提示并返回null
     */
    protected HashMap<String, String> readCard() {
        // These views are looked up only when this method runs, so a subclass that overrides
        // readCard does not need them in its layout.
        String month = ((EditText) findViewById(R.id.et_credit_month)).getText().toString();
        String year = ((EditText) findViewById(R.id.et_credit_year)).getText().toString();
        String code = ((EditText) findViewById(R.id.et_credit_code)).getText().toString();
        if (TextUtils.isEmpty(month) || TextUtils.isEmpty(year) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, "必填内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12 || year.length() != 2) {
            Toast.makeText(this, "有效期格式错误", Toast.LENGTH_SHORT).show();
        } else if (code.length() != 3) {
            Toast.makeText(this, "安全码为3位数字", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("expiry_month", month);
            map.put("expiry_year", year);
            map.put("security_code", code);
            return map;
        }
        // Reached after any failed check, each of which has already shown its own toast.
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_next) {
            // readCard runs before the phone is examined, so card errors are reported first.
            HashMap<String, String> map = readCard();
            String phone = etPhone.getText().toString();
            // null means readCard has already shown a message, so nothing more is shown.
            if (map == null) {
                return;
            } else if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "必填内容不能为空", Toast.LENGTH_SHORT).show();
            } else if (!Validator.isMobile(phone)) {
                Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            } else {
                // The phone joins the same map, so one request carries both the card fields and
                // the phone.
                map.put("phone", phone);
                uploadCard(map);
            }
        }
    }

    private void uploadCard(HashMap<String, String> map) {
        LoadingView.showLoading(this);
        btnNext.setClickable(false);
        // Copied into a final local so the callback can hand it to the verification screen.
        final String phone = map.get("phone");
        Intent intent = getIntent();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("card_id", intent.getStringExtra("card_id"));
        // Missing int extras default to 0 and are sent as the string "0".
        map.put("bank_id", intent.getIntExtra("bank_id", 0) + "");
        map.put("card_type", intent.getIntExtra("card_type", 0) + "");
        map.put("card_num", intent.getStringExtra("card_num"));
        map.put("method", "app_upload_bank_card");
        map.put("method_type", "get");

        String url = GetUrl.getUrl(map, this);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LoadingView.dismisDialog();
                btnNext.setClickable(true);
                Toast.makeText(CreditCardActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LoadingView.dismisDialog();
                btnNext.setClickable(true);
                try {
                    JSONObject obj = new JSONObject(arg0.result);
                    int code = obj.getInt("code");
                    // Codes other than 200 and 400 are ignored once the spinner closes.
                    if (code == 200) {
                        //跳转到验证手机号的页面
                        Intent intent = new Intent(CreditCardActivity.this, ApplyCodeActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else if (code == 400) {
                        String error = obj.getString("data");
                        Toast.makeText(CreditCardActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
