/*
 * Collects a vehicle insurance request and posts it to the server: plate, identification number,
 * name, phone, coverage switches and liability amount. On creation it builds the views and wires
 * the listeners. It then registers a broadcast receiver that replaces the vehicle type bundle and
 * fills the type and amount dropdowns. If vehicles are saved in the local database, it offers them
 * in a pick list that prefills the plate fields. Submitting checks the required fields and the
 * plate format, then sends the request while the button is disabled and a loading view is shown.
 */
package com.jd.goldenshield.home.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.AutoInfoAdapter;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.db.DatabaseHelper;
import com.jd.goldenshield.utils.Validator;
import com.jd.goldenshield.view.BetterSpinner;
import com.jd.goldenshield.view.LoadingView;
import com.jd.goldenshield.wheel.view.ProvinceDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceDetailActivity extends BaseActivity {
    private BetterSpinner autoType;
    private BetterSpinner mSpinnerInsurance;
    private TextView tvProvince;
    private EditText etAutoNumber;
    private EditText etIdentification;
    private EditText etUserName;
    private EditText etPhone;
    /**
     * Copies of the saved vehicles, kept so the dialog's click handler can index them by the
     * tapped position.
     */
    private ArrayList<AutoInfoBean> autoInfo;

    private Switch mSwitchStrong;
    private Switch mSwitchDamage;
    private Switch mSwitchIgnition;
    private Switch mSwitchScratch;
    private Switch mSwitchNon;
    private Switch mSwitchGlass;
    private Switch mSwitchDriverSeat;
    private Switch mSwitchPassenger;

    private Button btnSend;
    /**
     * Labels for the liability amount dropdown. The selected label text is sent to the server as
     * it stands.
     */
    private String[] insuranceMoney = {"3万", "5万", "10万", "30万"};
    /**
     * Static, so a bundle received by any instance's receiver is also used by instances created
     * later. Its values are the vehicle type labels shown in the dropdown.
     */
    private static Bundle bundleAuto = new Bundle();
    /**
     * Holds the bundle keys in the same order as the dropdown labels, so a dropdown position maps
     * to its key.
     */
    private String[] keyArrays;
    /**
     * The full plate, province prefix plus number, assembled in checkInfo and sent by updateData.
     */
    private String autoNumber;
    private MyReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. initView must find the views before initEvent and initData use them, and
        // setAutoInfo writes into fields that initView found.
        initView();
        initEvent();
        initData();
        setAutoInfo();//弹出已保存车辆的选择对话框
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_insurance_detail;
    }

    public void setAutoInfo() {
        DatabaseHelper helper = DatabaseHelper.getHelper(this);
        autoInfo = new ArrayList<AutoInfoBean>();
        try {
            // Each stored row is copied into a new bean holding only the plate and identification
            // number. A SQLException is only logged, which leaves the list empty so no dialog
            // appears.
            List<AutoInfoBean> list = helper.getAutoInfoBeanDao().queryForAll();

            for (int i = 0; i < list.size(); i++) {
                autoInfo.add(new AutoInfoBean(list.get(i).autoNumber, list.get(i).autoIndent));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // With no saved vehicles the pick dialog is skipped and the fields stay blank.
        if (autoInfo.size() != 0) {
            AutoInfoAdapter adapter = new AutoInfoAdapter(this, autoInfo, R.layout.item_auto_info);

            final NormalListDialog dialog = new NormalListDialog(this, adapter);

            dialog.title("请选择车辆");
            dialog.show();

            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first character of a stored plate goes to the province field and the
                    // rest to the number field. A plate X12345 fills X and 12345.
                    tvProvince.setText(autoInfo.get(position).autoNumber.substring(0, 1));
                    etAutoNumber.setText(autoInfo.get(position).autoNumber.substring(1));
                    etIdentification.setText(autoInfo.get(position).autoIndent);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //注册广播
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.goldenshield.auto");
        registerReceiver(receiver, intentFilter);
        // keyArrays must be sized before getAutoTypeArray runs, because that method writes each
        // bundle key into it.
        keyArrays = new String[bundleAuto.keySet().size()];
        String[] arrays = getAutoTypeArray();
        // The first type is preselected when there is one. An empty bundle leaves the field blank
        // and the dropdown empty.
        if (arrays.length > 0) {
            autoType.setText(arrays[0]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, arrays);
        autoType.setAdapter(adapter);
        ArrayAdapter<String> moneyAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, insuranceMoney);
        mSpinnerInsurance.setAdapter(moneyAdapter);
    }

    /**
     * 设置监听
     */
    private void initEvent() {
        autoType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Maps the chosen dropdown position to its bundle key through keyArrays.
                String s = keyArrays[position];
            }
        });

        tvProvince.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    /**
     * 初始化界面
     */
    @SuppressLint("NewApi")
    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("详情");

        autoType = (BetterSpinner) findViewById(R.id.spinner_auto);
        // Clears the background of the type spinner only. The NewApi suppression covers
        // setBackground, which needs API 16.
        autoType.setBackground(null);
        mSpinnerInsurance = (BetterSpinner) findViewById(R.id.spinner_insurance);
        tvProvince = (TextView) findViewById(R.id.tv_auto_province);
        etAutoNumber = (EditText) findViewById(R.id.et_auto_number);
        etIdentification = (EditText) findViewById(R.id.et_auto_identification_number);
        etUserName = (EditText) findViewById(R.id.et_insurance_name);
        etPhone = (EditText) findViewById(R.id.et_insurance_phone);

        mSwitchStrong = (Switch) findViewById(R.id.switch_strong);
        mSwitchDamage = (Switch) findViewById(R.id.switch_damage);
        mSwitchGlass = (Switch) findViewById(R.id.switch_glass);
        mSwitchDriverSeat = (Switch) findViewById(R.id.switch_driver_seat);
        mSwitchPassenger = (Switch) findViewById(R.id.switch_passenger_seat);
        mSwitchScratch = (Switch) findViewById(R.id.switch_scratch);
        mSwitchIgnition = (Switch) findViewById(R.id.switch_ignition);
        mSwitchNon = (Switch) findViewById(R.id.switch_non);

        btnSend = (Button) findViewById(R.id.btn_next);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_auto_province://选择省份
                // Creates a new province picker on every tap, with tvProvince passed as its target
                // view.
                ProvinceDialog dialog = new ProvinceDialog();
                dialog.showPopwindow(this, tvProvince);
                break;
            case R.id.btn_next:
                checkInfo();
                break;
        }
    }

    /**
     * 车辆信息
     */
    private void checkInfo() {//验证车辆信息
        StringBuilder sb = new StringBuilder();
        // The plate is built as the province text followed by the number. Province X and number
        // 12345 give X12345, which must then pass Validator.validateCarNum.
        sb.append(tvProvince.getText().toString());

        String number = etAutoNumber.getText().toString();
        String autoIdentification = etIdentification.getText().toString();
        // The plate number, identification number, name and phone must all be non-empty. The
        // province text is not checked here.
        if (TextUtils.isEmpty(number) ||
                TextUtils.isEmpty(autoIdentification) ||
                TextUtils.isEmpty(etUserName.getText().toString()) ||
                TextUtils.isEmpty(etPhone.getText().toString())) {
            Toast.makeText(this, "必填内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            sb.append(number);
            // autoNumber is set only after the required fields pass, so updateData sends the plate
            // from this submission.
            autoNumber = sb.toString();
            if (Validator.validateCarNum(autoNumber)) {
                updateData();
            } else {
                Toast.makeText(this, "车牌号格式错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 上传数据到服务器
     *
     */
    private void updateData() {
        LoadingView.showLoading(this);
        // The button stays unclickable while the request runs. The failure, error-code and
        // parse-error paths below all make it clickable again.
        btnSend.setClickable(false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("db", "jdwl");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("method", "app_auto_insurance");
        params.addBodyParameter("name", etUserName.getText().toString());
        params.addBodyParameter("phone", etPhone.getText().toString());
        params.addBodyParameter("plate_number", autoNumber);
        params.addBodyParameter("identification_number", etIdentification.getText().toString());

        //开关选中为1 未选中为0
        params.addBodyParameter("strong", isSwitchChecked(mSwitchStrong));
        params.addBodyParameter("damage", isSwitchChecked(mSwitchDamage));
        // The liability amount is sent as the spinner's displayed text, for example "10万".
        params.addBodyParameter("liability_insurance", mSpinnerInsurance.getText().toString());
        params.addBodyParameter("driver_seat", isSwitchChecked(mSwitchDriverSeat));
        params.addBodyParameter("passenger_seat", isSwitchChecked(mSwitchPassenger));
        params.addBodyParameter("glass", isSwitchChecked(mSwitchGlass));
        params.addBodyParameter("vehicle_ignition", isSwitchChecked(mSwitchIgnition));
        params.addBodyParameter("scratch", isSwitchChecked(mSwitchScratch));
        params.addBodyParameter("non_deductible", isSwitchChecked(mSwitchNon));
        params.addBodyParameter("method_type", "get");
        HttpUtils http = new HttpUtils();
        // The request runs asynchronously: this method returns at once, and the callbacks below
        // complete the flow.
        http.send(HttpRequest.HttpMethod.POST, "http://platform.example:8369/jdwl/api",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(InsuranceDetailActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        LoadingView.dismisDialog();
                        btnSend.setClickable(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String json = response.result;
                        try {
                            JSONObject obj = new JSONObject(json);
                            int code = obj.getInt("code");
                            // On code 200 the activity finishes. Any other code shows the
                            // response's "data" string as the message and restores the button and
                            // loading view.
                            if (code == 200) {
                                Toast.makeText(InsuranceDetailActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(InsuranceDetailActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
                                LoadingView.dismisDialog();
                                btnSend.setClickable(true);
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not JSON or lacks "code" or "data". No
                            // message is shown, but the loading view and button are restored.
                            e.printStackTrace();
                            LoadingView.dismisDialog();
                            btnSend.setClickable(true);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(receiver);
    }

    /**
     * Returns a string flag, "1" or "0", as the request expects, rather than a boolean.
     */
    private String isSwitchChecked(Switch mSwitch) {
        return mSwitch.isChecked() ? "1" : "0";
    }

    //获取车辆类型数组
    private String[] getAutoTypeArray() {
        // The order in which the key set is iterated becomes the dropdown order, and arrays[i] and
        // keyArrays[i] always come from the same key.
        Set<String> keySet = bundleAuto.keySet();
        String[] arrays = new String[keySet.size()];
        int i = 0;
        for (String key : keySet) {
            arrays[i] = bundleAuto.getString(key);
            keyArrays[i] = key;
            i++;
        }
        for (int j = 0; j < arrays.length; j++) {
            System.out.println("arr" + arrays[j]);
        }
        return arrays;
    }

    /**
     * Being static, it holds no reference to the activity. It replaces the whole shared bundle
     * with the broadcast's "auto" sub-bundle, which affects dropdowns built afterwards, not one
     * already filled.
     */
    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in initData is handled.
            if (intent.getAction().equals("com.example.goldenshield.auto")) {
                Bundle bundle = intent.getExtras();
                bundleAuto = bundle.getBundle("auto");
            }
        }
    }
}
