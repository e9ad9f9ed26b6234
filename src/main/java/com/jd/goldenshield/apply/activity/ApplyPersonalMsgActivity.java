/*
 * Collects personal details for step two of the card application and uploads them. Tapping the
 * branch field opens ApplyChosePosition. The chosen branch's name and id come back through a
 * broadcast caught by the inner receiver, which fills placeId. The next button checks that every
 * field and placeId are present and that the phone passes Validator.isMobile. It then sends one
 * GET request built by GetUrl and opens the bank screen when the server returns code 200.
 */
package com.jd.goldenshield.apply.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.TextViewColorUtils;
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
 * Description: 填写个人信息(2/4)
 * 姓名、身份证号、手机号、地址和领卡网点（在 ApplyChosePosition 中选择，经广播传回）
 */
public class ApplyPersonalMsgActivity extends BaseActivity {

    private EditText etName, etIdNumber, etPhone, etAddress;
    private TextView tvPosition;
    private Button btnNext;
    /**
     * Null until a branch broadcast arrives. checkInfo treats null or empty as missing, so the
     * user cannot continue without picking a branch.
     */
    private String placeId;
    /**
     * Kept so that onDestroy can unregister this same instance.
     */
    private PositionReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pager_apply_personal_msg;
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("填写个人信息(2/4)");
        etName = (EditText) findViewById(R.id.et_personal_name);
        etIdNumber = (EditText) findViewById(R.id.et_personal_id_number);
        etPhone = (EditText) findViewById(R.id.et_personal_phone);
        etAddress = (EditText) findViewById(R.id.et_personal_address);
        tvPosition = (TextView) findViewById(R.id.tv_personal_position);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setText("下一步");

        TextViewColorUtils.setTitleColor((TextView) findViewById(R.id.tv_apply_personal_none1));
        TextViewColorUtils.setTitleColor((TextView) findViewById(R.id.tv_apply_personal_none2));
        TextViewColorUtils.setTitleColor((TextView) findViewById(R.id.tv_apply_personal_none3));
        TextViewColorUtils.setTitleColor((TextView) findViewById(R.id.tv_apply_personal_none4));
        TextViewColorUtils.setTitleColor((TextView) findViewById(R.id.tv_apply_personal_none5));
    }

    private void initEvent() {
        tvPosition.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        receiver = new PositionReceiver();
        // Registered for the whole life of the activity, not just while it is visible, so a
        // broadcast sent while ApplyChosePosition is in front still reaches this screen.
        registerReceiver(receiver, new IntentFilter("com.example.goldenshield.position"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The picker is started without a result callback. Its choice comes back only through
            // PositionReceiver.
            case R.id.tv_personal_position:
                startActivity(new Intent(this, ApplyChosePosition.class));
                break;
            case R.id.btn_next:
                checkInfo();
                break;
        }
    }

    private void checkInfo() {
        // Checks run in order and stop at the first failure: empty fields (including no branch
        // chosen) first, then phone format. For example, if every text field is filled but no
        // branch is chosen, the empty-fields toast appears.
        if (TextUtils.isEmpty(etName.getText().toString()) || TextUtils.isEmpty(etIdNumber.getText().toString())
                || TextUtils.isEmpty(etPhone.getText().toString()) || TextUtils.isEmpty(etAddress.getText().toString())
                || TextUtils.isEmpty(placeId)) {
            Toast.makeText(this, "必填内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (!Validator.isMobile(etPhone.getText().toString())) {
            Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
        } else {
            updateData();
        }
    }

    private void updateData() {
        LoadingView.showLoading(this);
        // The button stays unclickable while the request is in flight, so repeated taps cannot
        // send duplicate uploads. Both callbacks re-enable it.
        btnNext.setClickable(false);

        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        // uid is the user id inherited from BaseActivity.
        map.put("uid", uid);
        // Reads the id key from the card_id preference file. The value is null when that key was
        // never stored.
        map.put("card_id", getSharedPreferences("card_id", Context.MODE_PRIVATE).getString("id", null));
        map.put("name", etName.getText().toString());
        map.put("id_number", etIdNumber.getText().toString());
        map.put("phone", etPhone.getText().toString());
        map.put("address", etAddress.getText().toString());
        map.put("place_id", placeId);
        // These two entries name the server action. GetUrl turns the whole map into the request
        // URL.
        map.put("method", "app_upload_personal_msg");
        map.put("method_type", "get");

        String url = GetUrl.getUrl(map, this);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LoadingView.dismisDialog();
                btnNext.setClickable(true);
                Toast.makeText(ApplyPersonalMsgActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LoadingView.dismisDialog();
                btnNext.setClickable(true);
                try {
                    JSONObject obj = new JSONObject(arg0.result);
                    // getInt throws JSONException when code is absent. The catch then leaves the
                    // user on this screen with no message.
                    int code = obj.getInt("code");
                    // Only 200 and 400 are handled. Any other code just closes the spinner.
                    if (code == 200) {
                        //跳转到选择银行的页面
                        startActivity(new Intent(ApplyPersonalMsgActivity.this, ApplyBankActivity.class));
                    } else if (code == 400) {
                        // On 400, the data field carries the server's error text, which is shown
                        // unchanged.
                        String error = obj.getString("data");
                        Toast.makeText(ApplyPersonalMsgActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in initEvent. Without this, it would outlive the
        // activity.
        unregisterReceiver(receiver);
    }

    /**
     * 接收选中的网点：名称和id
     */
    class PositionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Name and id are read from the same broadcast, so the shown branch and the submitted
            // placeId stay in step. A later broadcast overwrites both.
            tvPosition.setText(intent.getStringExtra("position"));
            placeId = intent.getStringExtra("place_id");
        }
    }
}
